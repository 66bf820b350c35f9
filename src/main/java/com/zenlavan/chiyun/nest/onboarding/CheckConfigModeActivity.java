/*
 * Onboarding step 3, where the user confirms the device is in config mode. Next opens
 * InputWifiInfoActivity without finishing, so Back returns here.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavan.chiyun.R;

public class CheckConfigModeActivity extends OnboardingActivity implements View.OnClickListener{

    private static final String TAG = "x.y.z." + CheckConfigModeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_check_config_mode);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // Shows the step title built from the step string, with 3 as this step and STEP_TOTAL as
        // the count.
        getSupportActionBar().setTitle(getString(R.string.step, 3, STEP_TOTAL));

        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_next is the only view wired to this listener, so the switch has one case.
        switch (v.getId()){
            case R.id.btn_next:
                startActivity(new Intent(this, InputWifiInfoActivity.class));
                break;
        }
    }
}
