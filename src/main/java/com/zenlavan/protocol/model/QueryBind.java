package com.zenlavan.protocol.model;

/**
 * Payload carried by QueryBindRequest/QueryBindResponse; nothing in the app builds or reads its fields yet.
 */
public class QueryBind {
}
