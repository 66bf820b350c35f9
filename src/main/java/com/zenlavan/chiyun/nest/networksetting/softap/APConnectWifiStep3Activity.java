/*
 * Third step of access-point setup: it takes the home network's SSID and password from the
 * launching intent and sends the user to the system Wi-Fi settings to join the device's access
 * point. On each resume it reads the current SSID, and the first one that passes validSSID is
 * stored in uSmartSSID and handed to APConfiguringStep4Activity along with the stored credentials.
 * A receiver registered in onMyCreate closes the screen when ACTION_FINISH is broadcast, and
 * onMyDestroy unregisters it, so those two calls must stay paired.
 */
package com.zenlavan.chiyun.nest.networksetting.softap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.nest.networksetting.airkiss.NetworkActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APConnectWifiStep3Activity extends NetworkActivity implements View.OnClickListener {

    /**
     * Broadcast action that finishes this screen; it only has an effect between onMyCreate and
     * onMyDestroy, while mReceiver is registered.
     */
    public static final String ACTION_FINISH = "com.zenlavan.chiyun.nest.onboading.APConnectWifiStep3Activity.finish";
    private TextView mNextTv;
    private String ssid;
    private String password;
    /**
     * Access-point SSID used to enter step 4; it stays null until then, and once set it stops
     * later resumes from entering step 4 a second time.
     */
    private String uSmartSSID;

    public static final String KEY_SSID = "ssid";
    public static final String KEY_PASSWORD = "password";

    /**
     * pwd may be an empty string, because step 2 lets the user continue without a password after
     * confirming.
     */
    public static void enter(CMActivity cmActivity, String ssid, String pwd) {
        Intent intent = new Intent(cmActivity, APConnectWifiStep3Activity.class);
        intent.putExtra(KEY_SSID, ssid);
        intent.putExtra(KEY_PASSWORD, pwd);
        cmActivity.startActivityRILO(intent);
    }
    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_select_wifi_step3);
        // These fields hold the home network's credentials for the whole life of the screen and
        // are only forwarded, never edited here.
        ssid = getIntent().getStringExtra(KEY_SSID);
        password = getIntent().getStringExtra(KEY_PASSWORD);
        mNextTv = findViewById(R.id.tv_ap_go_to_wifi_setting);
        mNextTv.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter(ACTION_FINISH);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(getString(R.string.title_ap_connect_wifi));
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // This local shadows the ssid field: it is the network the phone is on now, while
        // this.ssid stays the home network passed from step 2.
        String ssid = getWifiSSID(this);
        // This runs on every resume, including the return from Wi-Fi settings. Step 4 is entered
        // the first time the phone is on the device's access point; back from step 4 closes this
        // screen as well.
        if (uSmartSSID == null && validSSID(ssid)) {
            uSmartSSID = ssid;
            APConfiguringStep4Activity.enter(this, this.ssid, this.password, uSmartSSID);
        }
    }

    // The device's access point SSID ends with "-" followed by 12 hex digits.
    private boolean validSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        int index = ssid.lastIndexOf("-");
        // The dash must sit exactly 13 characters from the end, leaving 12 characters after it;
        // for "ABC-0123456789ab" (length 16) the dash is at index 3, which equals 16 - 13.
        if (index != ssid.length() - 13) {
            return false;
        }
        String id = ssid.substring(index + 1);
        // The anchored pattern needs exactly 12 hex digits in either case, so "-0123456789ag"
        // fails on the final character.
        String regex = "^([0-9a-fA-F]{12})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(id);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No intent data is read; any delivery of ACTION_FINISH closes the screen.
            finish();
        }
    };

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ap_go_to_wifi_setting: {
                // Leaving for the settings screen and coming back goes through onMyResume, which
                // does the access-point check.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        }
    }
}
