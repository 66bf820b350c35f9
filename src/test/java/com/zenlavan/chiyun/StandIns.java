package com.zenlavan.chiyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.AirKissDeviceStandIn;
import standin.BleDeviceStandIn;
import standin.Cloud;
import standin.LocalServer;
import standin.SmartConfigDeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-ins of stubs/ on 127.0.0.1 and points the app's settings at them; also the
 * start's commands that change the world around the phone (devices on hand, radios).
 */
public final class StandIns {

    /**
     * Usage text for command(); each line names commands that command() handles.
     */
    public static final String HELP = "place <latitude> <longitude>: where the phone is (its location fix)\n"
            + "wifi on [<ssid>] | wifi [join] <ssid> (the phone joins this Wi-Fi, e.g. a device's hotspot) | bluetooth on|off | location on|off\n"
            + "smartconfig <model> (a device waiting for its Wi-Fi password by SmartConfig)"
            + " | online <model> (a device on the network, to bind by its ID)\n"
            + "device hotspot|ble|airkiss|qr <model>: a new device on hand; models: FH-100 FH-100T AC-200 AIO-300 LP-10";
    /**
     * The network name used when "wifi on" is given without a name.
     */
    public static final String HOME_WIFI = "home-wifi";
    /**
     * The only AirKiss device; a new one stops the previous one.
     */
    private static AirKissDeviceStandIn sAirKiss;

