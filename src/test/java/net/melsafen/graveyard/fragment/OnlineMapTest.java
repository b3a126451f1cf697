/*
 * Tests the online map tab at pager index 3, with StubServer for network calls and a simulated GPS
 * fix. It covers the opening camera and markers, and the traffic and satellite toggles surviving a
 * rebuild of the tab. It checks that opening a grave's segment zooms in and gives that marker an
 * icon, and that a route is drawn from the fix to the segment. It also covers the no-network
 * toast, a fix that arrives after the tab opens, a route result that arrives after pause, and the
 * cluster label's text.
 */
package net.melsafen.graveyard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;

import net.melsafen.graveyard.AppTestCase;
import net.melsafen.graveyard.R;
import net.melsafen.mapdata.Spot;
import net.melsafen.text.TextFormatter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OnlineMapTest extends AppTestCase {

    /**
     * Set by map(), so tests may read it only after map() has run.
     */
    private SearchableFragment fragment;

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Keeps the last SearchableFragment found; the array is read right after getMapAsync, so the
     * callback must run synchronously here or null is returned.
     */
    private GoogleMap map() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchableFragment)
                fragment = (SearchableFragment) f;
        }
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private GoogleMap openOnlineMap() {
        start();
        pager().setCurrentItem(3);
        idle();
        return map();
    }

    /**
     * A 1e-5 degree tolerance, about a meter of latitude, absorbs rounding in camera positions.
     */
    private static void assertAt(double latitude, double longitude, LatLng position) {
        assertEquals(latitude, position.latitude, 1e-5);
        assertEquals(longitude, position.longitude, 1e-5);
    }

    /** The device's GPS reports a fix at (35.51, 51.35). */
    private static void simulateFix() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.51);
        here.setLongitude(51.35);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The shadow notifies registered listeners and records the fix as the last known location,
        // so a fix made before the tab opens is already available.
        shadowOf(locationManager).simulateLocation(here);
    }

    @Test
    public void showsAGravesSegmentAndNavigatesToIt() throws Exception {
        StubServer.start();
        simulateFix();

        GoogleMap map = openOnlineMap();
        // With no grave chosen, the camera starts at 35.53, 51.37 at zoom 13.5. Segments 1 to 6
        // share one cluster and 7 and 8 stand apart, so 8 segments give 3 markers.
        assertAt(35.53, 51.37, map.getCameraTarget());
        assertEquals(13.5f, map.getCameraZoom(), 0);
        assertEquals(3, map.getMarkers().size());

        View page = fragment.getView();
        page.findViewById(R.id.gmapTraffic).performClick();
        page.findViewById(R.id.gmapTypeSatelLite).performClick();
        // No idle comes between the clicks and these checks, so both toggles must change the map
        // within their click handlers.
        assertTrue(map.isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        Spot spot = new Spot();
        spot.name = "Maryam";
        spot.family = "Karimi";
        spot.part = 4;
        activity.openGrave(spot);
        idle();
        page(4).findViewById(R.id.btn_goto_grave_online).performClick();
        idle();
        assertEquals(3, pager().getCurrentItem());
        // The pager rebuilds the tab on return, so map() looks up both the fragment and its map
        // again.
        map = map();
        // The toggles are remembered by the rebuilt tab.
        assertTrue(map.isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(fragment.getView().findViewById(R.id.gmapTraffic).isSelected());

        // A grave with part 4 centers the camera on 35.5325, 51.374 at zoom 16.
        assertAt(35.5325, 51.374, map.getCameraTarget());
        assertEquals(16f, map.getCameraZoom(), 0);
        Marker shown = null;
        for (Marker marker : map.getMarkers()) {
            // Exact equality, unlike assertAt's tolerance, requires the marker to hold exactly
            // these coordinates.
            if (marker.getPosition().latitude == 35.5325 && marker.getPosition().longitude == 51.374)
                shown = marker;
        }
        assertNotNull(shown.getIcon());

        final GoogleMap routed = map;
        fragment.getView().findViewById(R.id.gmapNavigate).performClick();
        // The route is fetched off the main thread, and waitFor idles until its polyline is added;
        // it runs from the fix to the segment.
        waitFor(() -> routed.getPolylines().size() == 1);
        List<LatLng> points = routed.getPolylines().get(0).getPoints();
        assertAt(35.51, 51.35, points.get(0));
        assertAt(35.5325, 51.374, points.get(points.size() - 1));

        StubServer.stop();
        // With the server stopped, the route request fails and the tab shows the No network toast.
        fragment.getView().findViewById(R.id.gmapNavigate).performClick();
        waitFor(() -> "No network".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFixArrivingAfterTheTabOpensServesMyLocation() {
        // No fix has been simulated before the tab opens, so the my-location button starts hidden.
        GoogleMap map = openOnlineMap();
        View myLocation = fragment.getView().findViewById(R.id.gmapMyLocation);
        assertEquals(View.GONE, myLocation.getVisibility());
        simulateFix();
        idle();
        assertEquals(View.VISIBLE, myLocation.getVisibility());
        myLocation.performClick();
        assertAt(35.51, 51.35, map.getCameraTarget());
        assertEquals(16f, map.getCameraZoom(), 0);
    }

    @Test
    public void aRouteArrivingAfterTheScreenPausesIsDropped() throws Exception {
        StubServer.start();
        simulateFix();
        openOnlineMap();
        fragment.getView().findViewById(R.id.gmapNavigate).performClick();
        // Pausing before the route returns makes its result arrive at a paused tab.
        controller.pause();
        Field routeDrawn = SearchableFragment.class.getDeclaredField("routeDrawn");
        routeDrawn.setAccessible(true);
        // routeDrawn is read by reflection, so renaming that field breaks this test; the wait ends
        // once the route result has been handled.
        waitFor(() -> (Boolean) routeDrawn.get(fragment));
        // The posted polyline finds the paused tab's map released and is dropped without a crash.
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clusterLabelListsTwoSegmentsThenAnEllipsis() {
        // Clearing the default shared preferences makes the map open without settings saved by
        // earlier tests.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        GoogleMap map = openOnlineMap();
        String one = TextFormatter.format("1");
        String two = TextFormatter.format("2");
        String three = TextFormatter.format("3");
        // Segments 1 to 6 lie within one cluster's reach at zoom 13.5; 7 and 8 are shown apart.
        Marker cluster = map.getMarkers().get(0);
        // Pixel comparison needs NATIVE graphics; a cluster of six segments names only the first
        // two and then an ellipsis, so the three-name label must not match.
        assertTrue(cluster.getIcon().getBitmap().sameAs(fragment.createLabelIcon(one + ", " + two + "...").getBitmap()));
        assertFalse(cluster.getIcon().getBitmap().sameAs(fragment.createLabelIcon(one + ", " + two + ", " + three + "...").getBitmap()));
    }
}
