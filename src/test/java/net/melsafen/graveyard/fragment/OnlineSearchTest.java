/*
 * Runs the online grave search page against a stub server or a one-shot socket, then checks the
 * list, the toasts and the buttons. searchOnline opens the app on pager page 1, types a family and
 * presses go. listOf then waits for the row count with the go button shown again, and waitForToast
 * waits for the latest toast text. graves builds reply bodies by hand, so tests can send full,
 * short or error replies.
 */
package net.melsafen.graveyard.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import net.melsafen.graveyard.AppTestCase;
import net.melsafen.graveyard.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OnlineSearchTest extends AppTestCase {

    /**
     * Runs after every test, including those that never start StubServer or that use serveOnce
     * instead.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    private View searchOnline(String family) {
        start();
        pager().setCurrentItem(1);
        idle();
        View page = page(1);
        ((EditText) page.findViewById(R.id.search_family)).setText(family);
        page.findViewById(R.id.search_go).performClick();
        return page;
    }

    /**
     * A matching count alone is not enough: the go button must also be visible again, which the
     * failing test shows is how the page looks once a search has ended.
     */
    private static ListView listOf(View page, int count) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.dead_list);
        waitFor(() -> list.getAdapter().getCount() == count
                && page.findViewById(R.id.search_go).getVisibility() == View.VISIBLE);
        return list;
    }

    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A search reply that announces three graves and holds the given number of them. */
    private static byte[] graves(int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header always announces three graves, so any count below three gives a reply that
        // ends early: graves(2) holds two of the three records it promises.
        out.writeShort(3);
        for (int i = 0; i < count; i++) {
            // Each record holds three UTF strings (name, family, father), then three shorts and a
            // UTF year string. The row title puts these as family/name/father, so record 1 shows
            // Family/Name1/Father.
            out.writeUTF("Name" + i);
            out.writeUTF("Family");
            out.writeUTF("Father");
            out.writeShort(1);
            out.writeShort(2);
            out.writeShort(3);
            out.writeUTF("1390");
        }
        return bytes.toByteArray();
    }

    @Test
    public void listsWhatTheServiceFindsAndOpensAGrave() throws Exception {
        StubServer.start();
        ListView list = listOf(searchOnline("Ka"), 5);
        assertEquals("Karimi/Ali/Hassan",
                text(list.getAdapter().getView(0, null, list), R.id.grave_list_row_title));

        list.performItemClick(null, 0, 0);
        idle();
        View grave = page(4);
        assertEquals("Ali Karimi", text(grave, R.id.name_text));
        assertEquals("1392/05/12", text(grave, R.id.year_text));
        assertEquals("\u06f4\u06f5", text(grave, R.id.num_text));
    }

    @Test
    public void failsWithoutTheServiceOrOnAnErrorStatus() throws Exception {
        View page = searchOnline("Ka");
        waitForToast("Download failed");
        assertEquals(View.GONE, page.findViewById(R.id.search_stop).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_go).getVisibility());

        ShadowToast.reset();
        // The same page's go button is pressed again; an HTTP 500 with an empty body must end in
        // the same toast as having no server at all.
        try (ServerSocket server = serveOnce(80, httpReply("500 Server Error", 0, new byte[0]), false)) {
            page.findViewById(R.id.search_go).performClick();
            waitForToast("Download failed");
        }
    }

    @Test
    public void stopShowsWhatHadArrived() throws Exception {
        // The declared length of 1000 is far beyond the one short record sent; pressing stop ends
        // the search, and the one record read must still be listed.
        try (ServerSocket server = serveOnce(80, httpReply("200 OK", 1000, graves(1)), true)) {
            final View page = searchOnline("Ka");
            // Waits until some bytes have been counted, so stop comes after data has started to
            // arrive.
            waitFor(() -> ((ProgressBar) page.findViewById(R.id.progressBar)).getProgress() > 0);
            page.findViewById(R.id.search_stop).performClick();
            listOf(page, 1);
        }
    }

    @Test
    public void replyCutShortShowsTheGravesRead() throws Exception {
        byte[] body = graves(2);
        // The declared length matches the body, so the HTTP reply is whole; only the grave data
        // stops short, at two of the three graves its header announces.
        try (ServerSocket server = serveOnce(80, httpReply("200 OK", body.length, body), false)) {
            ListView list = listOf(searchOnline("Ka"), 2);
            assertEquals("Family/Name1/Father",
                    text(list.getAdapter().getView(1, null, list), R.id.grave_list_row_title));
        }
    }
}
