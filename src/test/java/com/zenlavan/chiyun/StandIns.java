package com.zenlavan.chiyun;

import standin.LocalServer;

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

    public static final String HELP = "place <latitude> <longitude>: where the phone is (its location fix)\n";

    private static String sBase;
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
        }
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

    public static boolean command(String[] words) {
        if (words[0].equals("place") && words.length == 3) {
            place(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            return true;
        }
        return false;
    }
}
