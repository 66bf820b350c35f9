/*
 * Memory cache of the devices' cropped photos (AccountPhotoUtils' files), keyed by DSN and size.
 * remove drops every size of one device after its photo changed; destroy drops the whole cache.
 */
package com.zenlavan.chiyun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

public class DeviceBitmapCache {

    private static DeviceBitmapCache sInstance;

    private final Context mContext;
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private DeviceBitmapCache(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DeviceBitmapCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceBitmapCache(context);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.mCache.evictAll();
            sInstance = null;
        }
    }

    /**
     * @return the device's photo scaled to width x height, or null when it has none.
     */
    public Bitmap get(String dsn, int width, int height) {
        String key = dsn + "@" + width + "x" + height;
        Bitmap bitmap = mCache.get(key);
        if (bitmap == null) {
            File file = AccountPhotoUtils.getCroppedImageFile(mContext, dsn);
            Bitmap decoded = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (decoded == null) {
                return null;
            }
            bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    public void remove(String dsn) {
        for (String key : mCache.snapshot().keySet()) {
            if (key.startsWith(dsn + "@")) {
                mCache.remove(key);
            }
        }
    }
}
