package com.zenlavan.protocol.model;

/**
 * Payload carried by DiscoverRequest/DiscoverResponse; nothing in the app builds or reads its fields yet.
 */
public class Discover {
}
