package com.zenlavan.chiyun.net;

/**
 * Listener for errors of local messages.
 */
public interface LocalMessageErrorListener {

    /**
     * Called when an error occurs
     */
    void onError();
}
