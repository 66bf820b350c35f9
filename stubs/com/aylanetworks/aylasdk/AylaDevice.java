/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Cloud;

/** One device in the signed-in account's list, over the cloud's record of it. */
public class AylaDevice {
    public enum ConnectionStatus { Online, Offline }

    public enum DataSource { CLOUD }

    public enum RegistrationType { APMode }

    public interface DeviceChangeListener {
        void deviceChanged(AylaDevice device, Change change);

        void deviceError(AylaDevice device, AylaError error);

        void deviceLanStateChanged(AylaDevice device, boolean lanEnabled, AylaError error);
    }

    private final Cloud.Device record;
    private final String accessToken;
    private final AylaDeviceManager manager;
    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();

    AylaDevice(Cloud.Device record, String accessToken, AylaDeviceManager manager) {
        this.record = record;
        this.accessToken = accessToken;
        this.manager = manager;
    }

    public String getDsn() {
        return record.dsn;
    }

    public String getProductName() {
        return record.spec("product_name");
    }

    public String getModel() {
        return record.model;
    }

    public String getSwVersion() {
        return record.firmware();
    }

    public ConnectionStatus getConnectionStatus() {
        return record.connected ? ConnectionStatus.Online : ConnectionStatus.Offline;
    }

    public boolean amOwner() {
        return Cloud.isOwner(accessToken, record);
    }

    public void addListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeviceChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyDeviceChanged(Change change, DataSource source) {
        Cloud.later(() -> {
            for (DeviceChangeListener listener : listeners) {
                listener.deviceChanged(this, change);
            }
        });
    }

    /** The property as the cloud holds it now, or null if the device has none of that name. */
    public AylaProperty getProperty(String name) {
        Object value = record.values.get(name);
        return value == null ? null : new AylaProperty(this, name, value);
    }

    public void fetchProperties(String[] names, Response.Listener<AylaProperty[]> listener, ErrorListener errorListener) {
        Cloud.async(() -> {
            List<AylaProperty> properties = new ArrayList<>();
            for (Map.Entry<String, Object> entry : Cloud.values(accessToken, record).entrySet()) {
                if (names == null || Arrays.asList(names).contains(entry.getKey())) {
                    properties.add(new AylaProperty(this, entry.getKey(), entry.getValue()));
                }
            }
            return properties.toArray(new AylaProperty[0]);
        }, listener, errorListener);
    }

    public void unregister(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        Cloud.async(() -> {
            Cloud.unregister(accessToken, record.dsn);
            manager.fetchDevices();
            return new AylaAPIRequest.EmptyResponse();
        }, listener, errorListener);
    }

    /** Builds the share; AylaSessionManager.createShare sends it. */
    public AylaShare shareWithEmail(String email, String accessLevel, String role, String start, String end) {
        return new AylaShare(null, record.dsn, email, accessLevel, role, start, end);
    }

    AylaDatapoint setDatapoint(String name, Object value) throws AylaError {
        Cloud.setDatapoint(accessToken, record.dsn, name, value);
        Change change = new PropertyChange<>(name);
        for (DeviceChangeListener listener : listeners) {
            listener.deviceChanged(this, change);
        }
        return new AylaDatapoint(value);
    }
}
