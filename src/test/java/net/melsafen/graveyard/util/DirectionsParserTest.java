/*
 * Checks that DirectionsParser turns a directions reply into routes, each a list of points. Each
 * point is a map holding "lat" and "lng" as strings, decoded from the steps' polylines. A reply
 * with no routes gives an empty list.
 */
package net.melsafen.graveyard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectionsParserTest {

    @Test
    public void parsesTheStepsOfAReplyAndNothingOfAnEmptyOne() throws Exception {
        // A reply in the directions service's shape; the polyline is the format's documented
        // example of three points.
        JSONObject reply = new JSONObject("{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"800 km\",\"value\":800000},"
                + "\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}],\"status\":\"OK\"}");
        // The result has one entry per route, each holding the points from all of that route's
        // step polylines.
        List<List<HashMap<String, String>>> routes = new DirectionsParser().parseRoutes(reply);
        assertEquals(1, routes.size());
        // The three points the example polyline decodes to; each parsed string must match within
        // 1e-9.
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(expected.length, routes.get(0).size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], Double.parseDouble(routes.get(0).get(i).get("lat")), 1e-9);
            assertEquals(expected[i][1], Double.parseDouble(routes.get(0).get(i).get("lng")), 1e-9);
        }

        // An empty routes array, as sent with ZERO_RESULTS, yields an empty list rather than an
        // error.
        assertTrue(new DirectionsParser().parseRoutes(new JSONObject("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}")).isEmpty());
    }
}
