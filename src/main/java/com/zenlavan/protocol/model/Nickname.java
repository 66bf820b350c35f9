package com.zenlavan.protocol.model;

/**
 * Payload carried by NicknameRequest/NicknameResponse; nothing in the app builds or reads its fields yet.
 */
public class Nickname {
}
