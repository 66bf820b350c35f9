/*
 * Shows the first step of access-point device setup: an animation drawable on the device image and
 * a next button that opens APSelectDeviceStep2Activity. The animation is started in onMyCreate
 * once the views exist and stopped in onMyDestroy. Both go through helpers that check whether it
 * is running first.
 */
package com.zenlavan.chiyun.nest.networksetting.softap;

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
import com.zenlavan.chiyun.nest.networksetting.airkiss.NetworkActivity;

public class APAddDeviceStep1Activity extends NetworkActivity implements View.OnClickListener {

	public static void enter(CMActivity activity) {
		final Intent intent = new Intent(activity, APAddDeviceStep1Activity.class);
		activity.startActivityRILO(intent);
	}

	private AnimationDrawable mAnimationDrawable;
	private ImageView mDeviceShowIv;
	private TextView nextBtn;

	@Override protected void onMyCreate(Bundle savedInstanceState) {
		super.onMyCreate(savedInstanceState);
		setContentView(R.layout.fragment_ap_add_device_step1);
		mDeviceShowIv = findViewById(R.id.iv_ap_device_show);

		nextBtn = findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(this);
		// The cast means the device_show_ap resource must inflate to an AnimationDrawable, or this
		// line throws ClassCastException.
		mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.device_show_ap);
		mDeviceShowIv.setBackground(mAnimationDrawable);
		startAnimation();

	}

	@Override protected void onToolBarCreated(
			@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
		super.onToolBarCreated(toolbar, savedInstanceState);
		setTitle(getString(R.string.title_add_device));
	}

	@Override protected void onMyDestroy() {
		super.onMyDestroy();
		stopAnimation();
	}


	/**
	 * Only the next button is routed here, so a click on it moves to step 2 while this screen
	 * stays in place.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next: {
				APSelectDeviceStep2Activity.enter(this);
				break;
			}

		}

	}

	protected void startAnimation() {
		// The null and isRunning checks mean a repeated or out-of-order start or stop call does
		// nothing, so destroy can call stopAnimation even if the drawable never started.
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
