/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.change;

import com.aylanetworks.aylasdk.AylaDevice;

import java.util.List;
import java.util.Set;

/** Devices added to and DSNs removed from the device list. */
public class ListChange extends Change {
    private final List<AylaDevice> added;
    private final Set<String> removed;

    public ListChange(List<AylaDevice> added, Set<String> removed) {
        super(ChangeType.List);
        this.added = added;
        this.removed = removed;
    }

    public List<AylaDevice> getAddedItems() {
        return added;
    }

    public Set<String> getRemovedIdentifiers() {
        return removed;
    }
}
