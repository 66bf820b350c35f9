package com.zenlavan.chiyun.nest;

/**
 * Receives each local UDP reply: the sender's address and the JSON payload.
 */
public interface LocalMessageListener {

    void onMessageReceive(String from, String payload);
}
