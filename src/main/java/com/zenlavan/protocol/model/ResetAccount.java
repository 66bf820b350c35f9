package com.zenlavan.protocol.model;

/**
 * Payload carried by ResetAccountRequest/ResetAccountResponse; nothing in the app builds or reads its fields yet.
 */
public class ResetAccount {
}
