/*
 * Stand-in for the message service that commands an account's devices (the app's net.MsgHelper
 * posts protocol requests of com.zenlavan.protocol to it): route "POST /api/v1/msg" of LocalServer.
 * It answers the firmware requests from the device's own data in Cloud: its "version" property
 * (else its model's sw_version) and the firmware its model offers ("ota_version" of
 * device-models.json); an OTA notify updates the device to that firmware.
 */
package standin;

import com.aylanetworks.aylasdk.error.AylaError;
import com.google.gson.JsonObject;

public class MsgService {
    private static final int ERROR_UNKNOWN_PROTOCOL = 100;
    private static final int ERROR_DUT_OFFLINE = 200;
    private static final int ERROR_DUT_EXECUTE = 400;
    private static final int ERROR_AUTHORITY_INVALID = 500;

    static String handle(LocalServer.Call call) {
        String method = call.str("method");
        String key = call.body.has("ota") ? "ota" : call.body.has("ota_notify") ? "ota_notify" : "version";
        JsonObject reply = new JsonObject();
        reply.addProperty("method", method);
        JsonObject payload = call.body.has(key) ? call.body.getAsJsonObject(key) : null;
        if (payload == null || !(key.equals("ota_notify") ? "set" : "get").equals(method)) {
            reply.addProperty("error", ERROR_UNKNOWN_PROTOCOL);
            return reply.toString();
        }
        Cloud.Device device = null;
        try {
            String dsn = payload.has("id") ? payload.get("id").getAsString() : call.query.get("device_id");
            for (Cloud.Device d : Cloud.devicesOf(call.str("access_token"))) {
                device = d.dsn.equals(dsn) ? d : device;
            }
        } catch (AylaError e) {
            device = null;
        }
        int error = device == null ? ERROR_AUTHORITY_INVALID : !device.connected ? ERROR_DUT_OFFLINE : 0;
        if (error == 0) {
            String current = device.firmware();
            String offered = device.spec("ota_version");
            boolean newer = offered != null && number(offered) > number(current);
            if (key.equals("ota")) {
                payload.addProperty("version", number(current));
                payload.addProperty("result", newer ? 1 : 0);
                payload.addProperty("version_str", newer ? offered : current);
            } else if (key.equals("ota_notify") && newer) {
                device.values.put("version", offered);
                System.out.println("[msg service] device " + device.dsn + " updated to firmware " + offered);
            } else if (key.equals("ota_notify")) {
                error = ERROR_DUT_EXECUTE;
            } else {
                payload.addProperty("sv", current);
                payload.addProperty("version", number(current));
            }
            reply.add(key, payload);
        }
        reply.addProperty("error", error);
        return reply.toString();
    }

    /** "1.2.3" as 10203. */
    private static int number(String version) {
        int number = 0;
        for (String part : version.split("\\.")) {
            number = number * 100 + Integer.parseInt(part.replaceAll("\\D", "0"));
        }
        return number;
    }
}
