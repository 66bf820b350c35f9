package com.zenlavan.protocol.model;

/**
 * Payload carried by UnbindRequest/UnbindResponse; nothing in the app builds or reads its fields yet.
 */
public class Unbind {
}
