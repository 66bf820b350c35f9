/*
 * Stand-in for the device cloud behind the cloud SDK stand-in (com.aylanetworks.*): keeps e-mail and
 * SSO accounts, sessions, the devices on hand (stubs/device-models.json gives each model's properties),
 * registrations and shares in memory. The SDK stand-in and LocalServer share it in one JVM.
 * Codes a real cloud would e-mail are printed on System.out as "[cloud] e-mail to ...".
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest.EmptyResponse;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Cloud {
    /** Work done in the cloud; its result or error reaches the caller later on the main looper. */
    public interface Job<T> {
        T run() throws AylaError;
    }

    public static class Account {
        public final AylaUser profile;
        String password;
        boolean confirmed;
        String confirmToken;
        String resetToken;
        Long ssoUuid;

        Account(AylaUser profile, String password, boolean confirmed) {
            this.profile = profile;
            this.password = password;
            this.confirmed = confirmed;
        }
    }

    /** A device on hand; once registered it has an owner and its model's properties. */
    public static class Device {
        public final String dsn;
        public final String model;
        public final String ssid;
        public String lanIp = "127.0.0.1";
        public String setupToken;
        public boolean connected;
        public Account owner;
        public final Map<String, Object> values = new ConcurrentHashMap<>();
        private final JsonObject spec;

        Device(String dsn, String model, String ssid, JsonObject spec) {
            this.dsn = dsn;
            this.model = model;
            this.ssid = ssid;
            this.spec = spec;
        }

        /** A text of the model entry, or the first value of its property of that name. */
        public String spec(String key) {
            JsonElement e = spec.has(key) ? spec.get(key) : spec.getAsJsonObject("properties").get(key);
            return e == null ? null : e.getAsString();
        }

        /** The firmware the device reports (its "version" property), else its model's. */
        public String firmware() {
            Object version = values.get("version");
            return version != null ? version.toString() : spec("sw_version");
        }
    }

    public static class Share {
        public final String id;
        public final String dsn;
        public final Account owner;
        public final Account to;
        public final String access;
        public final String role;
        public final String start;
        public final String end;

        Share(String id, String dsn, Account owner, Account to, String access, String role, String start, String end) {
            this.id = id;
            this.dsn = dsn;
            this.owner = owner;
            this.to = to;
            this.access = access;
            this.role = role;
            this.start = start;
            this.end = end;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> sessions = new HashMap<>();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final List<Share> shares = new ArrayList<>();
    private static JsonObject models;

    static {
        // A device stand-in that got Wi-Fi and a setup token joins the cloud with it
        CloudLink link = (dsn, model, setupToken, ssid, password) -> {
            synchronized (Cloud.class) {
                if (!devices.containsKey(dsn)) {
                    addDevice(dsn, model, "");
                }
                connectDevice(dsn, setupToken);
            }
        };
        BleDeviceStandIn.cloudLink = link;
        AirKissDeviceStandIn.cloudLink = link;
    }

    public static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Unlike a Volley request, whose network work runs on a dispatcher thread with only the
     * callback delivered on the main thread, the job here runs on the main looper as well, after
     * the caller has returned.
     */
    public static <T> void async(Job<T> job, Response.Listener<T> listener, ErrorListener errorListener) {
        later(() -> {
            T result;
            try {
                result = job.run();
            } catch (AylaError e) {
                errorListener.onErrorResponse(e);
                return;
            }
            listener.onResponse(result);
        });
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static AylaError fail(String message) {
        return new AylaError(message, null);
    }

    private static void mail(String email, String subject, String what) {
        System.out.println("[cloud] e-mail to " + email + " \"" + subject + "\": " + what);
    }

    // ---- devices on hand (called by tests, the start and the device stand-ins)

    /** Puts a device of a model of device-models.json on hand, its hotspot named ssid. */
    public static synchronized void addDevice(String dsn, String model, String ssid) {
        JsonObject spec = models().getAsJsonObject(model);
        if (spec == null) {
            throw new IllegalArgumentException("No device model " + model);
        }
        devices.put(dsn, new Device(dsn, model, ssid, spec));
    }

    /** The device got Wi-Fi and a setup token (over its hotspot, BLE, AirKiss...) and joined the cloud. */
    public static synchronized void connectDevice(String dsn, String setupToken) {
        Device device = devices.get(dsn);
        if (device == null) {
            throw new IllegalArgumentException("No device " + dsn + " on hand");
        }
        device.setupToken = setupToken;
        device.connected = true;
    }

    /** The device of this DSN on hand, or null. */
    public static synchronized Device device(String dsn) {
        return devices.get(dsn);
    }

    public static synchronized Device hotspot(String ssid) throws AylaError {
        for (Device device : devices.values()) {
            if (!device.connected && device.ssid.equals(ssid)) {
                return device;
            }
        }
        throw fail("No device hotspot " + ssid + " in reach");
    }

    public static synchronized Device connected(String dsn, String setupToken) throws AylaError {
        Device device = devices.get(dsn);
        if (device == null || !device.connected || !device.setupToken.equals(setupToken)) {
            throw fail("Device " + dsn + " has not joined the cloud with this setup token");
        }
        return device;
    }

    private static JsonObject models() {
        if (models == null) {
            try (Reader reader = new InputStreamReader(Cloud.class.getResourceAsStream("/device-models.json"),
                    StandardCharsets.UTF_8)) {
                models = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("device-models.json", e);
            }
        }
        return models;
    }

    // ---- e-mail accounts

    public static synchronized AylaUser signUp(AylaUser user, String subject) throws AylaError {
        String key = user.getEmail().toLowerCase(Locale.US);
        if (accounts.containsKey(key)) {
            throw fail("email has already been taken");
        }
        Account account = new Account(new AylaUser(user), user.getPassword(), false);
        accounts.put(key, account);
        account.confirmToken = ObjectUtils.generateRandomToken(8);
        mail(user.getEmail(), subject, "confirmation code " + account.confirmToken);
        return profile(account);
    }

    public static synchronized EmptyResponse resendConfirmation(String email, String subject) throws AylaError {
        Account account = byEmail(email);
        if (account.confirmed) {
            throw fail("Account " + email + " is already confirmed");
        }
        account.confirmToken = ObjectUtils.generateRandomToken(8);
        mail(email, subject, "confirmation code " + account.confirmToken);
        return new EmptyResponse();
    }

    public static synchronized EmptyResponse confirm(String token) throws AylaError {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.confirmToken)) {
                account.confirmed = true;
                account.confirmToken = null;
                return new EmptyResponse();
            }
        }
        throw fail("Invalid confirmation code");
    }

    public static synchronized EmptyResponse requestReset(String email, String subject) throws AylaError {
        Account account = byEmail(email);
        account.resetToken = ObjectUtils.generateRandomToken(8);
        mail(email, subject, "password reset code " + account.resetToken);
        return new EmptyResponse();
    }

    public static synchronized EmptyResponse resetPassword(String password, String token) throws AylaError {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.resetToken)) {
                account.password = password;
                account.resetToken = null;
                return new EmptyResponse();
            }
        }
        throw fail("Invalid password reset code");
    }

    private static Account byEmail(String email) throws AylaError {
        Account account = email == null ? null : accounts.get(email.toLowerCase(Locale.US));
        if (account == null) {
            throw fail("No account for " + email);
        }
        return account;
    }

    // ---- sessions

    /** A new session token for a confirmed account with this e-mail and password. */
    public static synchronized String signIn(String email, String password) throws AylaError {
        Account account = email == null ? null : accounts.get(email.toLowerCase(Locale.US));
        if (account == null || account.password == null || !account.password.equals(password)) {
            throw new AuthError("Wrong e-mail or password", null);
        }
        if (!account.confirmed) {
            throw new AuthError("Account " + email + " is not confirmed yet", null);
        }
        String token = token();
        sessions.put(token, account);
        return token;
    }

    /** A session for the cloud account of an SSO identity, made on its first sign-in. */
    static synchronized String ssoSignIn(long uuid, String phone, String firstname, String lastname) {
        Account account = ssoAccount(uuid);
        if (account == null) {
            AylaUser profile = new AylaUser();
            profile.setEmail(phone + "@idp.test");
            profile.setPhone(phone);
            profile.setFirstname(firstname);
            profile.setLastname(lastname);
            account = new Account(profile, null, true);
            account.ssoUuid = uuid;
            accounts.put(profile.getEmail(), account);
        }
        String token = token();
        sessions.put(token, account);
        return token;
    }

    static synchronized Account ssoAccount(long uuid) {
        for (Account account : accounts.values()) {
            if (account.ssoUuid != null && account.ssoUuid == uuid) {
                return account;
            }
        }
        return null;
    }

    static synchronized boolean isSession(String token, Account account) {
        return account != null && sessions.get(token) == account;
    }

    public static synchronized Account account(String token) throws AylaError {
        Account account = token == null ? null : sessions.get(token);
        if (account == null) {
            throw new AuthError("Not signed in", null);
        }
        return account;
    }

    public static synchronized EmptyResponse signOut(String token) {
        sessions.remove(token);
        return new EmptyResponse();
    }

    public static synchronized AylaUser profile(Account account) {
        AylaUser user = new AylaUser(account.profile);
        user.setPassword(null);
        return user;
    }

    public static synchronized AylaUser updateProfile(String token, AylaUser user) throws AylaError {
        Account account = account(token);
        account.profile.setFirstname(user.getFirstname());
        account.profile.setLastname(user.getLastname());
        return profile(account);
    }

    public static synchronized EmptyResponse updatePassword(String token, String current, String password)
            throws AylaError {
        Account account = account(token);
        if (account.password == null || !account.password.equals(current)) {
            throw new AuthError("The current password is wrong", null);
        }
        account.password = password;
        return new EmptyResponse();
    }

    // ---- registered devices

    public static synchronized void register(String token, String dsn, String setupToken) throws AylaError {
        Account account = account(token);
        Device device = devices.get(dsn);
        if (device == null || !device.connected || !device.setupToken.equals(setupToken)) {
            throw fail("No device " + dsn + " waiting for registration with this setup token");
        }
        if (device.owner != null && device.owner != account) {
            throw fail("Device " + dsn + " is registered to another account");
        }
        if (device.owner == null) {
            device.owner = account;
            device.values.clear();
            for (Map.Entry<String, JsonElement> e : device.spec.getAsJsonObject("properties").entrySet()) {
                JsonPrimitive value = e.getValue().getAsJsonPrimitive();
                device.values.put(e.getKey(), value.isNumber() ? value.getAsInt() : value.getAsString());
            }
        }
    }

    /** The device leaves the owner's account and goes back to setup mode; its shares stay, giving no access. */
    public static synchronized void unregister(String token, String dsn) throws AylaError {
        Device device = devices.get(dsn);
        if (device == null || device.owner != account(token)) {
            throw fail("Not the owner of device " + dsn);
        }
        device.owner = null;
        device.connected = false;
        device.setupToken = null;
        device.values.clear();
    }

    /** The devices the account owns, then those shared with it. */
    public static synchronized List<Device> devicesOf(String token) throws AylaError {
        Account account = account(token);
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.owner == account || access(account, device) != null) {
                list.add(device);
            }
        }
        return list;
    }

    public static synchronized boolean isOwner(String token, Device device) {
        return device.owner != null && device.owner == sessions.get(token);
    }

    public static synchronized Map<String, Object> values(String token, Device device) throws AylaError {
        if (!devicesOf(token).contains(device)) {
            throw fail("No access to device " + device.dsn);
        }
        return new HashMap<>(device.values);
    }

    public static synchronized void setDatapoint(String token, String dsn, String name, Object value)
            throws AylaError {
        Account account = account(token);
        Device device = devices.get(dsn);
        if (device == null || device.owner == null
                || (device.owner != account && !"write".equals(access(account, device)))) {
            throw fail("No write access to device " + dsn);
        }
        if (!device.values.containsKey(name)) {
            throw fail("Device " + dsn + " has no property " + name);
        }
        device.values.put(name, value);
    }

    // ---- shares

    private static String access(Account account, Device device) {
        for (Share share : shares) {
            if (share.to == account && share.dsn.equals(device.dsn) && share.owner == device.owner) {
                return share.access;
            }
        }
        return null;
    }

    public static synchronized Share createShare(String token, String dsn, String email, String access, String role,
                                                 String start, String end) throws AylaError {
        Account owner = account(token);
        Device device = devices.get(dsn);
        if (device == null || device.owner != owner) {
            throw fail("Not the owner of device " + dsn);
        }
        Account to = byEmail(email);
        if (to == owner) {
            throw fail("A device cannot be shared with its owner");
        }
        if (access(to, device) != null) {
            throw fail("Device " + dsn + " is already shared with " + email);
        }
        Share share = new Share(token(), dsn, owner, to, access, role, start, end);
        shares.add(share);
        return share;
    }

    public static synchronized List<Share> shares(String token, boolean owned) throws AylaError {
        Account account = account(token);
        List<Share> list = new ArrayList<>();
        for (Share share : shares) {
            if ((owned ? share.owner : share.to) == account) {
                list.add(share);
            }
        }
        return list;
    }

    public static synchronized void deleteShare(String token, String id) throws AylaError {
        Account account = account(token);
        if (!shares.removeIf(s -> s.id.equals(id) && (s.owner == account || s.to == account))) {
            throw fail("No share " + id);
        }
    }

    // ---- route of LocalServer: the cloud's sign-in with an identity (SSO) token

    static String tokenSignIn(LocalServer.Call call) throws LocalServer.Refusal {
        Identity.User user = Identity.user(call.str("token"));
        if (user == null) {
            throw new LocalServer.Refusal(401, "Unknown identity token");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", ssoSignIn(user.uuid, user.phone, user.firstname, user.lastname));
        return reply.toString();
    }
}
