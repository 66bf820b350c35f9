/*
 * Stand-in for the phone-number identity (SSO) service used by PhoneServiceAuthProvider: users by
 * phone number, SMS codes, bearer tokens. Its routes are served by LocalServer; the JSON shapes are
 * those the provider sends and parses. SMS codes are printed on System.out as "[identity] SMS to ...".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps users, pending SMS codes and bearer tokens only in static maps of this process, so
 * accounts and sessions are gone when it stops. Every route handler is synchronized on the class,
 * so the handlers take turns on those maps. An SMS code works once, because takeCode removes it.
 * Login hands out tokens from Cloud.token. update copies new names onto the cloud account with the
 * same uuid, and aylaAccessToken accepts only a cloud session of that account.
 */
class Identity {
    /** Serialised as the provider's UserBean; transient fields stay on the server. */
    static class User {
        long uuid;
        String phone;
        String firstname;
        String lastname;
        String nickname;
        String appid;
        String oemid;
        long createtime;
        long updatetime;
        transient String password;
    }

    private static final long DAY = 24 * 3600 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static long nextUuid = 1001;

    static synchronized User user(String token) {
        return token == null ? null : tokens.get(token);
    }

    private static String ok() {
        return "{\"status\":0,\"msg\":\"ok\"}";
    }

    private static User known(String phone) throws LocalServer.Refusal {
        User user = phone == null ? null : users.get(phone);
        if (user == null) {
            throw new LocalServer.Refusal(404, "Unknown user " + phone);
        }
        return user;
    }

    private static void takeCode(String phone, String code) throws LocalServer.Refusal {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new LocalServer.Refusal(400, "Wrong SMS code");
        }
        codes.remove(phone);
    }

    /** The user of the bearer token; the body's uuid, when sent, must be that user's. */
    private static User bearer(LocalServer.Call call) throws LocalServer.Refusal {
        User user = user(call.bearer);
        if (user == null) {
            throw new LocalServer.Refusal(401, "Not signed in");
        }
        if (call.body.has("uuid") && call.body.get("uuid").getAsLong() != user.uuid) {
            throw new LocalServer.Refusal(403, "Token of another user");
        }
        return user;
    }

    static synchronized String smsCode(LocalServer.Call call) throws LocalServer.Refusal {
        String phone = call.str("phone");
        boolean register = "register".equals(call.str("type"));
        if (register && users.containsKey(phone)) {
            throw new LocalServer.Refusal(409, "Phone " + phone + " is already registered");
        }
        if (!register) {
            known(phone);
        }
        String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        // A new request replaces any earlier code for the phone, so only the latest code signs up
        // or resets a password.
        codes.put(phone, code);
        System.out.println("[identity] SMS to " + phone + " (" + call.str("type") + "): code " + code);
        return ok();
    }

    static synchronized String signUp(LocalServer.Call call) throws LocalServer.Refusal {
        String phone = call.str("phone");
        if (phone == null || users.containsKey(phone)) {
            throw new LocalServer.Refusal(409, "Phone " + phone + " is already registered");
        }
        takeCode(phone, call.str("smsCode"));
        User user = new User();
        user.uuid = nextUuid++;
        user.phone = phone;
        user.password = call.str("password");
        user.firstname = call.str("firstname");
        user.lastname = call.str("lastname");
        user.nickname = call.str("nickname");
        user.appid = call.str("appid");
        user.oemid = call.str("oemid");
        user.createtime = user.updatetime = System.currentTimeMillis();
        users.put(phone, user);
        return new Gson().toJson(user);
    }

    static synchronized String login(LocalServer.Call call) throws LocalServer.Refusal {
        User user = known(call.str("phone"));
        if (!user.password.equals(call.str("password"))) {
            throw new LocalServer.Refusal(401, "Wrong password");
        }
        String token = Cloud.token();
        tokens.put(token, user);
        long expiration = System.currentTimeMillis() + DAY;
        JsonObject refresh = new JsonObject();
        refresh.addProperty("refresh_token", Cloud.token());
        refresh.addProperty("expiration", expiration);
        JsonObject access = new JsonObject();
        access.addProperty("access_token", token);
        access.addProperty("expiration", expiration);
        access.addProperty("expiresIn", DAY / 1000);
        access.addProperty("expired", false);
        access.add("refreshToken", refresh);
        JsonObject reply = new JsonObject();
        reply.add("accessToken", access);
        reply.add("user", new Gson().toJsonTree(user));
        return reply.toString();
    }

    /** PUT user: new names, also on the cloud account of this identity. Replies as a cloud profile. */
    static synchronized String update(LocalServer.Call call) throws LocalServer.Refusal {
        User user = bearer(call);
        user.firstname = call.str("firstname");
        user.lastname = call.str("lastname");
        user.updatetime = System.currentTimeMillis();
        Cloud.Account account = Cloud.ssoAccount(user.uuid);
        if (account != null) {
            account.profile.setFirstname(user.firstname);
            account.profile.setLastname(user.lastname);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("phone", user.phone);
        reply.addProperty("firstname", user.firstname);
        reply.addProperty("lastname", user.lastname);
        reply.addProperty("email", account == null ? null : account.profile.getEmail());
        return reply.toString();
    }

    static synchronized String signOut(LocalServer.Call call) throws LocalServer.Refusal {
        bearer(call);
        tokens.remove(call.bearer);
        return ok();
    }

    /** Links the cloud session the identity signed in to (token_sign_in.json) with it. */
    static synchronized String aylaAccessToken(LocalServer.Call call) throws LocalServer.Refusal {
        User user = bearer(call);
        if (!Cloud.isSession(call.str("access_token"), Cloud.ssoAccount(user.uuid))) {
            throw new LocalServer.Refusal(400, "Not a cloud session of this user");
        }
        return ok();
    }

    static synchronized String changePassword(LocalServer.Call call) throws LocalServer.Refusal {
        User user = bearer(call);
        if (!user.password.equals(call.str("oldPassword"))) {
            throw new LocalServer.Refusal(403, "The current password is wrong");
        }
        user.password = call.str("newPassword");
        return ok();
    }

    static synchronized String resetPassword(LocalServer.Call call) throws LocalServer.Refusal {
        User user = known(call.str("phone"));
        takeCode(user.phone, call.str("smsCode"));
        user.password = call.str("newPassword");
        return ok();
    }
}
