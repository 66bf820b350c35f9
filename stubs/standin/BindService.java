/* Stand-in for the message service's device binding (no real service here), written from the app's
 * "bind" and "bindstate" requests (MsgHelper.action to chiyun.msg.url): the account is the one of the
 * request's access_token; a bind registers a device that has joined the cloud stand-in to it, and the
 * bind state tells how far that got, as a protocol.model.Bind.Status value. */
package standin;

import com.aylanetworks.aylasdk.error.AylaError;
import com.google.gson.JsonObject;

class BindService {
    /** Error codes of the replies (protocol MsgReference.ErrorCode) and bind state results. */
    private static final int ERROR_OFFLINE = 200;
    private static final int ERROR_AUTHORITY = 500;
    private static final int SUCCESS = 0;
    private static final int BINDING = 1;
    private static final int OFFLINE = 3;
    private static final int OTHER_ACCOUNT = 4;

    static String bind(LocalServer.Call call) {
        JsonObject bind = call.body.getAsJsonObject("bind");
        String id = bind.get("id").getAsString();
        int error = 0;
        synchronized (Cloud.class) {
            Cloud.Device device = Cloud.device(id);
            try {
                Cloud.register(call.str("access_token"), id, device == null ? null : device.setupToken);
            } catch (AylaError e) {
                error = device != null && device.connected ? ERROR_AUTHORITY : ERROR_OFFLINE;
            }
        }
        return reply(error, "bind", bind);
    }

    static String bindState(LocalServer.Call call) throws LocalServer.Refusal {
        JsonObject state = call.body.getAsJsonObject("bindstate");
        synchronized (Cloud.class) {
            Cloud.Account account;
            try {
                account = Cloud.account(call.str("access_token"));
            } catch (AylaError e) {
                throw new LocalServer.Refusal(401, e.getMessage());
            }
            Cloud.Device device = Cloud.device(state.get("id").getAsString());
            state.addProperty("result", device == null || !device.connected ? OFFLINE
                    : device.owner == account ? SUCCESS : device.owner == null ? BINDING : OTHER_ACCOUNT);
        }
        return reply(0, "bindstate", state);
    }

    private static String reply(int error, String key, JsonObject payload) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.add(key, payload);
        return json.toString();
    }
}
