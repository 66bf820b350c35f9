/*
 * Receives each CMPermissionHelper outcome with its request code; the rationale call passes a
 * RationWatcher that resumes or cancels the paused request.
 */
package com.zenlavan.chiyun.util.permission;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnRequestPermissionListener {
    void onRequestPermissionGranted(int requestCode, @NonNull List<String> data);

    void onRequestPermissionDenied(int requestCode, @NonNull List<String> data);

    void onRequestPermissionAlwaysDenied(int requestCode, @NonNull List<String> data);

    void onRequestPermissionRationale(int requestCode, RationWatcher watcher);
}
