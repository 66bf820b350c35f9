/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import standin.Cloud;

/** Signs in again with the last authorization, kept in SharedPreferences. */
public class CachedAuthProvider implements AylaAuthProvider {
    private static final String PREFS = "ayla_cached_auth";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final AylaAuthorization authorization;

    private CachedAuthProvider(AylaAuthorization authorization) {
        this.authorization = authorization;
    }

    public static void cacheAuthorization(Context context, AylaAuthorization authorization) {
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, authorization.getAccessToken()).apply();
    }

    /** Null when nothing is cached. */
    public static CachedAuthProvider getCachedProvider(Context context) {
        String token = prefs(context).getString(KEY_ACCESS_TOKEN, null);
        return token == null ? null : new CachedAuthProvider(new AylaAuthorization(token));
    }

    @Override
    public void authenticate(AuthProviderListener listener) {
        Cloud.async(() -> {
            Cloud.account(authorization.getAccessToken());
            return authorization;
        }, auth -> listener.didAuthenticate(auth, false), listener::didFailAuthentication);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
