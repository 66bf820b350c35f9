/*
 * Step 4: collects the Wi-Fi password and passes it to ConfiguringActivity. The SSID of the
 * current connection is shown in a field the user cannot edit. Every onResume checks Wi-Fi again.
 * When connected, the SSID is filled in and any prompt is dismissed. Otherwise a single reused
 * dialog offers the system Wi-Fi settings, and coming back from there runs the check again.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.zenlavan.chiyun.R;

public class InputWifiInfoActivity extends OnboardingActivity implements View.OnClickListener {

    private static final String TAG = "x.y.z.InputWifiInfoActivity";
    private EditText mSSIDEdt;
    private EditText mPasswordEdt;
    private WifiManager mWifiManager;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_wifi_info);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.step, 4, STEP_TOTAL));
        this.mSSIDEdt = findViewById(R.id.et_name);
        // Display only: the SSID is read from the current connection, and only the password is
        // passed to the next step.
        mSSIDEdt.setEnabled(false);
        this.mPasswordEdt = findViewById(R.id.et_password);
        findViewById(R.id.btn_next).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWifiConnected()) {
            WifiInfo wifiInfo = getConnectedWifi();
            if (wifiInfo != null) {
                // Dismisses a prompt left from an earlier resume, now that Wi-Fi is connected.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                mSSIDEdt.setText(getSSID(wifiInfo));
                return;
            }
        }
        // Built once and reused, so repeated resumes without Wi-Fi show the same dialog instead of
        // stacking new ones.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.connect_wifi)
                    .setMessage(R.string.connect_wifi_tips)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.go_connecting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the system Wi-Fi settings. Returning to this screen triggers
                            // onResume, which checks the connection again.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .create();
        }
        // Guards against calling show() on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                Intent intent = new Intent(this, ConfiguringActivity.class);
                // The password is passed exactly as typed, including an empty string. The SSID is
                // not passed.
                intent.putExtra(ConfiguringActivity.KEY_PASSWORD, mPasswordEdt.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Reports true only when the Wi-Fi network's state is CONNECTED. Connecting, disconnected and
     * other states all count as not connected.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

    private WifiInfo getConnectedWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    /**
     * From API 17, WifiInfo.getSSID() wraps a UTF-8 name in double quotes, so the quotes are
     * stripped. Earlier versions return the name as is.
     */
    private String getSSID(WifiInfo wifiInfo) {
        String ssid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ssid = removeDoubleQuotes(wifiInfo.getSSID());
        } else {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    private String removeDoubleQuotes(String string) {
        final int len = string.length();
        // Strips only a matching pair of quotes. For example, "\"Home\"" (length 6) gives Home,
        // while a lone quote (length 1) or an unquoted name comes back unchanged.
        if ((len > 1) && (string.charAt(0) == '"') && (string.charAt(len - 1) == '"')) {
            return string.substring(1, len - 1);
        } else {
            return string;
        }
    }
}
