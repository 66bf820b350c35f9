/*
 * Onboarding step 2. Yes leads straight to BindDeviceFromOnboardingActivity. No leads to
 * CheckConfigModeActivity to put the device into config mode first. Neither choice finishes this
 * screen, so Back returns to the question.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavan.chiyun.R;

public class CheckNetworkActivity extends OnboardingActivity implements View.OnClickListener{

    private static final String TAG = "x.y.z." + CheckNetworkActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_check_network);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.step, 2, STEP_TOTAL));

        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_yes and btn_no are registered with this listener, so other ids fall through
        // with no effect.
        switch (v.getId()){
            case R.id.btn_yes:
                startActivity(new Intent(this, BindDeviceFromOnboardingActivity.class));
                break;
            case R.id.btn_no:
                startActivity(new Intent(this, CheckConfigModeActivity.class));
                break;
        }
    }
}
