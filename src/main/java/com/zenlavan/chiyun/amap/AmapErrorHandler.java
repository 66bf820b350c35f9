package com.zenlavan.chiyun.amap;

import android.text.TextUtils;

import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.chiyun.util.CMToast;

/**
 * Toasts for failed account calls.
 */
public class AmapErrorHandler {

    /** Shows the server's reason for a refused sign-in or password, else the given message. */
    public static void toastAccountError(AylaError error, String defaultMessage) {
        String message = error instanceof AuthError ? ((AuthError) error).getDetailMessage() : null;
        CMToast.toast(AppApplication.getInstance(), TextUtils.isEmpty(message) ? defaultMessage : message);
    }
}
