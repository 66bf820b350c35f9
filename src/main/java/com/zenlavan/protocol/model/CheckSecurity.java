package com.zenlavan.protocol.model;

/**
 * Payload carried by CheckSecurityRequest/CheckSecurityResponse; nothing in the app builds or reads its fields yet.
 */
public class CheckSecurity {
}