    /**
     * The local server's base URL; it stays null until the first start(), which is how start()
     * knows the server has already started.
     */
    private static String sBase;
    private static SmartConfigDeviceStandIn sSmartConfigDevice;
    /**
     * Counter behind newDsn; airKissDevice and qrDevice also use its current value in their
     * tokens.
     */
    private static int sDeviceCount;
    /**
     * Every byte printed since the first start(), kept for code().
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private StandIns() {
    }

    /** Starts the local server once per JVM and points every setting at this machine. */
    public static synchronized String start() throws IOException {
        // The output tee and the servers are set up only once; the settings below are applied on
        // every call.
        if (sBase == null) {
            PrintStream out = System.out;
            // Wraps System.out so each byte still reaches the console and is also appended to LOG
            // under its lock.
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (LOG) {
                        LOG.write(b);
                    }
                }

                @Override
                public void flush() {
                    out.flush();
                }
            }, true));
            sBase = LocalServer.start(0);
            sSmartConfigDevice = SmartConfigDeviceStandIn.start();
        }
        // These settings and the default location are set again on every call, so each caller
        // starts from them even after an earlier test moved the phone with place().
        System.setProperty("chiyun.smartconfig.port", String.valueOf(sSmartConfigDevice.smartConfigPort()));
        System.setProperty("chiyun.udp.port", String.valueOf(sSmartConfigDevice.udpPort()));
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
        // The address and the word "code" must be on the same printed line, since "." does not
        // match line breaks. \b stops "user1" from matching within "user12". The loop keeps the
        // last match, and null means no code was printed.
        Matcher m = Pattern.compile("to " + Pattern.quote(to) + "\\b.*code (\\w+)").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** The phone's last location fix, as the location providers report it (Robolectric's shadow). */
    public static void place(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The same fix is set for the GPS and network providers, so the app gets it whichever
        // provider it asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
    }

    /** The device stand-in that SmartConfig and the local UDP protocol reach. */
    public static SmartConfigDeviceStandIn smartConfigDevice() {
        return sSmartConfigDevice;
    }

    /** A DSN no other device has. */
    public static String newDsn() {
        // The counter fills the thousands and the clock's last three digits fill the rest, padded
        // to nine digits. For example, a count of 3 and a clock remainder of 457 give
        // AC000D000003457.
        return String.format(Locale.US, "AC000D%09d", ++sDeviceCount * 1000 + System.nanoTime() % 1000);
    }

    /**
     * Takes a command already split into words, with words[2] holding the rest of the line. It
     * returns true when the command was handled and false when it is unknown or incomplete; words
     * must hold at least one word.
     */
    public static boolean command(String[] words) {
        if (words[0].equals("place") && words.length == 3) {
            place(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            return true;
        }
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2].trim() : "";
        if (words[0].equals("wifi") && words.length > 1) {
            // "wifi on" joins HOME_WIFI, "wifi on X" and "wifi join X" join X, and "wifi X" joins
            // X.
            wifi(arg.equals("on") && rest.isEmpty() ? HOME_WIFI : arg.equals("on") || arg.equals("join") ? rest : arg);
            return true;
        } else if (words[0].equals("bluetooth")) {
            bluetooth(arg.equals("on"));
            return true;
        } else if (words[0].equals("location")) {
            location(arg.equals("on"));
            return true;
        } else if (words[0].equals("device") && !rest.isEmpty()) {
            String dsn = newDsn();
            String said = arg.equals("hotspot") ? "hotspot " + hotspotDevice(dsn, rest) + ", QR label 1:2|2:Zenlavan"
                    : arg.equals("ble") ? "Bluetooth " + bleDevice(dsn, rest)
                    : arg.equals("airkiss") ? "AirKiss, QR label " + airKissDevice(dsn, rest)
                    : arg.equals("qr") ? "online, QR label " + qrDevice(dsn, rest) : null;
            if (said == null) {
                return false;
            }
            System.out.println("[world] device " + rest + " " + dsn + " on hand: " + said);
            return true;
        }
        // Only smartconfig and online are left, and both need a model in words[1].
        if (words.length < 2 || !words[0].equals("smartconfig") && !words[0].equals("online")) {
            return false;
        }
        String dsn = newDsn();
        if (words[0].equals("smartconfig")) {
            sSmartConfigDevice.setUp(dsn, words[1]);
        } else {
            Cloud.addDevice(dsn, words[1], "usmart-" + dsn);
            Cloud.connectDevice(dsn, "tk" + dsn);
        }
        System.out.println("device " + dsn + " (" + words[1] + ") is on hand");
        return true;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's Wi-Fi is on and connected to this network (the home router or a device's hotspot). */
    public static void wifi(String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The BSSID is built from the four bytes of the SSID's hash code, so the same network name
        // always gives the same BSSID.
        int h = ssid.hashCode();
        shadowOf(info).setBSSID(String.format(Locale.US, "0a:00:%02x:%02x:%02x:%02x", h >>> 24, h >> 16 & 0xff, h >> 8 & 0xff, h & 0xff));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Both broadcasts are sent so receivers in the app see Wi-Fi enabled and the network
        // connected, rather than only finding the state when they next ask for it.
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    public static void bluetooth(boolean on) {
        if (on) {
            // Switches the default adapter, then broadcasts the new state for the app's receivers.
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            BluetoothAdapter.getDefaultAdapter().disable();
        }
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    public static void location(boolean on) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Turns location on or off as a whole and for GPS, then broadcasts that the providers
        // changed.
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /** A device in setup mode, its hotspot in the phone's Wi-Fi scan; returns the hotspot's name. */
    public static String hotspotDevice(String dsn, String model) {
        // The SSID uses the last 12 characters of the DSN; for AC000D000003457 this gives
        // usmart-00D000003457.
        String ssid = "usmart-" + dsn.substring(dsn.length() - 12);
        Cloud.addDevice(dsn, model, ssid);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        // New hotspots are added to the existing scan results, so several devices can appear in
        // one scan.
        if (wifi.getScanResults() != null) {
            results.addAll(wifi.getScanResults());
        }
        results.add(ShadowScanResult.newInstance(ssid, "0a:00:00:00:00:01", "[ESS]", -40, 2412));
        shadowOf(wifi).setScanResults(results);
        return ssid;
    }

    /** A device in setup mode advertising over Bluetooth LE; returns its name and address. */
    public static String bleDevice(String dsn, String model) {
        // The last 12 DSN characters, with a colon after each pair: 00D000003457 becomes
        // 00:D0:00:00:34:57, and the name ends in the last four characters, 3457.
        String mac = dsn.substring(dsn.length() - 12).replaceAll("(\\w\\w)(?=\\w)", "$1:");
        String name = "usmart-" + dsn.substring(dsn.length() - 4);
        // advertised type: 0 heating, 1 air conditioner, 2 all-in-one
        int type = model.startsWith("AC") ? 1 : model.startsWith("AIO") ? 2 : 0;
        BleDeviceStandIn.putOnHand(name, mac, type, dsn, "zenlavan", model);
        return name + " " + mac;
    }

    /** A device listening for AirKiss (only one at a time); returns the text of its QR label. */
    public static String airKissDevice(String dsn, String model) {
        // Only one AirKiss device runs at a time; the previous one is stopped first.
        if (sAirKiss != null) {
            sAirKiss.stop();
        }
        try {
            sAirKiss = AirKissDeviceStandIn.start(0, 10000, dsn, "ak" + sDeviceCount, "Zenlavan", model);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The app reads this port to reach the new device; start() does not reset this setting.
        System.setProperty("chiyun.airkiss.port", String.valueOf(sAirKiss.getPort()));
        return "1:1|2:Zenlavan";
    }

    /** A device already online with a setup token printed on its QR label; returns the label's text. */
    public static String qrDevice(String dsn, String model) {
        // The token given to the cloud is the same one written into the label's fourth field,
        // after the DSN in the third.
        Cloud.addDevice(dsn, model, "");
        Cloud.connectDevice(dsn, "qr" + sDeviceCount);
        return "1:0|2:Zenlavan|3:" + dsn + "|4:qr" + sDeviceCount;
    }
}
