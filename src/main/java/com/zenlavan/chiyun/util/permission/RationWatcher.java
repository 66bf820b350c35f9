/*
 * Lets a listener answer an AndPermission rationale prompt: onRationConfirm resumes the paused
 * request through its executor, and onRationCancel ends it. The protected constructor limits
 * creation to this package and subclasses.
 */
package com.zenlavan.chiyun.util.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class RationWatcher {
    protected RequestExecutor executor;

    protected RationWatcher(Context context, @NonNull List<String> permissions, RequestExecutor executor) {
        this.executor = executor;
        this.context = context;
        this.data = permissions;
    }

    protected Context context;

    protected List<String> data;

    public void onRationConfirm() {
        executor.execute();
    }

    public void onRationCancel() {
        executor.cancel();
    }
}
