package com.zenlavan.protocol.model;

/**
 * Payload carried by PrivRequest/PrivResponse; nothing in the app builds or reads its fields yet.
 */
public class Priv {
}
