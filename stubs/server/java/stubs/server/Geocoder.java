/*
 * Stand-in for Google's geocoding service (not served): answers maps/api/geocode/json?latlng=LAT,LNG
 * in Google's reply format with the first-level region (administrative_area_level_1) and the country
 * whose box, in the table below, holds the point; ZERO_RESULTS elsewhere. The boxes are coarse
 * bounding boxes of a few regions the shop serves; where they overlap the first listed wins.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Geocoder {

    /** name, country, south, west, north, east */
    private static final Object[][] REGIONS = {
            {"臺北市", "台灣", 24.96, 121.45, 25.21, 121.67},
            {"新北市", "台灣", 24.67, 121.28, 25.30, 122.01},
            {"桃園市", "台灣", 24.59, 120.98, 25.13, 121.47},
            {"臺中市", "台灣", 24.00, 120.46, 24.45, 121.45},
            {"臺南市", "台灣", 22.88, 120.03, 23.42, 120.66},
            {"高雄市", "台灣", 22.47, 120.17, 23.47, 121.05},
            {"新加坡", "新加坡", 1.16, 103.60, 1.48, 104.10},
            {"上海市", "中國", 30.67, 120.85, 31.88, 122.20},
    };

    static JsonObject answer(String latlng) {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        Object[] region = latlng == null ? null : find(latlng);
        if (region != null) {
            JsonArray components = new JsonArray();
            components.add(component((String) region[0], "administrative_area_level_1"));
            components.add(component((String) region[1], "country"));
            // Google's results also carry geometry, place_id and types, and Google answers
            // REQUEST_DENIED when the key is missing; this stub checks no key.
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", region[0] + ", " + region[1]);
            results.add(result);
        }
        reply.add("results", results);
        reply.addProperty("status", region != null ? "OK" : latlng == null ? "INVALID_REQUEST" : "ZERO_RESULTS");
        return reply;
    }

    private static Object[] find(String latlng) {
        String[] p = latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(p[0].trim());
            lng = Double.parseDouble(p[1].trim());
        } catch (RuntimeException e) {
            return null;
        }
        for (Object[] r : REGIONS) {
            if (lat >= (Double) r[2] && lng >= (Double) r[3] && lat <= (Double) r[4] && lng <= (Double) r[5]) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        c.add("types", types);
        return c;
    }
}
