/*
 * Drives the main activity through one long scenario. It checks the four fixed tabs and their
 * order, the menu button opening and closing the drawer, and each drawer link starting an
 * ACTION_VIEW intent to a fixed address. It then checks that Back closes the drawer first, that a
 * grave opens as a fifth tab, that Back from that tab returns to tab 0, and that a last Back
 * finishes the activity. Each step relies on the state the previous ones left, so their order
 * matters.
 */
package net.melsafen.graveyard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;

import java.time.Duration;

import net.melsafen.graveyard.AppTestCase;
import net.melsafen.graveyard.R;
import net.melsafen.mapdata.Spot;

import org.junit.Test;

public class MainSlidingTabsActivityTest extends AppTestCase {

    private DrawerLayout drawer() {
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer);
        // The drawer slides in with an animation; advancing the looper a second and calling
        // computeScroll lets it settle before isDrawerOpen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        return drawer;
    }

    private void assertLink(int id, String address) {
        click(id);
        // getNextStartedActivity removes the intent it returns, so each link check sees only the
        // intent from its own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    @Test
    public void startsOnLocalSearchWithDrawerLinksAndBack() {
        start();
        TabLayout tabs = (TabLayout) view(R.id.sliding_tabs);
        String[] titles = {"Local search", "Online search", "Map", "Online routing"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        ViewPager pager = (ViewPager) view(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        click(R.id.btnOpenMenu);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        click(R.id.btnOpenMenu);
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));

        assertLink(R.id.behesht, "http://cemetery.example/");
        assertLink(R.id.melsafen, "http://www.vendor.example/");
        assertLink(R.id.parshub, "http://www.appstore.example/push/APP/APP_ID");

        // Back closes the drawer first.
        click(R.id.btnOpenMenu);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        activity.onBackPressed();
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());

        // On a grave tab, Back goes to tab 0.
        Spot spot = new Spot();
        spot.name = "Ali";
        spot.family = "Karimi";
        activity.openGrave(spot);
        idle();
        // Index 4 follows the four fixed tabs, and the tab's title is the given name and family
        // name joined by a space.
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Ali Karimi", tabs.getTabAt(4).getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // With the drawer closed and tab 0 showing, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
