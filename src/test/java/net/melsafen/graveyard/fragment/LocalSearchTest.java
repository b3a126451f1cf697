/*
 * Exercises the local search tab on page 0. A family and given name search lists the matching
 * rows. A row click opens a grave tab at index 4 with its numbers in Persian digits, and closing
 * that tab leaves four tabs while the list keeps its rows. A family plot hides both map buttons. A
 * family name under two letters, or one with no match, gives its own toast.
 */
package net.melsafen.graveyard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import net.melsafen.graveyard.AppTestCase;
import net.melsafen.graveyard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LocalSearchTest extends AppTestCase {

    private ListView search(View page, String family, String name) throws Exception {
        ((EditText) page.findViewById(R.id.search_family)).setText(family);
        ((EditText) page.findViewById(R.id.search_name)).setText(name);
        page.findViewById(R.id.search_go).performClick();
        final View go = page.findViewById(R.id.search_go);
        // The wait ends when the go button is visible, so it marks the search's end only if the
        // fragment hides the button while searching.
        waitFor(() -> go.getVisibility() == View.VISIBLE);
        return (ListView) page.findViewById(R.id.dead_list);
    }

    private static String row(ListView list, int i) {
        // The adapter builds each row with no convertView, so a row's title can be read even if it
        // is not on screen.
        return text(list.getAdapter().getView(i, null, list), R.id.grave_list_row_title);
    }

    @Test
    public void findsGravesAndOpensOneInItsTab() throws Exception {
        start();
        ListView list = search(page(0), "Karimi", "Ali");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Karimi/Ali/Hassan", row(list, 0));
        assertEquals("Karimi/Ali/Reza", row(list, 1));

        // A null view with position 1 opens the second row.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(4, pager().getCurrentItem());
        View grave = page(4);
        assertEquals("Ali Karimi", text(grave, R.id.name_text));
        assertEquals("Reza", text(grave, R.id.dad_text));
        assertEquals("\u06f1\u06f3\u06f8\u06f3", text(grave, R.id.year_text));
        assertEquals("\u06f4", text(grave, R.id.part_text));
        assertEquals("\u06f1\u06f7", text(grave, R.id.row_text));
        assertEquals("\u06f1\u06f2 repeated", text(grave, R.id.num_text));
        assertEquals(View.VISIBLE, grave.findViewById(R.id.btn_goto_grave).getVisibility());
        assertEquals(View.VISIBLE, grave.findViewById(R.id.btn_goto_grave_online).getVisibility());

        grave.findViewById(R.id.imgClose).performClick();
        idle();
        // Closing removes the fifth tab, and the list on tab 0 still holds its two rows.
        assertEquals(4, pager().getAdapter().getCount());
        pager().setCurrentItem(0);
        idle();
        assertEquals(2, ((ListView) page(0).findViewById(R.id.dead_list)).getAdapter().getCount());
    }

    @Test
    public void familyPlotHasNoMapButtons() throws Exception {
        start();
        // The keyboard's search key on the given-name field starts the search too.
        View page = page(0);
        ((EditText) page.findViewById(R.id.search_family)).setText("Hosseini");
        ((EditText) page.findViewById(R.id.search_name)).setText("Hossein");
        ((EditText) page.findViewById(R.id.search_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) page.findViewById(R.id.dead_list);
        // Waits on the adapter, which stays null until a search has returned.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        idle();
        View grave = page(4);
        assertEquals("\u06f1\u06f5 (family plot)", text(grave, R.id.num_text));
        assertEquals(View.GONE, grave.findViewById(R.id.btn_goto_grave).getVisibility());
        assertEquals(View.GONE, grave.findViewById(R.id.btn_goto_grave_online).getVisibility());
    }

    @Test
    public void shortFamilyOrNoGraveGivesItsToast() throws Exception {
        start();
        View page = page(0);
        ((EditText) page.findViewById(R.id.search_family)).setText("K");
        page.findViewById(R.id.search_go).performClick();
        idle();
        assertEquals("Enter at least two letters of the family name", ShadowToast.getTextOfLatestToast());
        // A family name that is too short is rejected before any search starts: no progress is
        // shown and no adapter is set.
        assertEquals(View.GONE, page.findViewById(R.id.progress_layout).getVisibility());
        assertNull(((ListView) page.findViewById(R.id.dead_list)).getAdapter());

        // "Zz" passes the length check but matches nothing, so the adapter is empty and the
        // no-grave toast shows.
        ListView list = search(page, "Zz", "");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No grave found", ShadowToast.getTextOfLatestToast());
    }
}
