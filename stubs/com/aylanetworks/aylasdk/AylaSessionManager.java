/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest.EmptyResponse;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.List;

import standin.Cloud;

/** A signed-in session: profile, password, shares, and the session's device manager. */
public class AylaSessionManager {
    private final AylaAuthProvider authProvider;
    private volatile String accessToken;
    private final AylaDeviceManager deviceManager;

    public AylaSessionManager(AylaAuthProvider authProvider, AylaAuthorization authorization) throws AylaError {
        this.authProvider = authProvider;
        accessToken = authorization.getAccessToken();
        // Unlike the real SDK, which reaches the cloud service over HTTP, this stub looks up the
        // token's account in standin.Cloud, and its profile, password, share and sign-out calls
        // also run through standin.Cloud instead of the network.
        Cloud.account(accessToken);
        deviceManager = new AylaDeviceManager(accessToken);
    }

    /** The session token, or null once shut down. */
    public String getAccessToken() {
        return accessToken;
    }

    public AylaDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void sendUserServiceRequest(Request<?> request) {
        AylaNetworks.sharedInstance().send(request);
    }

    public void fetchUserProfile(Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        String token = accessToken;
        Cloud.async(() -> Cloud.profile(Cloud.account(token)), listener, errorListener);
    }

    public void updatePassword(String currentPassword, String newPassword, Response.Listener<EmptyResponse> listener,
                               ErrorListener errorListener) {
        String token = accessToken;
        Cloud.async(() -> Cloud.updatePassword(token, currentPassword, newPassword), listener, errorListener);
    }

    /** The session's auth provider updates the profile where the account lives. */
    public void updateUserProfile(AylaUser user, Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        authProvider.updateUserProfile(this, user, listener, errorListener);
    }

    public void shutDown(Response.Listener<EmptyResponse> listener, ErrorListener errorListener) {
        String token = accessToken;
        accessToken = null;
        Cloud.async(() -> Cloud.signOut(token), listener, errorListener);
    }

    public void fetchReceivedShares(Response.Listener<AylaShare[]> listener, ErrorListener errorListener) {
        fetchShares(false, listener, errorListener);
    }

    public void fetchOwnedShares(Response.Listener<AylaShare[]> listener, ErrorListener errorListener) {
        fetchShares(true, listener, errorListener);
    }

    public void deleteShare(String shareId, Response.Listener<EmptyResponse> listener, ErrorListener errorListener) {
        String token = accessToken;
        Cloud.async(() -> {
            Cloud.deleteShare(token, shareId);
            deviceManager.fetchDevices();
            return new EmptyResponse();
        }, listener, errorListener);
    }

    public void createShare(AylaShare share, String emailTemplateId, Response.Listener<AylaShare> listener,
                            ErrorListener errorListener) {
        String token = accessToken;
        Cloud.async(() -> share(Cloud.createShare(token, share.resourceId, share.userEmail, share.accessLevel,
                share.role, share.startDateAt, share.endDateAt)), listener, errorListener);
    }

    private void fetchShares(boolean owned, Response.Listener<AylaShare[]> listener, ErrorListener errorListener) {
        String token = accessToken;
        Cloud.async(() -> {
            List<Cloud.Share> shares = Cloud.shares(token, owned);
            AylaShare[] result = new AylaShare[shares.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = share(shares.get(i));
            }
            return result;
        }, listener, errorListener);
    }

    private static AylaShare share(Cloud.Share s) {
        return new AylaShare(s.id, s.dsn, s.to.profile.getEmail(), s.access, s.role, s.start, s.end);
    }
}
