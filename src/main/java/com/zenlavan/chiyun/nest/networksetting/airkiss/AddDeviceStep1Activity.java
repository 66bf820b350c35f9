/*
 * Shows the first add-device screen: an animated device picture, a next button that opens the
 * Wi-Fi selection step, and a toolbar menu item that switches to the soft-AP flow. onMyCreate
 * builds the view and starts the frame animation, and onMyDestroy stops it; both go through
 * helpers that check the drawable and its running state.
 */
package com.zenlavan.chiyun.nest.networksetting.airkiss;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.nest.networksetting.softap.APAddDeviceStep1Activity;

public class AddDeviceStep1Activity extends NetworkActivity implements View.OnClickListener{

    private AnimationDrawable mAnimationDrawable;

    private ImageView mDeviceShowIv;
    private TextView nextBtn;

    /**
     * Opens this screen from any CMActivity through its startActivityRILO launch.
     */
    public static void enter(CMActivity activity) {
        Intent intent = new Intent(activity, AddDeviceStep1Activity.class);
        activity.startActivityRILO(intent);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_step1);
        mDeviceShowIv = findViewById(R.id.iv_device_show);
        nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);

        // The cast requires R.drawable.device_show to be an animation-list, otherwise a
        // ClassCastException is thrown; as the background it plays its frames behind the image
        // view.
        mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.device_show);
        mDeviceShowIv.setBackground(mAnimationDrawable);
        startAnimation();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(getString(R.string.title_add_device));
        setMenu(R.menu.soft_ap_mode);
    }

    @Override
    protected boolean onMenuItemClick(int id) {
        // Only the soft-AP item is handled here; every other id falls through to the base class.
        if (id == R.id.action_soft_ap_mode) {
            APAddDeviceStep1Activity.enter(this);
            return true;
        }
        return super.onMenuItemClick(id);
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        stopAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==R.id.btn_next){
            SelectWifiStep2Activity.enter(this);
        }
    }

    /**
     * The null and isRunning checks make repeated start or stop calls do nothing extra.
     */
    protected void startAnimation() {
        if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    protected void stopAnimation() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }
}
