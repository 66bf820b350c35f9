/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.change;

/** A property of a device took a new value. */
public class PropertyChange<T> extends Change {
    private final String propertyName;

    public PropertyChange(String propertyName) {
        super(ChangeType.Property);
        this.propertyName = propertyName;
    }

    @Override
    public String toString() {
        return "PropertyChange " + propertyName;
    }
}
