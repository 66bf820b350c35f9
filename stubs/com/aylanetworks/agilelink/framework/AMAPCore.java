/* Stand-in for the cloud SDK's app framework (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.agilelink.framework;

import android.content.Context;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import standin.Cloud;

/** The app's session holder: started once with the app's session parameters (after AylaNetworks). */
public class AMAPCore {
    public static class SessionParameters {
        public ViewModelProvider viewModelProvider;
        public String registrationEmailSubject;
        public String registrationEmailTemplateId;
        public String registrationEmailBodyHTML;
        public String resetPasswordEmailSubject;
        public String resetPasswordEmailTemplateId;
        public String resetPasswordEmailBodyHTML;
    }

    private static AMAPCore sInstance;

    private final SessionParameters parameters;
    private AylaSessionManager sessionManager;
    private AylaUser currentUser;

    private AMAPCore(SessionParameters parameters) {
        this.parameters = parameters;
    }

    public static void initialize(SessionParameters parameters) {
        sInstance = new AMAPCore(parameters);
    }

    /** Null until initialize. */
    public static AMAPCore sharedInstance() {
        return sInstance;
    }

    public Context getContext() {
        return AylaNetworks.sharedInstance().getContext();
    }

    public SessionParameters getSessionParameters() {
        return parameters;
    }

    /** Null when no session is open. */
    public AylaSessionManager getSessionManager() {
        return sessionManager != null && sessionManager.getAccessToken() != null ? sessionManager : null;
    }

    public AylaDeviceManager getDeviceManager() {
        AylaSessionManager manager = getSessionManager();
        return manager == null ? null : manager.getDeviceManager();
    }

    public AylaUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(AylaUser user) {
        currentUser = user;
    }

    /** Signs in through the provider and opens a session with its authorization. */
    public void startSession(AylaAuthProvider authProvider, Response.Listener<AylaAuthorization> listener,
                             ErrorListener errorListener) {
        authProvider.authenticate(new AylaAuthProvider.AuthProviderListener() {
            @Override
            public void didAuthenticate(AylaAuthorization authorization, boolean isOfflineUse) {
                Cloud.async(() -> {
                    sessionManager = new AylaSessionManager(authProvider, authorization);
                    currentUser = null;
                    return authorization;
                }, listener, errorListener);
            }

            @Override
            public void didFailAuthentication(AylaError error) {
                Cloud.later(() -> errorListener.onErrorResponse(error));
            }
        });
    }
}
