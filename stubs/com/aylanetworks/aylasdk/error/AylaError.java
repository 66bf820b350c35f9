/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.error;

/** An SDK failure; callers read its message. */
public class AylaError extends Exception {
    public AylaError(String message, Throwable cause) {
        super(message, cause);
    }
}
