/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.setup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest.EmptyResponse;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Cloud;

/**
 * Wi-Fi setup over a device's hotspot: join the hotspot of a device on hand, hand it the Wi-Fi
 * credentials and a setup token (it then joins the cloud with that token), and confirm it did.
 */
public class AylaSetup {
    public interface DeviceWifiStateChangeListener {
        void wifiStateChanged(String state);
    }

    private final List<DeviceWifiStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;
    private Cloud.Device device;

    public AylaSetup(Context context, AylaSessionManager sessionManager) throws AylaError {
        if (context == null || sessionManager == null) {
            throw new PreconditionError("No context or no session");
        }
        this.context = context.getApplicationContext();
    }

    public void addListener(DeviceWifiStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeviceWifiStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void connectToNewDevice(String ssid, int timeoutSeconds, Response.Listener<AylaSetupDevice> listener,
                                   ErrorListener errorListener) {
        // Only looks for the SSID in the scan results and never joins the hotspot, where the SDK
        // connects the phone to it; timeoutSeconds is ignored.
        Cloud.async(() -> {
            // The phone sees the hotspot in its Wi-Fi scan results
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifi.getScanResults();
            for (int i = 0; results != null && i < results.size(); i++) {
                if (results.get(i).SSID.equals(ssid)) {
                    return new AylaSetupDevice(device = Cloud.hotspot(ssid));
                }
            }
            throw new PreconditionError("No Wi-Fi hotspot " + ssid + " in reach");
        }, listener, errorListener);
    }

    public void connectDeviceToService(String ssid, String password, String setupToken, String region,
                                       Double latitude, Double longitude, int timeoutSeconds,
                                       Response.Listener<AylaWifiStatus> listener, ErrorListener errorListener) {
        Cloud.async(() -> {
            if (device == null) {
                throw new PreconditionError("Not connected to a device");
            }
            // Region, latitude, longitude, timeoutSeconds and the Wi-Fi password are ignored here;
            // only the DSN and setup token reach the cloud.
            Cloud.connectDevice(device.dsn, setupToken);
            for (DeviceWifiStateChangeListener l : listeners) {
                l.wifiStateChanged("connected");
            }
            return new AylaWifiStatus();
        }, listener, errorListener);
    }

    public void reconnectToOriginalNetwork(int timeoutSeconds, Response.Listener<EmptyResponse> listener,
                                           ErrorListener errorListener) {
        // Rejoins no network here; it only forgets the device, as exitSetup does, where the SDK
        // reconnects the phone to its earlier Wi-Fi.
        exitSetup(listener, errorListener);
    }

    public void confirmDeviceConnected(int timeoutSeconds, String dsn, String setupToken,
                                       Response.Listener<AylaSetupDevice> listener, ErrorListener errorListener) {
        Cloud.async(() -> new AylaSetupDevice(Cloud.connected(dsn, setupToken)), listener, errorListener);
    }

    public void exitSetup(Response.Listener<EmptyResponse> listener, ErrorListener errorListener) {
        Cloud.async(() -> {
            device = null;
            return new EmptyResponse();
        }, listener, errorListener);
    }
}
