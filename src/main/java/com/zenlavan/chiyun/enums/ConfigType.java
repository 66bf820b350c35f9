/*
 * Ways a device can be put onto the network.
 */
package com.zenlavan.chiyun.enums;

/**
 * 配网类型
 */
public enum ConfigType {
    HAND_AP, // 手动配网
    AUTO_AP, // 自动配网
    AIR_KISS, // Airkiss
    BLUE_TOOTH // 蓝牙配网
}
