package com.zenlavan.protocol.model;

/**
 * Payload carried by SetTemperatureRequest/SetTemperatureResponse; nothing in the app builds or reads its fields yet.
 */
public class SetTemperature {
}
