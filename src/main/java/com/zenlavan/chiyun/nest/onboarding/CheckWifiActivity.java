/*
 * Onboarding step 1. Next opens CheckNetworkActivity, and this screen stays on the back stack.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavan.chiyun.R;

public class CheckWifiActivity extends OnboardingActivity implements View.OnClickListener{

    private static final String TAG = "x.y.z." + CheckWifiActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_check_wifi);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // Shows the step title built from the step string, with 1 as this step and STEP_TOTAL as
        // the count.
        getSupportActionBar().setTitle(getString(R.string.step, 1, STEP_TOTAL));

        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_next is the only view wired to this listener.
        switch (v.getId()){
            case R.id.btn_next:
                startActivity(new Intent(this, CheckNetworkActivity.class));
                break;
        }
    }
}
