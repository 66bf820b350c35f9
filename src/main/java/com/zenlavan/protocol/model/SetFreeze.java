package com.zenlavan.protocol.model;

/**
 * Payload carried by SetFreezeRequest/SetFreezeResponse; nothing in the app builds or reads its fields yet.
 */
public class SetFreeze {
}
