/*
 * Bitmap helpers for the account icon: wrap as a Drawable, scale, and crop to a circle.
 */
package com.zenlavan.chiyun.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CMImageUtils {

    private CMImageUtils() {
    }

    /**
     * Takes the Resources from the Application held by CMUtils, so CMUtils.init must have run
     * first.
     */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(CMUtils.getApp().getResources(), bitmap);
    }

    /**
     * The filter flag gives bilinear filtering. The aspect ratio is not kept unless width and
     * height match the source's proportions.
     */
    public static Bitmap scale(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * The largest centred circle of the bitmap, transparent outside.
     */
    public static Bitmap toRound(Bitmap src) {
        // An opaque disc is drawn first, then the source with SRC_IN, which keeps source pixels
        // only where the disc is. The offsets centre the source: a 200x100 bitmap gives size 100
        // and is drawn at x -50, y 0.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        return out;
    }
}
