/*
 * Second step of access-point setup: it asks for location permission, fills the SSID field with
 * the Wi-Fi network the phone is on, and passes that SSID with the typed password to
 * APConnectWifiStep3Activity. checkWifiAndShowDialog is the shared gate, run on every resume,
 * after the permission grant and again just before step 3 opens. When Wi-Fi is not connected it
 * shows a single reused dialog that can open the system Wi-Fi settings; otherwise it dismisses
 * that dialog and refreshes the SSID. An empty password only goes ahead after a second,
 * non-cancelable confirmation dialog.
 */
package com.zenlavan.chiyun.nest.networksetting.softap;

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
import com.zenlavan.chiyun.nest.networksetting.airkiss.NetworkActivity;

public class APSelectDeviceStep2Activity extends NetworkActivity implements View.OnClickListener {

    private EditText mSSIDEdt;
    private EditText mPassWordEdt;
    private TextView mChangeWifiTv;
    private TextView mNextTv;
    private ImageView mVisibleIv;
    /**
     * True while the password is shown as plain text; it starts false and flips on each tap of
     * mVisibleIv.
     */
    private boolean visible;
    /**
     * Wi-Fi prompt built on first need and kept so that repeated checks reuse one instance and can
     * dismiss it once Wi-Fi is connected.
     */
    private Dialog dialog;
    /**
     * Last SSID read while Wi-Fi was connected; it is null until the first successful check and
     * keeps its old value if Wi-Fi later drops.
     */
    private String ssid;

    public static void enter(CMActivity cmActivity) {
        Intent intent = new Intent(cmActivity, APSelectDeviceStep2Activity.class);
        cmActivity.startActivityRILO(intent);
    }
    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_select_wifi_step2);
        initView();

        // If either location permission is missing, both are requested together with request code
        // 1, which onRequestPermissionsResult handles; on recent Android versions the connected
        // SSID cannot be read without location permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(getString(R.string.title_ap_select_wifi));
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
            public void onClick(View view) {
                if (!visible) {
                    mPassWordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text each time.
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
        // Runs on every return to the screen, including the return from Wi-Fi settings, so the
        // dialog and the SSID field match the current connection.
        checkWifiAndShowDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, which is fine location because of the order in
                // the request array; an empty result array, as when the request is interrupted,
                // counts as a denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWifiAndShowDialog();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Returns true only when Wi-Fi is connected, and in that case also refreshes the ssid field
     * and the text box; on false it leaves ssid unchanged and shows the prompt.
     */
    private boolean checkWifiAndShowDialog() {
        if (!isWifiConnected()) {
            showWifiConnectDialog();
            return false;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ssid = getWifiSSID(this);
        mSSIDEdt.setText(ssid);
        return true;
    }

    private void showWifiConnectDialog() {
        // Built once; later calls only show it again, so the button listeners are fixed at first
        // creation.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.connect_wifi)
                    .setMessage(R.string.connect_wifi_tips)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton(R.string.go_connecting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }).create();
        }
        // Guards against calling show on a dialog that is already visible, since this runs on
        // every resume as well as on clicks.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // A dialog still showing when the activity is destroyed would leak its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.btn_next:
                // Read the SSID again at tap time, because the connection may have changed since
                // the last resume.
                if (isWifiConnected()) {
                    ssid = getWifiSSID(this);
                    mSSIDEdt.setText(ssid);
                }
                // Empty here means no connected SSID has been read since the screen opened, so the
                // user is sent to connect first.
                if (TextUtils.isEmpty(ssid)) {
                    showWifiConnectDialog();
                    return;
                }
                if (TextUtils.isEmpty(mPassWordEdt.getText().toString())) {
                    // Built once with setCancelable(false), so the user must choose cancel or
                    // continue; continue leads to the same step-3 check as a filled-in password.
                    if (mPassWordNullDialog == null) {
                        mPassWordNullDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_content_wifi_password_null))
                                .setCancelable(false)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        checkAndEnterStep3();
                                    }
                                }).create();
                    }
                    if (!mPassWordNullDialog.isShowing()) {
                        mPassWordNullDialog.show();
                    }
                } else {
                    checkAndEnterStep3();
                }
                break;
        }
    }

    private Dialog mPassWordNullDialog;


    /**
     * Checks Wi-Fi again because it can drop while the confirmation dialog is open; step 3 gets
     * the refreshed ssid and the raw password text, which may be empty.
     */
    private void checkAndEnterStep3() {
        if (checkWifiAndShowDialog()) {
            APConnectWifiStep3Activity.enter(this, ssid, mPassWordEdt.getText().toString());
        }
    }
}
