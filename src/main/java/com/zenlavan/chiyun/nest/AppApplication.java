/*
 * Process-wide application object. It initialises CMUtils and AppParameters at startup and makes
 * itself reachable through getInstance. It holds the login status and one reused toast. As the
 * activity-lifecycle listener for its own process, it keeps a list of live activities, starts
 * InternetAccessCheckerService when the first activity is created and stops it when the last one
 * is destroyed. finishAllActivity closes every activity in that list, which the logout flow relies
 * on.
 */
package com.zenlavan.chiyun.nest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.util.CMUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate after CMUtils.init, so getInstance returns null until then.
     */
    static AppApplication sAppApplication;
    private Toast mToast;
    /**
     * Activities between onActivityResumed and onActivityPaused; a set, so a repeated resume adds
     * no duplicate.
     */
    private Set<Activity> resumedActivitys = new HashSet<>();
    /**
     * Live activities with the newest first, because each is inserted at index 0; the contains
     * check keeps an activity from being added twice.
     */
    protected List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        CMUtils.init(this);
        sAppApplication = this;
        AppParameters.init(this);
        registerActivityLifecycleCallbacks(this);
    }


    public static AppApplication getInstance() {
        return sAppApplication;
    }

    public enum LOGIN_STATUS {
        STATUS_NONE,
        STATUS_EXIT,
        STATUS_KEEP,
        STATUS_KEEP_CLEAR,
    }

    /**
     * Starts as STATUS_NONE; the logout flow sets it to STATUS_KEEP_CLEAR.
     */
    private LOGIN_STATUS mLoginStaus = LOGIN_STATUS.STATUS_NONE;

    public void setLoginStaus(LOGIN_STATUS status) {
        this.mLoginStaus = status;
    }

    public LOGIN_STATUS getLoginStaus() {
        return mLoginStaus;
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the toast already showing instead of
     * adding another to the queue.
     */
    public void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Activity.finish does not destroy the activity at once, so entries leave mActivities only
     * later in onActivityDestroyed, not during this loop.
     */
    public void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The emptiness check comes before the add, so only the first activity of a run starts the
        // service.
        if (mActivities.isEmpty()) {
            startService(new Intent(this, InternetAccessCheckerService.class));
        }
        if (!mActivities.contains(activity)) {
            mActivities.add(0, activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumedActivitys.isEmpty()) {

        }
        resumedActivitys.add(activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivitys.remove(activity);
        if (resumedActivitys.isEmpty()) {
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Example: A and B are created (the service starts with A); destroying B leaves [A], and
        // destroying A empties the list and stops the service.
        mActivities.remove(activity);
        if (mActivities.isEmpty()) {
            stopService(new Intent(this, InternetAccessCheckerService.class));
        }
    }
}
