/*
 * Stand-in for the friendship lamps' pairing API (LampDevice, setting chiyun.lamp.url): routes
 * "GET|POST /prod/pairdevice" and "POST /prod/unpairdevice" of LocalServer. Pairs are kept in
 * memory, both ways; only lamps the cloud knows (devices without product_type) can pair.
 * Replies carry "errorCode" (0 = done) and, for GET, the paired DSN as "data".
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class LampService {
    private static final Map<String, String> pairs = new HashMap<>();

    static synchronized String paired(LocalServer.Call call) {
        JsonObject reply = reply(0);
        String pair = pairs.get(call.query.get("dsn"));
        if (pair != null) {
            reply.addProperty("data", pair);
        }
        return reply.toString();
    }

    static synchronized String pair(LocalServer.Call call) {
        String dsn = call.str("dsn");
        String other = call.str("dsnPair");
        if (!isLamp(dsn) || !isLamp(other) || dsn.equals(other)) {
            return reply(1).toString();
        }
        drop(dsn);
        drop(other);
        pairs.put(dsn, other);
        pairs.put(other, dsn);
        return reply(0).toString();
    }

    static synchronized String unpair(LocalServer.Call call) {
        String dsn = call.str("dsn");
        if (!isLamp(dsn)) {
            return reply(1).toString();
        }
        drop(dsn);
        return reply(0).toString();
    }

    private static void drop(String dsn) {
        String other = pairs.remove(dsn);
        if (other != null) {
            pairs.remove(other);
        }
    }

    private static boolean isLamp(String dsn) {
        Cloud.Device device = dsn == null ? null : Cloud.device(dsn);
        return device != null && device.spec("product_type") == null;
    }

    private static JsonObject reply(int errorCode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        return reply;
    }
}
