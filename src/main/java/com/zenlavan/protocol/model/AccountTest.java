package com.zenlavan.protocol.model;

/**
 * Payload carried by AccountTestRequest/AccountTestResponse; nothing in the app builds or reads its fields yet.
 */
public class AccountTest {
}
