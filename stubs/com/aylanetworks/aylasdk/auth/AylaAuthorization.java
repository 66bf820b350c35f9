/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.auth;

/** A cloud session token; also the JSON reply of token_sign_in.json. */
public class AylaAuthorization {
    private String access_token;

    public AylaAuthorization() {
    }

    public AylaAuthorization(String accessToken) {
        access_token = accessToken;
    }

    public String getAccessToken() {
        return access_token;
    }
}
