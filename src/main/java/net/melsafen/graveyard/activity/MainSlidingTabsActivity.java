/*
 * Hosts a tab pager whose tabs come from TabManager's list of Place entries, which are copied into
 * tabs and turned into fragments by the inner adapter according to each Place's type. Fragments
 * call back into openGrave, onGraveChanged, removeGrave and onMessage. These change TabManager or
 * the selected page, rebuild the tab strip, and refresh the fragment shown on the current page.
 * Map points are read once from a raw comma-separated resource into a map that fragments reach
 * through getPoints. A left drawer with outside links and custom back handling sit around the
 * pager.
 */
package net.melsafen.graveyard.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melsafen.amaroidsdk.TrackName;
import net.melsafen.amaroidsdk.SdkClient;
import net.melsafen.graveyard.R;
import net.melsafen.graveyard.pager.TabManager;
import net.melsafen.graveyard.util.UiUtils;
import net.melsafen.graveyard.fragment.GraveDetailFragment;
import net.melsafen.graveyard.fragment.RefreshableFragment;
import net.melsafen.graveyard.fragment.SearchFragment;
import net.melsafen.graveyard.fragment.SearchableFragment;
import net.melsafen.graveyard.listeners.MessageListener;
import net.melsafen.graveyard.view.XViewPager;
import net.melsafen.log.LogFactory;
import net.melsafen.mapdata.Place;
import net.melsafen.mapdata.Spot;

@TrackName("Dashboard")
public class MainSlidingTabsActivity extends FragmentActivity implements MessageListener {

    private LogFactory.TaggedLogger log = LogFactory.getInstance().getLogger("MainSlidingTabsActivity");
    private Map<Integer, LatLng> points = new HashMap<>();
    private Map<String, BitmapDescriptor> markers = new HashMap<>();

    /**
     * Sets translucent navigation and status bar flags, but only on KitKat (API 19) and later;
     * older devices keep the default window.
     */
    private static void makeTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // make status bar transparent
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

    /**
     * Copies TabManager's current list into tabs, then notifies the adapter, which recreates every
     * page because getItemPosition returns POSITION_NONE. setupWithViewPager rebuilds the tab
     * strip from the adapter's titles, so the styling is applied again afterwards. An itemIndex of
     * -1 leaves the current page selected, as onResume does.
     */
    private void reloadTabs(int itemIndex) {
        reloadGraves();

        getViewPager().getAdapter().notifyDataSetChanged();

        getTabLayout().setupWithViewPager(getViewPager());

        if (itemIndex != -1)
            getViewPager().setCurrentItem(itemIndex, true);

        UiUtils.styleTabLayout(getTabLayout());
    }

    private TabLayout getTabLayout() {
        return (TabLayout) findViewById(R.id.sliding_tabs);
    }

    private XViewPager getViewPager() {
        return (XViewPager) findViewById(R.id.viewpager);
    }

    private View getDrawerView() {
        return findViewById(R.id.drawerView);
    }

    private DrawerLayout getDrawer() {
        return (DrawerLayout) findViewById(R.id.drawer);
    }

    private void toggleDrawer() {
        if (!getDrawer().isDrawerOpen(getDrawerView()))
            getDrawer().openDrawer(Gravity.LEFT);
        else
            getDrawer().closeDrawer(Gravity.LEFT);
    }

    /**
     * Must run before the adapter is notified, since getCount, getItem and getPageTitle all read
     * tabs by position.
     */
    private void reloadGraves() {
        tabs.clear();
        List<Place> items = TabManager.getInstance(this).getItems();
        tabs.addAll(items);
    }

    /**
     * Shared with TabPagerAdapter; position i in the pager is always tabs.get(i).
     */
    private List<Place> tabs = new ArrayList<Place>();

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every fragment, so
         * adding or removing a grave tab shifts the pages correctly.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Chooses the fragment class from the Place type. Each fragment gets its tab position,
         * which it later uses to look up its own Place. A type not listed here yields null.
         */
        @Override
        public Fragment getItem(int i) {
            Place page = tabs.get(i);
            switch (page.getType()) {
                case ONLINE:
                case OFFLINE:
                    return SearchFragment.newInstance(i);
                case GOOGLE_MAP:
                    // The points are only needed when the onlineMapEnabled resource is true. They
                    // are loaded when this tab's fragment is created, before it is returned.
                    if (getResources().getBoolean(R.bool.onlineMapEnabled))
                        loadPoints();
                    return SearchableFragment.newInstance(i);
                case MAP:
                    return RefreshableFragment.newInstance(i);
                case GRAVE:
                    return GraveDetailFragment.newInstance(i);
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getName();
        }

    }

