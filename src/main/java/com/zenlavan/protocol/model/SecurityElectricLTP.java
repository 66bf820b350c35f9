package com.zenlavan.protocol.model;

/**
 * Payload carried by SecurityElectricLTPRequest/SecurityElectricLTPResponse; nothing in the app builds or reads its fields yet.
 */
public class SecurityElectricLTP {
}
