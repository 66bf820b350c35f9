package com.zenlavan.chiyun.util;

import android.content.Context;
import android.text.TextUtils;

import com.aylanetworks.aylasdk.error.AylaError;

/**
 * Texts for SDK errors.
 */
public class ErrorUtils {

    /** The error's message, or the fallback string when it has none. */
    public static String getUserMessage(Context context, AylaError error, int fallbackRes) {
        String message = error == null ? null : error.getMessage();
        return TextUtils.isEmpty(message) ? context.getString(fallbackRes) : message;
    }
}
