/*
 * Holds the Application so code without a Context (enum initialisers, static helpers) can reach
 * resources. init must run in Application.onCreate before any such use.
 */
package com.zenlavan.chiyun.util;

import android.app.Application;

public class CMUtils {

    private static Application sApp;

    private CMUtils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
