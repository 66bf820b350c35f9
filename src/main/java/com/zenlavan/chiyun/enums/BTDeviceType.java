/*
 * Bluetooth device kinds, each pairing a numeric type code with a localized display name, with a
 * lookup from code to name.
 */
package com.zenlavan.chiyun.enums;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.util.CMUtils;

/**
 * 蓝牙设备类型
 */
public enum  BTDeviceType {
    /**
     * Names are read from string resources only once, when the enum is first initialized, so
     * CMUtils.getApp() must succeed at that moment.
     */
    HEATING(0, CMUtils.getApp().getString(R.string.blue_tooth_type_heating)),
    AIR_CONDITIONER(1, CMUtils.getApp().getString(R.string.blue_tooth_type_air_conditioner)),
    INTEGRATED_MACHINE(2, CMUtils.getApp().getString(R.string.blue_tooth_type_integrated_machine));

    private int deviceType;
    private String deviceName;

    private BTDeviceType(int deviceType, String deviceName) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
    }

    public static String getDeviceNameByDeviceType(int type){
        for (BTDeviceType deviceType: BTDeviceType.values()){
            if (deviceType.deviceType == type){
                return deviceType.deviceName;
            }
        }
        // A code with no matching constant, such as 3, yields an empty string rather than null.
        return "";
    }
}
