package com.zenlavan.protocol.model;

/**
 * Payload carried by AccountRequest/AccountResponse; nothing in the app builds or reads its fields yet.
 */
public class Account {
}
