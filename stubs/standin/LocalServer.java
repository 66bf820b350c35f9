/*
 * Stand-in for the outside HTTP services the app calls: one JDK HttpServer on 127.0.0.1 with a route
 * table ("METHOD /path" -> Route, or "METHOD /path key" for a JSON body with that key). It serves the
 * identity (SSO) service (Identity), the cloud's token_sign_in.json (Cloud), the two weather APIs
 * (Weather), the message service's device binding (BindService) and firmware requests (MsgService)
 * and the lamp API (LampService). start(port) returns the base URL
 * http://127.0.0.1:PORT/ : point chiyun.idp.url at base + "api/v1/", chiyun.userservice.url,
 * chiyun.amap.url and chiyun.here.url at base, chiyun.msg.url at base + "api/v1/msg", chiyun.lamp.url at
 * base + "prod/".
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
    /** Answers one call with a JSON text, or refuses it with an HTTP status. */
    public interface Route {
        String handle(Call call) throws Refusal;
    }

    /** One request: its query parameters, JSON body (empty when none) and bearer token (or null). */
    public static class Call {
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        public final String bearer;

        Call(HttpExchange exchange) throws IOException {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        /** A text field of the body, or null. */
        public String str(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
        }
    }

    public static class Refusal extends Exception {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;

    static {
        route("POST", "/api/v1/user/login", Identity::login);
        route("POST", "/api/v1/sms/smsCode", Identity::smsCode);
        route("POST", "/api/v1/user", Identity::signUp);
        route("PUT", "/api/v1/user", Identity::update);
        route("POST", "/api/v1/user/signout", Identity::signOut);
        route("POST", "/api/v1/user/ayla_access_token", Identity::aylaAccessToken);
        route("POST", "/api/v1/user/password/oldpassword", Identity::changePassword);
        route("POST", "/api/v1/user/password/smsCode", Identity::resetPassword);
        route("POST", "/api/v1/token_sign_in.json", Cloud::tokenSignIn);
        route("GET", "/v3/geocode/regeo", Weather::regeo);
        route("GET", "/v3/weather/weatherInfo", Weather::weatherInfo);
        route("GET", "/weather/1.0/report.json", Weather::report);
        route("POST", "/api/v1/msg bind", BindService::bind);
        route("POST", "/api/v1/msg bindstate", BindService::bindState);
        route("POST", "/api/v1/msg ota", MsgService::handle);
        route("POST", "/api/v1/msg ota_notify", MsgService::handle);
        route("POST", "/api/v1/msg version", MsgService::handle);
        route("GET", "/prod/pairdevice", LampService::paired);
        route("POST", "/prod/pairdevice", LampService::pair);
        route("POST", "/prod/unpairdevice", LampService::unpair);
    }

    public static synchronized void route(String method, String path, Route route) {
        ROUTES.put(method + " " + path, route);
    }

    /** Starts the server on the port (0: any free one) and returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LocalServer::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        try {
            Call call = new Call(exchange);
            Route route;
            synchronized (LocalServer.class) {
                route = ROUTES.get(key);
                for (String name : call.body.keySet()) {
                    route = route != null ? route : ROUTES.get(key + " " + name);
                }
            }
            if (route == null) {
                throw new Refusal(404, "No route " + key);
            }
            reply = route.handle(call);
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = error(status, refusal.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error(status, String.valueOf(e));
        }
        System.out.println("[local server] " + key + " -> " + status);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("msg", message);
        return json.toString();
    }
}
