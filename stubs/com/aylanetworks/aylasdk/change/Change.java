/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.change;

/** What changed on a device or in a device list. */
public class Change {
    public enum ChangeType { Field, Property, List }

    private final ChangeType type;

    public Change(ChangeType type) {
        this.type = type;
    }

    public ChangeType getType() {
        return type;
    }
}
