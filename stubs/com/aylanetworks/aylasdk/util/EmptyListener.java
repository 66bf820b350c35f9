/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.util;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

/** Ignores both the result and the error. */
public class EmptyListener<T> implements Response.Listener<T>, ErrorListener {
    @Override
    public void onResponse(T response) {
    }

    @Override
    public void onErrorResponse(AylaError error) {
    }
}
