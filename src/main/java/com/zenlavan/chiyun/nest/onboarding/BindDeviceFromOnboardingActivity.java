/*
 * Onboarding version of the bind screen. It reuses BindDeviceActivity and adds a change-network
 * button that returns to CheckConfigModeActivity. Whether the device was just bound or was bound
 * before, the flow moves on to ExitConfigModeActivity with the device id in KEY_ID and finishes
 * this screen, so Back does not come back to it.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.nest.BindDeviceActivity;

public class BindDeviceFromOnboardingActivity extends BindDeviceActivity {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // The button is found after super.onCreate, so the layout set up there must
                // contain btn_change_network; otherwise setVisibility would throw.
                TextView changeNetTv = findViewById(R.id.btn_change_network);
                changeNetTv.setVisibility(View.VISIBLE);
                changeNetTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent intent = new Intent(BindDeviceFromOnboardingActivity.this, CheckConfigModeActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so returning
                                // from the config-mode check does not land here again.
                                finish();
                        }
                });

                mAction.setText(R.string.action_bind);
        }

        @Override
        protected void onBindSuccess(String id) {
                // The success toast formats the id into the action_bind_success string before
                // navigating away.
                Toast.makeText(this, getString(R.string.action_bind_success, id), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(this, ExitConfigModeActivity.class);
                intent.putExtra(ExitConfigModeActivity.KEY_ID, id);
                startActivity(intent);

                finish();
        }

        @Override
        protected void onBindedBefore(final String id){
                new AlertDialog.Builder(this)
                .setMessage(getString(R.string.action_bind_already, id))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(BindDeviceFromOnboardingActivity.this, ExitConfigModeActivity.class);
                                intent.putExtra(ExitConfigModeActivity.KEY_ID, id);
                                startActivity(intent);
                                finish();
                        }
                }).show();
        }

        @Override
        protected boolean isEditId() {
                return false;
        }
}
