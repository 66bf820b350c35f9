/*
 * Step 6, reached after a bind succeeds, with the bound id in the KEY_ID extra. Tapping next shows
 * a dialog whose title contains that id. OK opens SetNickNameActivity with the id. Cancel just
 * leaves. Both choices finish this screen and broadcast the onboarding exit action, so other
 * onboarding screens close too.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.nest.SetNickNameActivity;
import com.zenlavan.chiyun.util.CDialogHelper;

public class ExitConfigModeActivity extends OnboardingActivity implements View.OnClickListener {

    private static final String TAG = "x.y.z.CheckConfigModeActivity";

    /**
     * Extra key that ConfiguringActivity uses to pass the id returned by bindTask.getSuccessId().
     */
    public static final String KEY_ID = "mBindId";

    private String mBindId;

    private Dialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_exit_config_mode);
        this.mBindId = getIntent().getStringExtra(KEY_ID);
        getSupportActionBar().setTitle(getString(R.string.step, 6, STEP_TOTAL));
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Handles the dialog's buttons. Clicks are ignored until mAlertDialog has been
                // assigned, which happens right after this listener is built.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAlertDialog != null) {
                            switch (v.getId()) {
                                case R.id.btn_ok:
                                    Intent intent = new Intent(ExitConfigModeActivity.this, SetNickNameActivity.class);
                                    intent.putExtra("set_nickname_type", 2);
                                    // The nickname screen gets the id under "device_id", along
                                    // with set_nickname_type 2.
                                    intent.putExtra("device_id", mBindId);
                                    startActivity(intent);
                                    finish();
                                    // The broadcast makes every onboarding screen still registered
                                    // for the exit action finish itself.
                                    exitOnboarding();
                                    break;
                                case R.id.btn_cancel:
                                    finish();
                                    exitOnboarding();
                                    break;

                            }
                            // Both OK and cancel close the dialog. Any other view id just closes
                            // the dialog without leaving the screen.
                            mAlertDialog.cancel();
                        }
                    }
                };
                // Every tap on next builds a new dialog and replaces the field.
                mAlertDialog = CDialogHelper.getAlertDialog(this, getString(R.string.action_bind_success, mBindId), getString(R.string.bind_success_message), getString(R.string.ok), getString(R.string.cancel), listener);
                mAlertDialog.show();

                break;
        }
    }
}
