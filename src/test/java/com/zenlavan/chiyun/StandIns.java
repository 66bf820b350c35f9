package com.zenlavan.chiyun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Cloud;
import standin.LocalServer;
import standin.SmartConfigDeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-ins of stubs/ on 127.0.0.1 and points the app's settings at them; also the
 * start's commands that change the world around the phone (devices on hand, radios).
 */
public final class StandIns {

    public static final String HELP = "place <latitude> <longitude>: where the phone is (its location fix)\n"
            + "wifi <ssid> (the phone joins this Wi-Fi) | smartconfig <model> (a device waiting for its Wi-Fi password by SmartConfig)"
            + " | online <model> (a device on the network, to bind by its ID); models: FH-100 FH-100T AC-200 AIO-300 LP-10";

    private static String sBase;
    private static SmartConfigDeviceStandIn sDevice;
    private static int sDevices;
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private StandIns() {
    }

    /** Starts the local server once per JVM and points every setting at this machine. */
    public static synchronized String start() throws IOException {
        if (sBase == null) {
            PrintStream out = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (LOG) {
                        LOG.write(b);
                    }
                }
            }, true));
            sBase = LocalServer.start(0);
            sDevice = SmartConfigDeviceStandIn.start();
        }
        System.setProperty("chiyun.smartconfig.port", String.valueOf(sDevice.smartConfigPort()));
        System.setProperty("chiyun.udp.port", String.valueOf(sDevice.udpPort()));
        System.setProperty("chiyun.idp.url", sBase + "api/v1/");
        System.setProperty("chiyun.userservice.url", sBase);
        System.setProperty("chiyun.msg.url", sBase + "api/v1/msg");
        System.setProperty("chiyun.lamp.url", sBase + "prod/");
        System.setProperty("chiyun.amap.url", sBase);
        System.setProperty("chiyun.here.url", sBase);
        System.setProperty("chiyun.broadcast.ip", "127.0.0.1");
        System.setProperty("chiyun.multicast.ip", "127.0.0.1");
        System.setProperty("chiyun.check.host", "localhost");
        place(31.2304, 121.4737);
        return sBase;
    }

    /** The last code the stand-ins printed for this e-mail address or phone number. */
    public static String code(String to) {
        String log;
        synchronized (LOG) {
            log = new String(LOG.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("to " + Pattern.quote(to) + "\\b.*code (\\w+)").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** The phone's last location fix, as the location providers report it (Robolectric's shadow). */
    public static void place(double latitude, double longitude) {
        android.location.LocationManager manager = (android.location.LocationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            org.robolectric.Shadows.shadowOf(manager).setLastKnownLocation(provider, fix);
        }
    }

    /** The device stand-in that SmartConfig and the local UDP protocol reach. */
    public static SmartConfigDeviceStandIn smartConfigDevice() {
        return sDevice;
    }

    /** A DSN no other device has. */
    public static String newDsn() {
        return String.format(java.util.Locale.US, "AC000S%09d", ++sDevices * 1000 + System.nanoTime() % 1000);
    }

    /** The phone is connected to the Wi-Fi network ssid. */
    public static void wifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        connectivity.setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(wifi);
        shadowOf(manager).setDhcpInfo(new DhcpInfo());
    }

    public static boolean command(String[] words) {
        if (words[0].equals("place") && words.length == 3) {
            place(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            return true;
        }
        if (words.length > 1 && words[0].equals("wifi")) {
            wifi(words[1]);
            return true;
        }
        if (words.length < 2 || !words[0].equals("smartconfig") && !words[0].equals("online")) {
            return false;
        }
        String dsn = newDsn();
        if (words[0].equals("smartconfig")) {
            sDevice.setUp(dsn, words[1]);
        } else {
            Cloud.addDevice(dsn, words[1], "usmart-" + dsn);
            Cloud.connectDevice(dsn, "tk" + dsn);
        }
        System.out.println("device " + dsn + " (" + words[1] + ") is on hand");
        return true;
    }
}
