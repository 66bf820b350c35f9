/*
 * Base application that keeps a list of live activities, newest first, through lifecycle callbacks
 * and runs the subclass cleanupApp once that list has stayed empty for a delay. Startup sets the
 * static instance, initialises utilities, installs the crash handler and logging, then compares
 * the current process name with the package name. The main process gets onMyCreate, any other
 * process gets onRemoteProcessCreate. Subclasses must supply cleanupApp and debugAble.
 */
package com.zenlavan.chiyun.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.annimon.stream.Stream;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMUtils;
import com.zenlavan.chiyun.util.CMUuidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Application Base Class
 */
public abstract class CMApplication extends Application {
    protected final String TAG = getClass().getSimpleName();
    protected List<Activity> mActivities = new ArrayList<>();
    protected Handler mHandler = new Handler();
    /**
     * Value in milliseconds, 10000 by default, so 10 seconds. It is read only when the cleanup is
     * posted, so a new value set through setCleanupDelay applies from the next empty stack on.
     */
    private long mCleanupDelay = 10000; // In case the stack is empty, we postpone the cleanup by this delay
    private static CMApplication sInstance;
    /**
     * One shared Runnable, so removeCallbacks can cancel exactly the task that postDelayed
     * scheduled.
     */
    private Runnable mStopRunnable = this::cleanupApp;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized CMApplication getInstance() {
        return sInstance;
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 开启 MultiDex 支持
        MultiDex.install(this);
        onMyAttachBaseContext(base);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        sInstance = this;
        CMUtils.init(this);
        // 只负责 监听 activity 的生命周期，并 缓存 & 销毁 mActivities
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        // 崩溃时关闭所有 Activity
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));
        initLog();
        // If the name cannot be resolved, only an error is logged and neither creation hook runs.
        String processName = getAppProcessName();
        if (processName == null) {
            CMLog.e(TAG, "ProcessName is null...");
        } else if (getPackageName().equals(processName)) {
            onMyCreate();
        } else {
            onRemoteProcessCreate(processName);
        }
    }

    protected void onMyAttachBaseContext(Context base) {
    }

    protected void onMyCreate() {
    }

    protected void onRemoteProcessCreate(String processName) {
    }

    public void finishAllActivity() {
        // finish only requests destruction, so entries leave mActivities later, when
        // onActivityDestroyed fires for each one.
        Stream.of(mActivities).forEach(Activity::finish);
    }

    public List<Activity> getActivities() {
        // Returns the live list itself, so callers see later changes, and any edits they make
        // affect tracking.
        return mActivities;
    }

    public String getUUID() {
        return CMUuidUtils.getUuid();
    }

    protected void setCleanupDelay(long delay) {
        mCleanupDelay = delay;
    }

    private void initLog() {
        // Logging is on only when debugAble returns true, and log files are never written.
        CMLog.init("");
        CMLog.enableLog(debugAble());
        CMLog.enableWriteLogFile(false);
    }

    private String getAppProcessName() {
        ActivityManager manager =
                (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList =
                manager.getRunningAppProcesses();
        // A null process list makes onCreate treat the name as unknown.
        if (processInfoList == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            // Matches this process by its pid, skipping entries without a name.
            if (processInfo.pid == pid && processInfo.processName != null) {
                return processInfo.processName;
            }
        }
        return null;
    }

    protected abstract void cleanupApp();

    /**
     * 应用是否是 Debug 模式
     *
     * @return true 表示 Debug 模式
     */
    protected abstract boolean debugAble();


    /**
     * 生命周期的监听回调
     */
    private class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            // An activity created while the stack is empty cancels a pending cleanup. For example,
            // with the 10 s delay, the last activity is destroyed at 0 s and a new one is created
            // at 3 s, so cleanupApp never runs.
            if (mActivities.isEmpty()) mHandler.removeCallbacks(mStopRunnable);
            if (!mActivities.contains(activity)) {
                // Inserted at index 0 to keep the newest first, and the contains check stops a
                // duplicate entry.
                mActivities.add(0, activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
            // Schedules cleanupApp once the last tracked activity is gone.
            if (mActivities.isEmpty()) mHandler.postDelayed(mStopRunnable, mCleanupDelay);
        }
    }
}
