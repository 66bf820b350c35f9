/*
 * Runs the final onboarding screen, which sends the entered Wi-Fi credentials to a device through
 * SunAirKiss and then binds the device it reports to the user's account. Control runs from
 * start(), through the SunAirKiss callback, to bindDelayed/bindDevice(), and ends in the success
 * dialog or one of two failure layouts. Two state enums record provisioning and binding;
 * updateView() maps them onto the layouts. A Handler-driven timer fills a 90-second progress ring
 * while either phase runs. stop() is the one place that cancels the timer, the configuring flag
 * and SunAirKiss together.
 */
package com.zenlavan.chiyun.nest.networksetting.airkiss;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.nest.SetNickNameActivity;
import com.zenlavan.chiyun.nest.networksetting.view.ConfiguringOldView;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.widget.RoundProgress;
import com.dravitra.larkairkiss.SunAirKiss;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConfiguringStep3Activity extends NetworkActivity implements View.OnClickListener {
    private static final String TAG = "ConfiguringActivity";
    /**
     * Budget in milliseconds shared by the SunAirKiss timeout, the progress ring maximum, the
     * timer loop and the bind retry cutoff.
     */
    private static final int TOTAL_TIME = 90000;
    /**
     * Guards start() against launching a second provisioning run while one is active; only stop()
     * clears it.
     */
    private boolean configuring;
    private Handler mHandler = new Handler();
    /**
     * Set by stop() so that a timeTask run already queued does not post itself again.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);
    private RoundProgress mProgress;
    private TextView mProgressTv;
    /**
     * elapsedRealtime() at the start of the current run; progress and the bind retry cutoff are
     * both measured from it.
     */
    private long start;
    private SetupNetWorkState mSetupNetWorkState = SetupNetWorkState.SETTING;
    private BindState mBindState = BindState.BINGING;
    private String ssid;
    public static final String KEY_SSID = "ssid";
    private String password;
    public static final String KEY_PASSWORD = "password";
    private SunAirKiss mSunAirKiss;
    private LinearLayout mFailLy;
    private RelativeLayout mConfiguringLy;
    private ConfiguringOldView mConfiguringOldView;
    /**
     * Device serial and registration token delivered by SunAirKiss on success; bindDevice() needs
     * both, including on a manual retry.
     */
    private String mDsn;
    private String mRegToken;
    private TextView mConfiguringTryAgainTv;
    private Dialog mDeviceAlreadyBindDialog;
    private Dialog mBindDeviceSuccessDialog;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_configuring_step3);
        ssid = getIntent().getStringExtra(KEY_SSID);
        password = getIntent().getStringExtra(KEY_PASSWORD);
        initView();
        // Runs before start() so that the layouts match the initial SETTING/BINGING states even if
        // start() returns early.
        updateView();
        mSunAirKiss = new SunAirKiss();
        mSunAirKiss.setRegion(AppParameters.getRegionCode());
        // The provisioning timeout matches the progress ring, so a failure callback from
        // SunAirKiss and a full ring come at about the same time.
        mSunAirKiss.setTimeout(TOTAL_TIME);
        // Leaves the whole onboarding flow if the Ayla core or its device manager is not ready,
        // since binding would need them; provisioning then does not start.
        if (initAylaRegistration()) {
            start();
        }
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle("");
    }

    private void initView() {
        mProgress = findViewById(R.id.rp_configure);
        mProgress.setProgressMax(TOTAL_TIME);
        mProgressTv = findViewById(R.id.tv_progress);
        mConfiguringTryAgainTv = findViewById(R.id.tv_bind_device_try_again);
        mConfiguringLy = findViewById(R.id.rl_configuring);
        mFailLy = findViewById(R.id.ly_configure_failed);
        mConfiguringOldView = findViewById(R.id.configuring_step_view);
        // READY is the idle step display; start() moves it to STEP_1_WORKING.
        mConfiguringOldView.setState(ConfiguringOldView.State.READY);
        findViewById(R.id.btn_try_again).setOnClickListener(this);
        mConfiguringTryAgainTv.setOnClickListener(this);
    }

    /**
     * Returns true only when both the shared core and its device manager exist, since binding
     * later goes through them.
     */
    private boolean initAylaRegistration() {
        AMAPCore core = AMAPCore.sharedInstance();
        if (core == null) {
            exitOnboarding();
            return false;
        }
        if (core.getDeviceManager() == null) {
            exitOnboarding();
            return false;
        }
        return true;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Refreshes the layouts and the percentage text in case state changed while the screen was
        // hidden.
        updateView();
    }


    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // Cancels the timer and SunAirKiss so that neither keeps running after the screen is gone.
        stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Repeats the whole run, Wi-Fi check included, from the provisioning failure layout.
            case R.id.btn_try_again:
                start();
                break;
            // Retries only the bind step with the stored serial and token: resets the clock,
            // restarts the timer and uses the same 3-second retry policy as the first attempt.
            case R.id.tv_bind_device_try_again:
                start = SystemClock.elapsedRealtime();
                stop.set(false);
                mHandler.post(timeTask);
                bindDevice(true);
                break;
        }
    }

    /**
     * Entry point for the previous step; the SSID and password go through the intent extras that
     * onMyCreate reads back.
     */
    public static void enter(CMActivity activity, String ssid, String password) {
        Intent intent = new Intent(activity, ConfiguringStep3Activity.class);
        intent.putExtra(KEY_SSID, ssid);
        intent.putExtra(KEY_PASSWORD, password);
        activity.startActivityRILO(intent);
    }

    /**
     * Polls every 100 ms, so an uninterrupted run redraws about 900 times, and ends itself once
     * stop is set or 90 s have passed.
     */
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (!stop.get() && SystemClock.elapsedRealtime() - start < TOTAL_TIME) {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Provisioning state chooses between the configuring and failure layouts; SET_SUCCESS keeps
     * the configuring layout because binding continues there.
     */
    private void updateView() {
        switch (mSetupNetWorkState){
            case SETTING:
                mConfiguringLy.setVisibility(View.VISIBLE);
                mFailLy.setVisibility(View.GONE);
                updateProgress();
                break;
            case SET_SUCCESS:
                mConfiguringLy.setVisibility(View.VISIBLE);
                mFailLy.setVisibility(View.GONE);
                break;
            case SET_FAIL:
                mConfiguringLy.setVisibility(View.GONE);
                mFailLy.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Only BING_FAIL shows the bind-retry link; every other state hides it but keeps its space
        // (INVISIBLE).
        switch (mBindState) {
            case BINGING:
                mConfiguringTryAgainTv.setVisibility(View.INVISIBLE);
                break;
            case BING_SUCCESS:
                mConfiguringTryAgainTv.setVisibility(View.INVISIBLE);
                break;
            case BING_FAIL:
                mConfiguringTryAgainTv.setVisibility(View.VISIBLE);
                break;
            case ALREADY_BIND:
                mConfiguringTryAgainTv.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Derives the ring and the percentage from elapsed time rather than from real progress, e.g.
     * 45000 ms elapsed gives 45000 * 100 / 90000 = 50, shown as "50%"; the clamps keep the text
     * within 0 to 100.
     */
    private void updateProgress() {
        int progress = (int) (SystemClock.elapsedRealtime() - start);
        mProgress.setProgress(progress);
        long percent = progress * 100 / TOTAL_TIME;
        if (percent < 0){
            percent = 0;
        }
        if (percent > 100){
            percent = 100;
        }
        mProgressTv.setText(percent + "%");
    }


    private void start() {
        // Locks on the activity, as stop() does, so that a start and a stop cannot interleave
        // their flag and timer changes.
        synchronized (this) {
            // Refuses to start unless Wi-Fi is up and the phone is on the same SSID the user
            // entered, since provisioning sends that network's credentials; the failure layout
            // then offers to try again.
            if(!checkWifiConnection()){
                mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                updateView();
                return;
            }
            // A second tap while configuring is true does nothing after the Wi-Fi check passes.
            if (!configuring) {
                start = SystemClock.elapsedRealtime();
                configuring = true;
                stop.set(false);
                mHandler.post(timeTask);
                mSetupNetWorkState = SetupNetWorkState.SETTING;
                mConfiguringOldView.setState(ConfiguringOldView.State.STEP_1_WORKING);
                updateView();
                //first step
                if (mSunAirKiss.start(this, ssid, password, AppParameters.TARGET_MFG_NAME, new SunAirKiss.Callback() {
                    @Override
                    public void SunAirkissSuccess(String dsn, String token) {
                        LogUtil.d("SunAirkissSuccess : dsn = "+dsn);
                        mSetupNetWorkState = SetupNetWorkState.SET_SUCCESS;
                        mDsn = dsn;
                        mRegToken = token;
                        // Waits 3 seconds before the first bind attempt, with retries enabled.
                        bindDeviceDelay(true, 3000);

                    }

                    @Override
                    public void SunAirkissFailed(SunAirKiss.SunResultCode code, String description) {
                        mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                        mConfiguringOldView.setState(ConfiguringOldView.State.STEP_1_FAIL);
                        // Ends the run so that updateView() shows the failure layout for SET_FAIL.
                        stop();
                    }
                }) != SunAirKiss.SunResultCode.SunResultCodeSuccess) {
                    // Provisioning did not start (e.g. its port is taken), so no callback follows.
                    mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                    stop();
                }
            }
        }
    }

    /**
     * Posts bindDevice after the delay and skips it if the activity has been destroyed by then.
     */
    private void bindDeviceDelay(final boolean isReBind, int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    bindDevice(isReBind);
                }
            }
        }, time);
    }

    /**
     * @param isReBind If true, retry every 3 seconds on error until shortly before the total time runs out
     */
    //second step
    private void bindDevice(final boolean isReBind) {
        Log.e("111","------------Bind Device");
        // Resets to BINGING on every attempt, which also hides the retry link at the next
        // updateView().
        mBindState = BindState.BINGING;
        mConfiguringOldView.setState(ConfiguringOldView.State.STEP_2_WORKING);
        // Binds the stored serial and token; the success listener ends the run, while the error
        // listener either schedules another attempt or marks the bind as failed.
        MsgHelper.getInstance().getGenerator().bind(null, mDsn, mRegToken, true, new Response.Listener<AylaDevice>() {
            @Override
            public void onResponse(AylaDevice device) {
                mBindState = BindState.BING_SUCCESS;
                mConfiguringOldView.setState(ConfiguringOldView.State.STEP_3_WORKING);
                // Stopping first also stops SunAirKiss and the timer, so the forced 100% below is
                // not overwritten by a later tick.
                stop();
                if (!isDestroyed()) {
                    showBindDeviceSuccessDialog();
                }
                mProgress.setProgress(TOTAL_TIME);
                mProgressTv.setText("100%");
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e(error.getMessage());
                // Retries every 3 s while under 84000 ms from start, e.g. an error at 82000 ms
                // retries at 85000 ms, and an error at that attempt fails because 85000 is past
                // the cutoff.
                if (isReBind && SystemClock.elapsedRealtime() - start < (TOTAL_TIME - 6000)) {
                    bindDeviceDelay(isReBind, 3000);
                } else {
                    mBindState = BindState.BING_FAIL;
                    mConfiguringOldView.setState(ConfiguringOldView.State.STEP_2_FAIL);
                    updateView();
                    stop();
                    LogUtil.d("绑定设备： : onErrorResponse code = " + error);
                }
            }
        });
    }

    private void showBindDeviceSuccessDialog() {
        // Built once and reused; the message embeds the serial that was current when it was first
        // built.
        if (mBindDeviceSuccessDialog == null) {
            mBindDeviceSuccessDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_bind_success))
                    .setMessage(getString(R.string.dialog_content_bind_success_message, mDsn))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitOnboarding();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), SetNickNameActivity.class);
                            // Hands the bound serial and a mode value of 2 to the nickname screen;
                            // exitOnboarding() then finishes this flow's screens.
                            intent.putExtra("set_nickname_type", 2);
                            intent.putExtra("device_id", mDsn);
                            startActivity(intent);
                            exitOnboarding();
                        }
                    }).create();
        }
        // Avoids showing the same dialog twice if the bind succeeds more than once.
        if (!mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog.show();
        }
    }

    private enum SetupNetWorkState {
        SETTING, // 正在配网
        SET_SUCCESS, //配网成功
        SET_FAIL, // 配网失败
    }

    private enum BindState {
        BINGING, // 正在绑定
        BING_SUCCESS, //绑定成功
        BING_FAIL, // 绑定失败
        ALREADY_BIND,// 已经被绑定
    }

    /**
     * Shared teardown for destroy, provisioning failure, bind failure and bind success; it
     * refreshes the layouts from whatever states the caller set beforehand.
     */
    private void stop() {
        synchronized (this) {
            mHandler.removeCallbacks(timeTask);
            configuring = false;
            stop.set(true);
            mSunAirKiss.stop();
            updateView();
        }
    }

    /**
     * Shows a toast explaining the cause whenever it returns false.
     */
    private boolean checkWifiConnection() {
        if (!isWifiConnected()) {
            Toast.makeText(getContext(), R.string.no_connectivity, Toast.LENGTH_SHORT).show();
            return false;
        }
        String connectedSsid = getWifiSSID(this);

        // An empty entered SSID skips the name match; otherwise the name must equal what
        // getWifiSSID reports.
        if (TextUtils.isEmpty(ssid) || ssid.equals(connectedSsid)) {
            return true;
        } else {
            Toast.makeText(getContext(), R.string.toast_wifi_ssid_changno_connectivity, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
