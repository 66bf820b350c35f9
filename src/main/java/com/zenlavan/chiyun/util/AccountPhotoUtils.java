/*
 * The cropped photo of an account or a device lives in one file per key (account name or DSN)
 * in the app's files folder. generateTempCroppedImageUri names that file whether or not a photo
 * was saved yet; reading a key without a photo throws FileNotFoundException.
 */
package com.zenlavan.chiyun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AccountPhotoUtils {

    private AccountPhotoUtils() {
    }

    static File getCroppedImageFile(Context context, String key) {
        return new File(context.getFilesDir(), "cropped_" + key + ".png");
    }

    /**
     * @return null when there is no key, e.g. no account is active.
     */
    public static Uri generateTempCroppedImageUri(Context context, String key) {
        if (key == null) {
            return null;
        }
        return Uri.fromFile(getCroppedImageFile(context, key));
    }

    public static void deleteTempCroppedImageUri(Context context, String key) {
        getCroppedImageFile(context, key).delete();
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
