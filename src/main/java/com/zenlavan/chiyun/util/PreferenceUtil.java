/*
 * Reads and writes the app's default SharedPreferences. Absent keys read as null, 0 and false.
 */
package com.zenlavan.chiyun.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    private final SharedPreferences mPreferences;

    /**
     * Every instance opens the same default preferences file, so writes through one instance are
     * read by any other.
     */
    public PreferenceUtil(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String readString(String key) {
        return mPreferences.getString(key, null);
    }

    public void writeString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a failed disk
        // write is not reported.
        getEditor().putString(key, value).apply();
    }

    public long readLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void writeLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public boolean readBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    /**
     * Each call returns a new editor. To batch several puts, keep one editor and call apply or
     * commit once.
     */
    public SharedPreferences.Editor getEditor() {
        return mPreferences.edit();
    }
}
