package com.zenlavan.chiyun.beans;

/**
 * 设备列表缩小，显示当前设备
 */
public class ShouldShortDeviceListEvent {
}
