/*
 * Short toasts through one reused Toast, so a new message replaces the one on screen.
 */
package com.zenlavan.chiyun.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class CMToast {

    private static Toast sToast;

    private CMToast() {
    }

    public static void toast(Context context, @StringRes int resId) {
        toast(context, context.getString(resId));
    }

    public static void toast(Context context, CharSequence text) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(text);
        }
        sToast.show();
    }
}
