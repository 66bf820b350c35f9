/*
 * Stand-in for the two weather services of the main screen (MsgGeneratorAmapImpl.getWeather): AMap's
 * reverse geocoding and live weather (China locale) and HERE's observation report (elsewhere); routes
 * of LocalServer. The place is the nearest of a few cities; the weather is computed from its
 * coordinates, so each place gets its own answer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Answers from a fixed table of eight cities rather than from real data. Any location, however far
 * away, resolves to the nearest of these cities by squared difference in degrees. The China
 * lookups use only the four cities that have an adcode. Sky, temperature, humidity and wind are
 * simple formulas of latitude and longitude.
 */
public class Weather {
    // adcode, Chinese name, English name, latitude, longitude
    private static final Object[][] CITIES = {
            {"110000", "北京市", "Beijing", 39.90, 116.41}, {"310000", "上海市", "Shanghai", 31.23, 121.47},
            {"440100", "广州市", "Guangzhou", 23.13, 113.26}, {"510100", "成都市", "Chengdu", 30.57, 104.07},
            {null, null, "London", 51.51, -0.13}, {null, null, "New York", 40.71, -74.01},
            {null, null, "Berlin", 52.52, 13.40}, {null, null, "Sydney", -33.87, 151.21}};
    private static final String[] SKY_CN = {"晴", "多云", "阴", "小雨"};
    private static final String[] SKY = {"Sunny", "Partly cloudy", "Overcast", "Light rain"};

    private static Object[] nearest(double lat, double lng, boolean china) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double d = Math.pow(lat - (double) city[3], 2) + Math.pow(lng - (double) city[4], 2);
            if ((!china || city[0] != null) && d < bestDistance) {
                best = city;
                bestDistance = d;
            }
        }
        return best;
    }

    private static double temperature(double lat) {
        // Beijing, at latitude 39.90, gives 30 − 15.96 = 14.04, sent as "14" on the AMap route and
        // "14.04" on the HERE route.
        return 30 - 0.4 * Math.abs(lat);
    }

    private static int humidity(double lng) {
        return 40 + (int) (Math.abs(lng) % 50);
    }

    /** km/h */
    private static double windSpeed(double lat, double lng) {
        return Math.abs(lat * lng) % 30;
    }

    private static int sky(double lat, double lng) {
        return (int) Math.abs(lat + lng) % SKY.length;
    }

    /** GET v3/geocode/regeo?location=lng,lat */
    static String regeo(LocalServer.Call call) {
        String[] lngLat = call.query.get("location").split(",");
        Object[] city = nearest(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]), true);
        JsonObject component = new JsonObject();
        component.addProperty("city", (String) city[1]);
        component.addProperty("adcode", (String) city[0]);
        JsonObject regeocode = new JsonObject();
        regeocode.add("addressComponent", component);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.add("regeocode", regeocode);
        return reply.toString();
    }

    /** GET v3/weather/weatherInfo?city=adcode */
    static String weatherInfo(LocalServer.Call call) throws LocalServer.Refusal {
        for (Object[] city : CITIES) {
            if (city[0] != null && city[0].equals(call.query.get("city"))) {
                double lat = (double) city[3];
                double lng = (double) city[4];
                JsonObject live = new JsonObject();
                live.addProperty("city", (String) city[1]);
                live.addProperty("adcode", (String) city[0]);
                live.addProperty("weather", SKY_CN[sky(lat, lng)]);
                live.addProperty("temperature", String.valueOf(Math.round(temperature(lat))));
                live.addProperty("humidity", String.valueOf(humidity(lng)));
                live.addProperty("windpower", String.valueOf(1 + (int) windSpeed(lat, lng) / 6));
                JsonArray lives = new JsonArray();
                lives.add(live);
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "1");
                reply.add("lives", lives);
                return reply.toString();
            }
        }
        throw new LocalServer.Refusal(400, "Unknown city code " + call.query.get("city"));
    }

    /** GET weather/1.0/report.json?product=observation&latitude=..&longitude=.. */
    static String report(LocalServer.Call call) {
        double lat = Double.parseDouble(call.query.get("latitude"));
        double lng = Double.parseDouble(call.query.get("longitude"));
        JsonObject observation = new JsonObject();
        observation.addProperty("skyDescription", SKY[sky(lat, lng)]);
        observation.addProperty("temperature", String.format(Locale.US, "%.2f", temperature(lat)));
        observation.addProperty("humidity", String.valueOf(humidity(lng)));
        observation.addProperty("windSpeed", String.format(Locale.US, "%.2f", windSpeed(lat, lng)));
        JsonArray observations = new JsonArray();
        observations.add(observation);
        JsonObject location = new JsonObject();
        location.addProperty("city", (String) nearest(lat, lng, false)[2]);
        location.addProperty("latitude", lat);
        location.addProperty("longitude", lng);
        location.add("observation", observations);
        JsonArray locations = new JsonArray();
        locations.add(location);
        JsonObject wrapper = new JsonObject();
        wrapper.add("location", locations);
        JsonObject reply = new JsonObject();
        reply.add("observations", wrapper);
        return reply.toString();
    }
}
