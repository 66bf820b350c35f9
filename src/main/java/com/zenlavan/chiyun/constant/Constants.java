/*
 * Shared constants: keys for the config type, SSID and Bluetooth MAC values, plus two prefixes
 * that, unlike the keys, are not final.
 */
package com.zenlavan.chiyun.constant;

/**
 * 常量类
 */
public class Constants {

    public static final String KEY_CONFIG_TYPE = "ConfigType";
    public static final String KEY_SSID = "SSID";
    public static final String KEY_BLUE_TOOTH_MAC = "BLUE_TOOTH_MAC";

    /**
     * 前缀
     */
    public static String PREFIX_USMART = "usmart";
    public static String PREFIX_AYLA = "ayla";
}
