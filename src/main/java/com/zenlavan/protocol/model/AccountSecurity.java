package com.zenlavan.protocol.model;

/**
 * Payload carried by AccountSecurityRequest/AccountSecurityResponse; nothing in the app builds or reads its fields yet.
 */
public class AccountSecurity {
}
