/*
 * Common base activity that records the most recently resumed activity in a static field, tracks
 * whether this instance is paused, keeps itself as mContext and can open PrivacyActivity.
 */
package com.zenlavan.chiyun.nest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onResume and not cleared anywhere in this class, so it still refers to the last
     * resumed activity after that activity pauses or finishes.
     */
    private static Activity sCurrentActivity = null;

    public Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onPause() {
        // True from onPause until the next onResume; false before the first pause.
        mIsPaused = true;
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        sCurrentActivity = this;
        mIsPaused = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean mIsPaused;

    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * onlyCheck is passed to PrivacyActivity as the "isNew" extra.
     */
    protected void showPrivacy(boolean onlyCheck) {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra("isNew", onlyCheck);
        startActivity(intent);
    }
}
