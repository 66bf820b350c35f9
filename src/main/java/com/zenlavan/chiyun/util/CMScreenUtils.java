/*
 * Screen sizes from the system Resources, so these work in static initialisers before any
 * Context exists.
 */
package com.zenlavan.chiyun.util;

import android.content.res.Resources;

public class CMScreenUtils {

    private CMScreenUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
