/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.error;

/** Sign-in refused; the detail is the reason shown to the user. */
public class AuthError extends AylaError {
    public AuthError(String detail, Throwable cause) {
        super(detail, cause);
    }

    public String getDetailMessage() {
        return getMessage();
    }
}
