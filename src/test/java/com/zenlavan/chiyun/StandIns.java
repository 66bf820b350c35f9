package com.zenlavan.chiyun;

import standin.LocalServer;

import java.io.IOException;

/**
 * Starts the stand-ins of stubs/ on 127.0.0.1 and points the app's settings at them; also the
 * start's commands that change the world around the phone (devices on hand, radios).
 */
public final class StandIns {

    public static final String HELP = "";

    private static String sBase;

    private StandIns() {
    }

    /** Starts the local server once per JVM and points every setting at this machine. */
    public static synchronized String start() throws IOException {
        if (sBase == null) {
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

    public static boolean command(String[] words) {
        return false;
    }
}
