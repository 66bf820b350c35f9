package com.zenlavan.protocol.model;

/**
 * Payload carried by OnlineRequest/OnlineResponse; nothing in the app builds or reads its fields yet.
 */
public class Online {
}
