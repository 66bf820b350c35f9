/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.auth;

import standin.Cloud;

/** Signs in with the e-mail and password of a confirmed cloud account. */
public class UsernameAuthProvider implements AylaAuthProvider {
    private final String email;
    private final String password;

    public UsernameAuthProvider(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public void authenticate(AuthProviderListener listener) {
        Cloud.async(() -> new AylaAuthorization(Cloud.signIn(email, password)),
                authorization -> listener.didAuthenticate(authorization, false), listener::didFailAuthentication);
    }
}
