/*
 * Base class for the onboarding screens. Each instance listens for a private exit broadcast from
 * onCreate until onDestroy, and finishes itself when that broadcast arrives. exitOnboarding()
 * sends the broadcast, closing every onboarding screen still alive. STEP_TOTAL is the step count
 * that subclasses put in their titles.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zenlavan.chiyun.nest.BaseActivity;

public class OnboardingActivity extends BaseActivity {

    private static final String TAG = "x.y.z.CheckWifiActivity";

    private static final String ACTION = "com.zenlavan.chiyun.nest.onboading.EXIT";

    /**
     * Finishes this screen whenever the exit action arrives, no matter which screen sent it,
     * including the sender itself.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Second argument to R.string.step in each subclass's title, next to that screen's own step
     * number (4, 5 or 6).
     */
    protected static final int STEP_TOTAL = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION);
        // Registered in onCreate and unregistered in onDestroy, so the receiver's lifetime matches
        // the activity's.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    protected void exitOnboarding () {
        Intent intent = new Intent(ACTION);
        sendBroadcast(intent);
    }
}
