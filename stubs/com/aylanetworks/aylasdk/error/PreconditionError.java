/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.error;

public class PreconditionError extends AylaError {
    public PreconditionError(String message) {
        super(message, null);
    }
}
