/*
 * An onboarding screen where three cards choose the kind of device to add. One click handler
 * routes every card. The square and wide cards open BindDeviceActivity, and the handwheel card
 * opens CheckWifiActivity. No extras are attached, so the next screen cannot tell which card was
 * tapped.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.nest.onboarding.CheckWifiActivity;
import com.zenlavan.chiyun.nest.onboarding.OnboardingActivity;

public class SelectDeviceTypeActivity extends OnboardingActivity implements View.OnClickListener {

    private static final String TAG = "x.y.z." + SelectDeviceTypeActivity.class.getSimpleName();
    private static final boolean CHECK_ID = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_type);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_device_type);
        findViewById(R.id.cv_wide).setOnClickListener(this);
        findViewById(R.id.cv_square).setOnClickListener(this);
        // This activity registers itself as the listener for all three cards, so onClick must
        // switch on the view id.
        findViewById(R.id.cv_handwheel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId())
        {
            // The square and wide cases fall through to one branch, so both open the same binding
            // screen.
            case R.id.cv_square:
            case R.id.cv_wide:
                intent.setClass(this, BindDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.cv_handwheel:
                intent.setClass(this, CheckWifiActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
