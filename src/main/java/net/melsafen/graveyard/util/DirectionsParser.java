/*
 * Turns a Directions JSON response into one flat point list per route. parseRoutes walks routes,
 * legs and steps, decodes each step's encoded polyline with decodePolyline, and stores every point
 * as a map with the string keys lat and lng. Any JSON or decoding error is logged and ends
 * parsing, leaving only the routes already completed.
 */
package net.melsafen.graveyard.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melsafen.log.LogFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses Google Directions responses in JSON format into routes of points.
 */
public class DirectionsParser {

    private static LogFactory.TaggedLogger logger = LogFactory.getInstance().getLogger("JsonParser");

    /**
     * Decodes an encoded polyline string into a list of points.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // lat and lng accumulate across points, because each encoded pair is a difference from the
        // previous point.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character carries five value bits, low-order first, and a set 0x20 bit
                // means another character follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Undoes the sign folding: an odd result is negative, so 1 gives -1, 2 gives 1 and 3
            // gives -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Values are whole units of 1e-5 degree, so an accumulated lat of 3850000 becomes
            // 38.5.
            LatLng p = new LatLng(((double) lat / 1E5),
                    ((double) lng / 1E5));
            poly.add(p);
        }

        return poly;
    }

    /**
     * Receives a JSONObject and returns a list of lists containing latitude and longitude
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jLegs, jSteps;
        String distance;
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            // Reads the first leg of the first route only for the log line; an empty routes array
            // throws here and yields an empty list.
            distance = jRoutes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance")
                    .getString("text");
            logger.info("Direction service: distance got is " + distance);
            /** Traversing all routes */
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                // Legs and steps of one route are joined into a single path, in response order.
                List<HashMap<String, String>> path = new ArrayList<>();

                /** Traversing all legs */
                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    /** Traversing all steps */
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = (String) ((JSONObject) ((JSONObject) jSteps
                                .get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePolyline(polyline);

                        /** Traversing all points */
                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double
                                    .toString(list.get(l).latitude));
                            hm.put("lng", Double
                                    .toString(list.get(l).longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (Exception e) {
            logger.error("failed parsing" , e);
        }


        return routes;
    }
}
