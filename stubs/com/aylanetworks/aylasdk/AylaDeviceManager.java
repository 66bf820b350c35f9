/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.setup.AylaRegistration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Cloud;

/**
 * The session's device list: the devices the account owns or received as a share. It reaches
 * Ready after the first fetch; later fetches report a ListChange when the list differs.
 */
public class AylaDeviceManager {
    public enum DeviceManagerState { Initializing, Ready }

    public interface DeviceManagerListener {
        void deviceManagerInitComplete(Map<String, AylaError> deviceErrors);

        void deviceManagerInitFailure(AylaError error, DeviceManagerState state);

        void deviceManagerError(AylaError error);

        default void deviceManagerStateChanged(DeviceManagerState oldState, DeviceManagerState newState) {
        }

        void deviceListChanged(ListChange change);
    }

    private final String accessToken;
    private final Map<String, AylaDevice> devices = new LinkedHashMap<>();
    private final List<DeviceManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final AylaRegistration registration = new AylaRegistration(this);
    private volatile DeviceManagerState state = DeviceManagerState.Initializing;

    AylaDeviceManager(String accessToken) {
        this.accessToken = accessToken;
        Cloud.later(() -> {
            try {
                sync();
            } catch (AylaError e) {
                for (DeviceManagerListener listener : listeners) {
                    listener.deviceManagerInitFailure(e, state);
                }
                return;
            }
            state = DeviceManagerState.Ready;
            for (DeviceManagerListener listener : listeners) {
                listener.deviceManagerStateChanged(DeviceManagerState.Initializing, state);
                listener.deviceManagerInitComplete(new HashMap<>());
            }
        });
    }

    public synchronized List<AylaDevice> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized AylaDevice deviceWithDSN(String dsn) {
        return devices.get(dsn);
    }

    public void fetchDevices() {
        Cloud.later(() -> {
            try {
                sync();
            } catch (AylaError e) {
                for (DeviceManagerListener listener : listeners) {
                    listener.deviceManagerError(e);
                }
            }
        });
    }

    public void addListener(DeviceManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeviceManagerListener listener) {
        listeners.remove(listener);
    }

    public DeviceManagerState getState() {
        return state;
    }

    public AylaRegistration getAylaRegistration() {
        return registration;
    }

    /** Registers the device to this account (for AylaRegistration) and returns it from the list. */
    public AylaDevice register(String dsn, String setupToken) throws AylaError {
        Cloud.register(accessToken, dsn, setupToken);
        sync();
        return deviceWithDSN(dsn);
    }

    /** Brings the list in line with the cloud; listeners hear of the difference once Ready. */
    private void sync() throws AylaError {
        List<AylaDevice> added = new ArrayList<>();
        Set<String> removed;
        synchronized (this) {
            removed = new HashSet<>(devices.keySet());
            for (Cloud.Device record : Cloud.devicesOf(accessToken)) {
                if (!removed.remove(record.dsn)) {
                    AylaDevice device = new AylaDevice(record, accessToken, this);
                    devices.put(record.dsn, device);
                    added.add(device);
                }
            }
            devices.keySet().removeAll(removed);
        }
        if (state == DeviceManagerState.Ready && (!added.isEmpty() || !removed.isEmpty())) {
            for (DeviceManagerListener listener : listeners) {
                listener.deviceListChanged(new ListChange(added, removed));
            }
        }
    }
}
