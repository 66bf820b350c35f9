/*
 * Collects the Wi-Fi name and password that the configuring step needs. It asks for location
 * permission on creation. On every resume, and after the permission is granted, it reads the
 * connected network's SSID into the SSID field, or shows a reusable dialog pointing to the system
 * Wi-Fi settings when no network is connected. The ssid field is shared by resume, the next button
 * and the final check, so the name passed on is always the one read last. The next button asks for
 * confirmation on an empty password and opens ConfiguringStep3Activity only after Wi-Fi is
 * confirmed connected again.
 */
package com.zenlavan.chiyun.nest.networksetting.airkiss;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;

/**
 * 选择 WiFi 并输入密码
 */
public class SelectWifiStep2Activity extends NetworkActivity implements View.OnClickListener {
    private TextView mChangeWifiTv;
    private EditText mSSIDEdt;
    private EditText mPassWordEdt;
    private ImageView mVisibleIv;
    private TextView mNextTv;
    /**
     * True while the password is shown as plain text; the eye icon flips it.
     */
    private boolean visible;
    private Dialog dialog;
    /**
     * SSID read last from the connected network; it keeps its previous value, possibly null, while
     * no Wi-Fi is connected.
     */
    private String ssid;
    /**
     * Built on the first next tap with an empty password and reused after that.
     */
    private Dialog mPassWordNullDialog;

    public static void enter(CMActivity activity) {
        Intent intent = new Intent(activity, SelectWifiStep2Activity.class);
        activity.startActivityRILO(intent);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wifi_step2);
        initView();
        // If either location permission is missing, both are requested at once with request code
        // 1, the code that onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(getString(R.string.title_selece_wifi));
    }

    private void initView() {
        mSSIDEdt = findViewById(R.id.et_ssid);
        mPassWordEdt = findViewById(R.id.et_password);
        mChangeWifiTv = findViewById(R.id.change_wifi);
        mNextTv = findViewById(R.id.btn_next);
        mChangeWifiTv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        mVisibleIv = findViewById(R.id.iv_visible);
        mVisibleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between plain and masked text, moves the cursor to the end of
                // the text and swaps the icon, so the flag, the text and the icon stay in step.
                if (!visible) {
                    mPassWordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassWordEdt.setSelection(mPassWordEdt.getText().length());
                    mVisibleIv.setImageResource(R.drawable.ic_visibility_black_24dp);
                    visible = !visible;
                } else {
                    mPassWordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassWordEdt.setSelection(mPassWordEdt.getText().length());
                    mVisibleIv.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    visible = !visible;
                }
            }
        });
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Runs on every return, including from the Wi-Fi settings page, so the SSID field follows
        // whatever network the user joined; the result is ignored here.
        checkWifiAndShowDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result, for fine location, decides: if it is granted the Wi-Fi check
            // runs, and if it is denied or the results are empty the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWifiAndShowDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * Returns true and refreshes ssid and the SSID field when Wi-Fi is connected, closing the
     * connect dialog if it is open; otherwise it shows that dialog and returns false.
     */
    private boolean checkWifiAndShowDialog() {
        if (isWifiConnected()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ssid = getWifiSSID(this);
            mSSIDEdt.setText(ssid);
            return true;
        } else {
            showWifiConnectDialog();
        }
        return false;
    }

    private void showWifiConnectDialog() {
        // Built once and reused; both buttons dismiss it, and the positive one also opens the
        // system Wi-Fi settings.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.connect_wifi).setMessage(R.string.connect_wifi_tips).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.go_connecting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }).create();
        }
        // Keeps the same dialog from being shown twice when resume and the next button both ask
        // for it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // Both dialogs are dismissed so neither stays attached to the destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mPassWordNullDialog != null && mPassWordNullDialog.isShowing()) {
            mPassWordNullDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_wifi:
                // 前往 wifi 设置页面
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.btn_next:
                // When Wi-Fi is not connected, ssid keeps the value from the last successful read,
                // so an old non-empty name still lets the flow go on to the password check.
                if (isWifiConnected()) {
                    ssid = getWifiSSID(this);
                    mSSIDEdt.setText(ssid);
                }
                if (TextUtils.isEmpty(ssid)) {
                    showWifiConnectDialog();
                } else {
                    // An empty password is allowed but needs confirmation through a non-cancelable
                    // dialog, whose continue button leads to the same final check as a filled-in
                    // password.
                    if (TextUtils.isEmpty(mPassWordEdt.getText().toString())) {
                        if (mPassWordNullDialog == null) {
                            mPassWordNullDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_content_wifi_password_null)).setCancelable(false)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            checkAndEnterStep3();
                                        }
                                    }).create();
                        }
                        if (!mPassWordNullDialog.isShowing())
                            mPassWordNullDialog.show();
                    } else {
                        checkAndEnterStep3();
                    }
                }
                break;
        }
    }

    private void checkAndEnterStep3() {
        // Re-checks the connection right before leaving, so step 3 starts only while Wi-Fi is
        // connected, with the freshly read ssid and the password as typed; otherwise the connect
        // dialog shows instead.
        if (checkWifiAndShowDialog()) {
            ConfiguringStep3Activity.enter(this, ssid, mPassWordEdt.getText().toString());
        }
    }
}
