/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** A Volley request the app builds; its JSON reply is read into clazz with Gson. */
public class AylaAPIRequest<T> extends Request<T> {
    /** Reply of a call that only succeeds or fails. */
    public static class EmptyResponse {
    }

    private final Map<String, String> headers;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public AylaAPIRequest(int method, String url, Map<String, String> headers, Class<T> clazz,
                          AylaSessionManager sessionManager, Response.Listener<T> listener,
                          ErrorListener errorListener) {
        super(method, url, error -> errorListener.onErrorResponse(toAylaError(error)));
        this.headers = headers;
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : Collections.emptyMap();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = new String(response.data, StandardCharsets.UTF_8);
        try {
            T result = new Gson().fromJson(json.isEmpty() ? "{}" : json, clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /** HTTP 401/403 become an AuthError whose detail is the server's "msg". */
    private static AylaError toAylaError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            return new AylaError(String.valueOf(error), error);
        }
        String msg = new String(response.data, StandardCharsets.UTF_8);
        try {
            msg = JsonParser.parseString(msg).getAsJsonObject().get("msg").getAsString();
        } catch (RuntimeException e) {
            // not a JSON reply with a message: keep the text
        }
        if (response.statusCode == 401 || response.statusCode == 403) {
            return new AuthError(msg, error);
        }
        return new AylaError("HTTP " + response.statusCode + ": " + msg, error);
    }
}
