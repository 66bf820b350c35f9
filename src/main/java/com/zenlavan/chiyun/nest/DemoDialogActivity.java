/*
 * Shows the activity_wifi_dialog layout as a screen with fade transitions. enter starts it from a
 * CMActivity with a fade-in and fade-out pair, ButterKnife binds the layout's views once the
 * content is set, and closing by back replays the same fade pair.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.base.MyBaseActivity;

public class DemoDialogActivity extends MyBaseActivity {

    public static void enter(@NonNull CMActivity activity){
        activity.startActivityWithAnim(new Intent(activity, DemoDialogActivity.class),
                R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityFinishByBackPress() {
        super.onActivityFinishByBackPress();
        // This must run after the base class finishes the activity so that the exit uses the same
        // fades as enter.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_dialog);
        ButterKnife.bind(this);
    }
}
