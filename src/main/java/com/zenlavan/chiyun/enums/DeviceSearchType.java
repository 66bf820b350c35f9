/*
 * How a device found by the search was seen: as a Wi-Fi hotspot or over Bluetooth.
 */
package com.zenlavan.chiyun.enums;

public enum DeviceSearchType {
    WiFi,
    BlueTooth
}
