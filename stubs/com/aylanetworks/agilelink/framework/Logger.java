/* Stand-in for the cloud SDK's app framework (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.agilelink.framework;

import android.util.Log;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
