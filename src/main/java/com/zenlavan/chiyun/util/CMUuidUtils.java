/*
 * One random UUID per installation, made on first use and kept in the default preferences.
 */
package com.zenlavan.chiyun.util;

import java.util.UUID;

public class CMUuidUtils {

    private static final String KEY_UUID = "app_uuid";

    private CMUuidUtils() {
    }

    public static synchronized String getUuid() {
        PreferenceUtil preferenceUtil = new PreferenceUtil(CMUtils.getApp());
        String uuid = preferenceUtil.readString(KEY_UUID);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferenceUtil.writeString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
