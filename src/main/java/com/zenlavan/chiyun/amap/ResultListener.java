/*
 * Callback reporting only whether an asynchronous device operation succeeded.
 */
package com.zenlavan.chiyun.amap;

/**
 * 结果监听
 */
public interface ResultListener {
    void onResult(boolean success);
}
