package com.zenlavan.protocol.model;

/**
 * Payload carried by SetActiveRequest/SetActiveResponse; nothing in the app builds or reads its fields yet.
 */
public class SetActive {
}
