/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.auth;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;

import standin.Cloud;

/** Signs in to the cloud for AMAPCore.startSession; the defaults serve cloud e-mail accounts. */
public interface AylaAuthProvider {
    interface AuthProviderListener {
        void didAuthenticate(AylaAuthorization authorization, boolean isOfflineUse);

        void didFailAuthentication(AylaError error);
    }

    void authenticate(AuthProviderListener listener);

    default void authenticate(AuthProviderListener listener, String sessionName) {
        authenticate(listener);
    }

    default AylaAPIRequest updateUserProfile(AylaSessionManager sessionManager, AylaUser user,
                                             Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        Cloud.async(() -> Cloud.updateProfile(sessionManager.getAccessToken(), user), listener, errorListener);
        return null;
    }

    default AylaAPIRequest deleteUser(AylaSessionManager sessionManager,
                                      Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                      ErrorListener errorListener) {
        // Always fails with "Not supported" and deletes nothing, where the SDK asks the cloud to
        // delete the account.
        Cloud.later(() -> errorListener.onErrorResponse(new PreconditionError("Not supported")));
        return null;
    }

    default AylaAPIRequest signout(AylaSessionManager sessionManager,
                                   Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                   ErrorListener errorListener) {
        // Answers success without contacting the cloud, where the SDK sends a sign-out request.
        Cloud.later(() -> listener.onResponse(new AylaAPIRequest.EmptyResponse()));
        return null;
    }
}