    /**
     * Each line should hold three comma fields, and the second and third are parsed as latitude
     * and longitude. The key is the line's 1-based number, so skipped lines still use up a number.
     * For example, a fourth line "x,35.1,51.2" stores key 4 mapped to LatLng(35.1, 51.2). Returns
     * at once if points already has entries, so the resource is read at most once per activity
     * instance.
     */
    private void loadPoints() {
        if (getPoints().size() != 0)
            return;

        InputStream is = getResources().openRawResource(R.raw.points);

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        Integer lineNumber = 0;
        try {
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                String[] tokens = line.split(",");
                // Lines with any other field count are skipped; the first field is never read.
                if (tokens.length != 3 ||
                        tokens[1] == null ||
                        tokens[2] == null)
                    continue;
                double lat = Double.parseDouble(tokens[1]);
                double lng = Double.parseDouble(tokens[2]);
                LatLng point = new LatLng(lat, lng);
                getPoints().put(lineNumber, point);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even after a read error. A failure on close is ignored.
                is.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onMessage(String message, int segment) {
        // Switches to the page at position 3, then passes the message and segment to every
        // SearchableFragment the fragment manager holds.
        getViewPager().setCurrentItem(3, true);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchableFragment) {
                ((SearchableFragment) fragment).showGrave(message, segment);
            }
        }
    }

    public void openGrave(Spot spot) {
        // TabManager returns the position of the added grave, and reloadTabs scrolls to it.
        int itemIndex = TabManager.getInstance(this).addItem(spot);
        this.reloadTabs(itemIndex);
    }

    public void onGraveChanged(int index) {
        // The position returned by removeItem becomes the page to select. After the rebuild, only
        // the RefreshableFragment whose saved index equals the current page is refreshed.
        int itemIndex = TabManager.getInstance(this).removeItem(index);
        this.reloadTabs(itemIndex);

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RefreshableFragment) {
                RefreshableFragment refreshable = (RefreshableFragment) fragment;
                if (getViewPager().getCurrentItem() == refreshable.getSavedIndex())
                    refreshable.refresh();
            }
        }
    }

    public void removeGrave(int index) {
        // Records the chosen index in TabManager, moves to page 2, then refreshes the
        // RefreshableFragment showing that page so it reads the new selection.
        TabManager.getInstance(this).setSelectedIndex(index);
        getViewPager().setCurrentItem(2, true);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RefreshableFragment) {
                RefreshableFragment refreshable = (RefreshableFragment) fragment;
                if (getViewPager().getCurrentItem() == refreshable.getSavedIndex())
                    refreshable.refresh();
            }
        }
    }

    /**
     * Nothing in this class fills markers; callers read and write it through this getter.
     */
    public Map<String, BitmapDescriptor> getMarkers() {
        return markers;
    }

    public Map<Integer, LatLng> getPoints() {
        return points;
    }

    @Override
    public void onBackPressed() {
        // The back button closes an open drawer first and does nothing else. It returns to page 0
        // when the current page is a GraveDetailFragment; on any other page it finishes the
        // activity.
        if (getDrawer().isDrawerOpen(Gravity.LEFT)) {
            toggleDrawer();
            return;
        }
        boolean isGraveDetails = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GraveDetailFragment) {
                GraveDetailFragment detailFragment = (GraveDetailFragment) fragment;
                if (getViewPager().getCurrentItem() == detailFragment.getSavedIndex()) {
                    isGraveDetails = true;
                    break;
                }
            }
        }
        if (!isGraveDetails)
            finish();
        else
            getViewPager().setCurrentItem(0, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, so the layout is built
        // under the translucent bars.
        makeTranslucent(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sliding_fragment_layout);
        SdkClient.init(this, this);

        // The adapter must be attached before setupWithViewPager, which builds tabs from the
        // adapter's page titles.
        getViewPager().setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        getTabLayout().setupWithViewPager(getViewPager());

        getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // setEnabledSweeping(false) is applied only while page 2 is selected; every other
                // page passes true.
                getViewPager().setEnabledSweeping(position != 2);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        UiUtils.styleTabLayout(getTabLayout());

        findViewById(R.id.btnOpenMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        getDrawerView().findViewById(R.id.behesht).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each drawer entry opens its fixed address in whatever app handles ACTION_VIEW
                // for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cemetery.example/"));
                startActivity(browserIntent);
            }
        });

        getDrawerView().findViewById(R.id.melsafen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/"));
                startActivity(browserIntent);
            }
        });

        getDrawerView().findViewById(R.id.parshub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appstore.example/push/APP/APP_ID"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the tabs each time the activity comes back, so TabManager changes made
        // meanwhile are shown; -1 keeps the current page.
        reloadTabs(-1);
    }

}
