/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** An AylaAPIRequest with a JSON body. */
public class AylaJsonRequest<T> extends AylaAPIRequest<T> {
    private final String jsonBody;

    public AylaJsonRequest(int method, String url, String jsonBody, Map<String, String> headers, Class<T> clazz,
                           AylaSessionManager sessionManager, Response.Listener<T> listener,
                           ErrorListener errorListener) {
        super(method, url, headers, clazz, sessionManager, listener, errorListener);
        this.jsonBody = jsonBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8);
    }
}
