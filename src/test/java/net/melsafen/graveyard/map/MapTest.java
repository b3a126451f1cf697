/*
 * Drives the map page through its real views and also checks a standalone ImageMapView. The
 * helpers read private fields by reflection, turn map coordinates into screen pixels with the
 * renderer's scale and offset, and send synthetic touches. One test centres the map on graves'
 * parts and collects labels. Another walks the tap-to-route flow, then pans and pinches and checks
 * that the scale survives leaving the page. The last runs routeAsync directly, waits on a latch,
 * and checks route shape, an unreachable node, clearing during a search and the zoom limits.
 */
package net.melsafen.graveyard.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.melsafen.graveyard.AppTestCase;
import net.melsafen.graveyard.R;
import net.melsafen.graveyard.listeners.StateListener;
import net.melsafen.graveyard.view.MapView;
import net.melsafen.mapdata.MapDataReader;
import net.melsafen.mapdata.Spot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestCase {

    /**
     * getDeclaredField sees only fields declared on that exact class, not inherited ones, so type
     * must be the declaring class; that is why route and results are read through
     * RoutingMap.class.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    private ImageMapView renderer() throws Exception {
        return field(page(2).findViewById(R.id.map_view), MapView.class, "renderer");
    }

    /**
     * Screen position is map position times scale plus offset. For example, mapX 100 at scale 2
     * with offset -50 lands at pixel 150.
     */
    private static float screenX(ImageMapView map, int mapX) {
        return mapX * map.getScale() + map.getOffsetX();
    }

    private static float screenY(ImageMapView map, int mapY) {
        return mapY * map.getScale() + map.getOffsetY();
    }

    /**
     * Each float pair becomes one pointer, with ids 0, 1, and so on in the order given. The
     * trailing obtain arguments set meta, button, device, edge, source and flags to 0, and x and y
     * precision to 1.
     */
    private static void touch(View view, int action, float[]... pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A down and an up at one point, then idle so the view's response has run before the caller
     * checks it.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, new float[]{x, y});
        touch(view, MotionEvent.ACTION_UP, new float[]{x, y});
        idle();
    }

    /**
     * Uses the local MapDataReader search with a listener that ignores its callbacks, and takes
     * the first match; with no match, get(0) throws.
     */
    private static Spot grave(String family, String name) {
        Vector<Spot> spots = new Vector<>();
        new MapDataReader(RuntimeEnvironment.getApplication()).search(family, name, new StateListener() {
            public void setDone(boolean done) {
            }

            public void setProgress(int value) {
            }
        }, spots);
        return spots.get(0);
    }

    /**
     * Opens the grave on its own page, then presses that page's go-to-grave button, which should
     * move the pager to the map.
     */
    private void showOnMap(Spot spot) {
        activity.openGrave(spot);
        idle();
        page(pager().getCurrentItem()).findViewById(R.id.btn_goto_grave).performClick();
        idle();
    }

    @Test
    public void showsGravesOnTheirPartWithLabels() throws Exception {
        start();
        showOnMap(grave("Karimi", "Sara"));
        assertEquals(2, pager().getCurrentItem());
        ImageMapView map = renderer();
        Landmark part = new MapDataReader(RuntimeEnvironment.getApplication()).findSpotById((short) 5);
        // The part that holds the grave, spot 5, must sit at the centre of the view to within one
        // pixel.
        assertEquals(map.width / 2, screenX(map, part.mapX), 1);
        assertEquals(map.height / 2, screenY(map, part.mapY), 1);

        showOnMap(grave("Moradi", "Leila"));
        part = new MapDataReader(RuntimeEnvironment.getApplication()).findSpotById((short) 4);
        map = renderer();
        assertEquals(map.width / 2, screenX(map, part.mapX), 1);
        List<String> labels = new ArrayList<>();
        // Both graves are listed, in the order they were shown, so the second showOnMap adds to
        // the results rather than replacing them.
        for (Landmark landmark : MapTest.<List<Landmark>>field(map, RoutingMap.class, "results"))
            labels.add(landmark.label);
        assertEquals(Arrays.asList("Sara Karimi", "Leila Moradi"), labels);
    }

    @Test
    public void routesBetweenTwoTapsPansAndZooms() throws Exception {
        start();
        pager().setCurrentItem(2);
        idle();
        View page = page(2);
        View mapView = page.findViewById(R.id.map_view);
        assertFalse(pager().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // The flow runs: my-location button, then a destination prompt, a tap on the destination,
        // a source prompt and a tap on the source, after which the route is built and the button
        // returns.
        page.findViewById(R.id.gmapMyLocation).performClick();
        idle();
        assertEquals("Tap the destination", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.navigate_destination).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.gmapMyLocation).getVisibility());

        ImageMapView map = renderer();
        // Nodes 6 and 23 are the route ends; taps land on their screen positions, computed with
        // the current scale and offset.
        RouteNode destination = map.nodes[6];
        RouteNode source = map.nodes[23];
        tap(mapView, screenX(map, destination.posX), screenY(map, destination.posY));
        assertEquals("Tap where you are", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.navigate_source).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.navigate_destination).getVisibility());

        tap(mapView, screenX(map, source.posX), screenY(map, source.posY));
        // The route is built off the test thread, so the test waits for the button to return
        // before reading the route.
        waitFor(() -> page.findViewById(R.id.gmapMyLocation).getVisibility() == View.VISIBLE);
        Vector<RouteNode> route = field(map, RoutingMap.class, "route");
        assertSame(source, route.firstElement());
        assertSame(destination, route.lastElement());
        assertEquals(View.GONE, page.findViewById(R.id.navigate_source).getVisibility());

        // A one-finger drag from (100,100) to (150,130) must move offsetX by exactly the finger's
        // 50-pixel x shift.
        int offsetX = map.getOffsetX();
        touch(mapView, MotionEvent.ACTION_DOWN, new float[]{100, 100});
        touch(mapView, MotionEvent.ACTION_MOVE, new float[]{150, 130});
        touch(mapView, MotionEvent.ACTION_UP, new float[]{150, 130});
        assertEquals(offsetX + 50, map.getOffsetX());

        // Pinching out to twice the span, twice over, stops at double.
        for (int i = 0; i < 2; i++) {
            touch(mapView, MotionEvent.ACTION_DOWN, new float[]{60, 200});
            // The pointer index 1, shifted into the action's index bits, marks the second finger
            // as the one going down.
            touch(mapView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    new float[]{60, 200}, new float[]{260, 200});
            // The fingers start 200 apart, then spread to 250 and then to 500; after both pinches
            // the scale is 2, the upper limit the standalone test also shows.
            touch(mapView, MotionEvent.ACTION_MOVE, new float[]{35, 200}, new float[]{285, 200});
            touch(mapView, MotionEvent.ACTION_MOVE, new float[]{-90, 200}, new float[]{410, 200});
            touch(mapView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    new float[]{-90, 200}, new float[]{410, 200});
            touch(mapView, MotionEvent.ACTION_UP, new float[]{-90, 200});
        }
        assertEquals(2f, map.getScale(), 0);

        // The scale is kept for the next time the map opens.
        pager().setCurrentItem(0);
        idle();
        pager().setCurrentItem(2);
        idle();
        assertEquals(2f, renderer().getScale(), 0);
    }

    /** Searches a route; with clearMidway the route is cleared at each step of the search. */
    private static Vector<RouteNode> route(ImageMapView map, RouteNode from, RouteNode to, boolean clearMidway) throws Exception {
        // Ends are given as screen pixels derived from each node's map position, and the cast
        // truncates any fraction.
        map.setStartAt((int) screenX(map, from.posX), (int) screenY(map, from.posY));
        map.setEndAt((int) screenX(map, to.posX), (int) screenY(map, to.posY));
        // The caller thread is captured so clearRoute runs only from setDone(false) calls made off
        // the test thread, that is, while the search is running.
        final Thread caller = Thread.currentThread();
        final CountDownLatch finished = new CountDownLatch(1);
        map.routeAsync(new StateListener() {
            public void setDone(boolean done) {
                if (done)
                    finished.countDown();
                else if (clearMidway && Thread.currentThread() != caller)
                    map.clearRoute();
            }

            public void setProgress(int value) {
            }
        });
        // Fails the test if the search does not report done within ten seconds; the route field is
        // read only after that.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return field(map, RoutingMap.class, "route");
    }

    @Test
    public void routingRulesAndZoomLimits() throws Exception {
        // Built without any activity; reset and loadAdjacency are called before its nodes are
        // read.
        ImageMapView map = new ImageMapView(320, 470, 0, 0);
        map.reset();
        map.loadAdjacency();
        RouteNode corner = map.nodes[0];
        RouteNode farCorner = map.nodes[29];
        // The walk arrives along links, never visiting a node twice.
        for (RouteNode[] ends : new RouteNode[][]{{corner, farCorner}, {farCorner, corner}, {map.nodes[4], map.nodes[25]}}) {
            Vector<RouteNode> route = route(map, ends[0], ends[1], false);
            assertSame(ends[0], route.firstElement());
            assertSame(ends[1], route.lastElement());
            // A set of the same size as the list means no node appears twice.
            assertEquals(route.size(), new HashSet<>(route).size());
            for (int i = 1; i < route.size(); i++)
                assertTrue(Arrays.asList(route.get(i - 1).neighbors).contains(route.get(i)));
        }
        // The isolated node can't be reached.
        assertNull(route(map, corner, map.nodes[30], false));
        // Clearing the route while a search runs doesn't break the search.
        route(map, corner, farCorner, true);

        // A factor of 10 is clamped to a scale of 2 and a factor of 0.01 to 0.5, so the scale
        // stays between 0.5 and 2.
        map.zoom(10f, 0, 0);
        assertEquals(2f, map.getScale(), 0);
        map.zoom(0.01f, 0, 0);
        assertEquals(0.5f, map.getScale(), 0);
    }
}
