/*
 * Reads theme attribute values from a Context's current theme. Each typed method asks the theme
 * for a one-element attribute array, reads index 0 with the caller's fallback, and recycles the
 * TypedArray in a finally block so it is returned even if reading throws. The shorter overloads
 * pass fixed fallbacks.
 */
package com.zenlavan.chiyun.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/**
 * xml资源 常用属性获取工具 例如color，drawble，string等
 *
 */
public class CMResourceUtils {

    private CMResourceUtils() {

        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    @ColorInt
    public static int resolveColor(Context c, @AttrRes int attr) {
        // A fallback of 0 yields a fully transparent color when the attribute is missing.
        return resolveColor(c, attr, 0);
    }


    @ColorInt
    public static int resolveColor(Context c, @AttrRes int attr, int fallback) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static String resolveString(Context c, @AttrRes int attr) {
        TypedValue tv = new TypedValue();
        // resolveRefs is true, so a reference to another resource is followed to its final value.
        // tv.string is read directly, so the result is null when the resolved value carries no
        // string.
        c.getTheme().resolveAttribute(attr, tv, true);
        return (String) tv.string;
    }


    public static int resolveResourceId(Context c, @AttrRes int attr, int fallback) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, fallback);
        } finally {
            a.recycle();
        }
    }


    public static int resolveInt(Context c, @AttrRes int attr, int fallback) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getInt(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static Drawable resolveDrawable(Context c, @AttrRes int attr) {
        return resolveDrawable(c, attr, null);
    }

    /**
     * With a null fallback the null check leaves d unchanged, so a missing drawable returns null.
     */
    private static Drawable resolveDrawable(Context c, @AttrRes int attr, Drawable fallback) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable d = a.getDrawable(0);

            if (d == null && fallback != null)
                d = fallback;

            return d;
        } finally {
            a.recycle();
        }
    }


    public static int resolveDimension(Context c, @AttrRes int attr) {
        // -1 marks a missing dimension; getDimensionPixelSize converts the stored value to whole
        // pixels.
        return resolveDimension(c, attr, -1);
    }

    public static int resolveDimension(Context c, @AttrRes int attr, int fallback) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /**
     * resolve boolean
     */
    public static boolean resolveBoolean(Context c, @AttrRes int attr, boolean fallback) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /**
     * resolve boolean
     */
    public static boolean resolveBoolean(Context c, @AttrRes int attr) {
        // A missing boolean attribute reads as false.
        return resolveBoolean(c, attr, false);
    }

    public static int resolveInteger(Context c, @AttrRes int attr, int fallback) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getInteger(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static int resolveInteger(Context c, @AttrRes int attr) {
        // A missing integer attribute reads as 0.
        return resolveInteger(c, attr, 0);
    }

}
