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

    public static final String HELP = "";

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

    public static boolean command(String[] words) {
        return false;
    }
}
