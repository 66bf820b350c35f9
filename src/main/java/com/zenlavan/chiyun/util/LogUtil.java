/*
 * One-argument logging through CMLog under a fixed tag.
 */
package com.zenlavan.chiyun.util;

public class LogUtil {

    private static final String TAG = "Chiyun";

    private LogUtil() {
    }

    public static void d(String msg) {
        CMLog.d(TAG, msg);
    }

    public static void e(String msg) {
        CMLog.e(TAG, msg);
    }
}
