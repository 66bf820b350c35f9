package com.zenlavan.protocol.model;

/**
 * Payload carried by PasswordRequest/PasswordResponse; nothing in the app builds or reads its fields yet.
 */
public class Password {
}
