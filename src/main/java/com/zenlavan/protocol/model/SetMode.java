package com.zenlavan.protocol.model;

/**
 * Payload carried by SetModeRequest/SetModeResponse; nothing in the app builds or reads its fields yet.
 */
public class SetMode {
}
