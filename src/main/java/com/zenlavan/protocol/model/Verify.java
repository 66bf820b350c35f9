package com.zenlavan.protocol.model;

/**
 * Payload carried by VerifyRequest/VerifyResponse; nothing in the app builds or reads its fields yet.
 */
public class Verify {
}
