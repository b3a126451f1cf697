package net.melsafen.graveyard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.melsafen.graveyard.activity.MainSlidingTabsActivity;
import net.melsafen.graveyard.fragment.BaseFragment;
import net.melsafen.graveyard.pager.TabManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app's activity as the launcher does, with the process-wide tab list of an earlier
 * test dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainSlidingTabsActivity> controller;
    protected MainSlidingTabsActivity activity;

    @Before
    public void dropTabs() throws Exception {
        Field instance = TabManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected MainSlidingTabsActivity start() {
        controller = Robolectric.buildActivity(MainSlidingTabsActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    /** The view of the tab at the given position, which the pager must have built. */
    protected View page(int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getSavedIndex() == index)
                return fragment.getView();
        }
        throw new AssertionError("no page " + index);
    }

    protected ViewPager pager() {
        return (ViewPager) view(R.id.viewpager);
    }

    protected static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
