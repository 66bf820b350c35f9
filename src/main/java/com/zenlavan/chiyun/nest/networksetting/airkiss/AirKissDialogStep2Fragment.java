/*
 * Provisions a device onto the current Wi-Fi with SunAirKiss, using the ssid and password passed
 * as arguments, then binds it to the account through MsgHelper while a 90-second ring and a step
 * view show progress. onCreateView checks that the Ayla core and its device manager exist and then
 * calls start; the SunAirKiss success callback stores the dsn and token and calls bindDeviceDelay,
 * which runs bindDevice after 3 s and again on each retryable error. stop is the shared teardown
 * for these endings, and updateView picks the layout from mSetupNetWorkState. start and stop lock
 * on the fragment and share isConfiguring, mStop and timeTask.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.nest.SetNickNameActivity;
import com.zenlavan.chiyun.nest.networksetting.BaseDialogFragment;
import com.zenlavan.chiyun.nest.networksetting.view.ConfiguringStepView;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.widget.RoundProgress;
import com.dravitra.larkairkiss.SunAirKiss;

import java.util.concurrent.atomic.AtomicBoolean;

public class AirKissDialogStep2Fragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "ConfiguringActivity";

    public static final String KEY_SSID = "ssid";
    public static final String KEY_PASSWORD = "password";

    /**
     * One 90 000 ms budget serves as the SunAirKiss timeout, the progress ring maximum, the cutoff
     * for timeTask and the base of the bind retry window.
     */
    private static final int TOTAL_TIME = 90 * 1000;
    private SunAirKiss mSunAirKiss;

    private View mRootView;

    Handler mHandler = new Handler();
    /**
     * Set by stop and cleared by start; timeTask reads it before reposting, so a tick already
     * running when stop is called does not post another.
     */
    private AtomicBoolean mStop = new AtomicBoolean(false);

    private String ssid;
    private String password;

    private Dialog mDeviceAlreadyBindDialog;
    private Dialog mBindDeviceSuccessDialog;

    RoundProgress mProgress;
    TextView mProgressTv;
    private TextView mCancelTv;

    private LinearLayout mFailLy;
    private RelativeLayout mConfiguringLy;
    ConfiguringStepView mConfiguringStepView;

    /**
     * Elapsed-realtime base for the timer; the bind retry window is measured from it too.
     */
    long mStartTime;
    String mDsn;
    String mRegToken;
    /**
     * Drives which layout updateView shows; failure paths set SET_FAIL before calling stop, so
     * stop's updateView reveals the failure layout.
     */
    SetupNetWorkState mSetupNetWorkState = SetupNetWorkState.SETTING;
    /**
     * Written as the bind step moves through BINGING, BING_SUCCESS and BING_FAIL.
     */
    BindState mBindState = BindState.BINGING;

    enum SetupNetWorkState {
        SETTING,
        SET_SUCCESS,
        SET_FAIL,
    }

    enum BindState {
        BINGING,
        BING_SUCCESS,
        BING_FAIL,
        ALREADY_BIND,
    }

    /**
     * The arguments carry the credentials; onCreate reads them back, and without arguments both
     * stay null, which checkWifiConnection accepts like an empty SSID.
     */
    public static Fragment newInstance(String ssid, String password) {
        AirKissDialogStep2Fragment fragment = new AirKissDialogStep2Fragment();
        Bundle args = new Bundle();
        args.putString(KEY_SSID, ssid);
        args.putString(KEY_PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ssid = getArguments().getString(KEY_SSID);
            password = getArguments().getString(KEY_PASSWORD);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ap_dialog_step3, null);
        ButterKnife.bind(this, mRootView);

        initView();
        updateView();

        // start and stop both call mSunAirKiss without a null check, so it is set up here before
        // start runs.
        mSunAirKiss = new SunAirKiss();
        mSunAirKiss.setRegion(AppParameters.getRegionCode());
        mSunAirKiss.setTimeout(TOTAL_TIME);

        // If Ayla is not ready, this leaves onboarding and start below does not run.
        if (initAylaRegistration()) {
            start();
        }
        return mRootView;
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle("");
    }

    private void initView() {
        setDialogTitle(mRootView, getString(R.string.add_device_common_dialog_step3_title));
        setCloseBtn(mRootView);
        mProgress = mRootView.findViewById(R.id.rp_configure);
        // Ring units are milliseconds, so updateProgress can pass elapsed time straight in.
        mProgress.setProgressMax(TOTAL_TIME);
        mProgressTv = mRootView.findViewById(R.id.tv_progress);
        mCancelTv = mRootView.findViewById(R.id.tv_bind_device_cancel);
        mConfiguringLy = mRootView.findViewById(R.id.rl_configuring);
        mFailLy = mRootView.findViewById(R.id.ly_configure_failed);
        mConfiguringStepView = mRootView.findViewById(R.id.configuring_step_view);
        mConfiguringStepView.setState(ConfiguringStepView.State.READY);
        mRootView.findViewById(R.id.btn_try_again).setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    /**
     * Returns true only when AMAPCore and its device manager both exist; otherwise it leaves
     * onboarding and returns false so provisioning never starts.
     */
    private boolean initAylaRegistration() {
        AMAPCore amapCore = AMAPCore.sharedInstance();

        // If AylaNetworks has not been initialized, leave onboarding
        if (amapCore == null) {
            getNetworkActivity().exitOnboarding();
            return false;
        }

        if (amapCore.getDeviceManager() == null) {
            // DeviceManager is not ready
            getNetworkActivity().exitOnboarding();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the layout for mSetupNetWorkState, which the SunAirKiss success callback
        // changes without calling updateView itself.
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer ticks and the SunAirKiss run when the fragment is destroyed.
        stop();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.btn_try_again:
                // Retry goes through start, which re-checks Wi-Fi and restarts provisioning from
                // step 1.
                start();
                break;
            case R.id.tv_bind_device_cancel:
                getCMActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_bind_device_try_again:
                // Rebind path: restarts the 90 s clock and the ticking, then binds with retry
                // using the dsn and token from the last successful provisioning, without running
                // SunAirKiss again.
                mStartTime = SystemClock.elapsedRealtime();
                mStop.set(false);
                mHandler.post(timeTask);
                bindDevice(true);
                break;
            default:
                break;

        }
    }

    private void updateView(){
        switch (mSetupNetWorkState){
            case SETTING:
                mConfiguringLy.setVisibility(View.VISIBLE);
                mFailLy.setVisibility(View.GONE);
                // Only the SETTING state recomputes the progress text; the other states keep
                // whatever was last shown.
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
    }

    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts every 100 ms, about 900 ticks over 90 s, until stop sets mStop or the budget
            // runs out.
            if(!mStop.get() && (SystemClock.elapsedRealtime()-mStartTime)<TOTAL_TIME) { //progress smooth
                mHandler.postDelayed(this,100);
            }
        }
    };

    private void updateProgress() {
        // Elapsed milliseconds feed the ring directly, and the percentage is clamped to 0..100;
        // for example 45 000 ms gives 100*45000/90000 = 50, shown as 50%.
        int progress = (int) (SystemClock.elapsedRealtime()-mStartTime);
        mProgress.setProgress(progress);

        long percent = 100*progress/TOTAL_TIME;
        if(percent<0){
            percent=0;
        }else if(percent>100){
            percent = 100;
        }
        mProgressTv.setText(percent+"%");
    }

    /**
     * Shows the failure layout if Wi-Fi is not usable and does nothing if a run is already active;
     * isConfiguring is cleared only by stop.
     */
    private void start() {
        synchronized (this) {
            if (!checkWifiConnection()) {
                mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                updateView();
                return;
            }

            if(!isConfiguring) {
                // A run begins only when none is active; a second start while isConfiguring is set
                // does nothing after the Wi-Fi check.
                mStartTime = SystemClock.elapsedRealtime();
                isConfiguring = true;
                mStop.set(false);
                mHandler.post(timeTask);

                mSetupNetWorkState = SetupNetWorkState.SETTING;
                mConfiguringStepView.setState(ConfiguringStepView.State.STEP_1_WORKING);
                updateView();
                // On success the callback stores dsn and token and schedules the bind 3 s later;
                // on failure it marks step 1 failed and calls stop after 1 s.
                if (mSunAirKiss.start(getContext(), ssid, password, AppParameters.TARGET_MFG_NAME, new SunAirKiss.Callback() {
                    @Override
                    public void SunAirkissSuccess(String dsn, String regToken) {
                        LogUtil.d( "SunAirkissSuccess : dsn = "+dsn+" token = "+regToken);

                        mSetupNetWorkState = SetupNetWorkState.SET_SUCCESS;
                        mDsn = dsn;
                        mRegToken = regToken;

                        // The provisioning timer keeps running through this delay and the whole
                        // bind phase.
                        bindDeviceDelay(true,3000);
                    }

                    @Override
                    public void SunAirkissFailed(SunAirKiss.SunResultCode sunResultCode, String message) {
                        mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_1_FAIL);
                        mHandler.postDelayed(()->stop(),1000);
                    }
                }) != SunAirKiss.SunResultCode.SunResultCodeSuccess) {
                    // Provisioning did not start (e.g. no SSID or its port is taken), so no
                    // callback follows.
                    mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                    stop();
                }
            }
        }
    }

    final void bindDeviceDelay(final boolean retry, int delayMillis) {
        // The runnable checks whether the hosting activity is destroyed before binding, so a
        // pending attempt does nothing once the activity has closed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getNetworkActivity().isDestroyed()){
                    return;
                }
                bindDevice(retry);
            }
        }, delayMillis);
    }

    private void bindDevice(boolean retry) {
        Log.e("111", "------------Bind Device");
        mBindState = BindState.BINGING;
        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_3_WORKING);
        // Sends mDsn and mRegToken from the last successful provisioning; the result arrives
        // through the two listeners below.
        MsgHelper.getInstance().getGenerator().bind(null,mDsn, mRegToken, true,
                new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice response) {
                        mBindState = BindState.BING_SUCCESS;
                        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_3_SUCCESS);
                        // Success stops the ticking first and then forces the ring and text to
                        // full, because the last tick may have stopped short of 100%.
                        stop();
                        mProgress.setProgress(TOTAL_TIME);
                        mProgressTv.setText("100%");
                        // Skipped if the user has left the step in the meantime.
                        mHandler.postDelayed(()->{
                            if (isAdded()) {
                                showBindDeviceSuccessDialog();
                            }
                        },1000);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        LogUtil.e(error.getMessage());
                        // With retry set, each error schedules another attempt 3 s later while
                        // less than 84 000 ms have elapsed: an error at 80 s retries near 83 s,
                        // while one at 85 s marks step 3 failed and stops after 1 s.
                        if(retry && SystemClock.elapsedRealtime()-mStartTime<TOTAL_TIME-6000){
                            bindDeviceDelay(retry,3000);
                        }else{
                            mBindState = BindState.BING_FAIL;
                            mConfiguringStepView.setState(ConfiguringStepView.State.STEP_3_FAIL);
                            mHandler.postDelayed(()->stop(),1000);
                            LogUtil.d( "绑定设备： : onErrorResponse code = "+error);
                        }
                    }
                });
    }

    final void showBindDeviceSuccessDialog() {
        // The dialog is built once and reused, so its message keeps the dsn from the first
        // showing; it cannot be cancelled, and both buttons leave onboarding.
        if (mBindDeviceSuccessDialog == null) {
            mBindDeviceSuccessDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.dialog_title_bind_success))
                    .setMessage(getString(R.string.dialog_content_bind_success_message, mDsn))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getNetworkActivity().exitOnboarding();
                                }
                            })
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // OK also opens SetNickNameActivity with type 2 and the
                                    // device's dsn before leaving onboarding.
                                    Intent intent = new Intent(getContext(), SetNickNameActivity.class);
                                    intent.putExtra("set_nickname_type", 2);
                                    intent.putExtra("device_id", mDsn);
                                    startActivity(intent);
                                    getNetworkActivity().exitOnboarding();
                                }
                            })
                    .create();
        }
        if (!mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog.show();
        }
    }

    /**
     * Read and written under the fragment's lock in start and stop; true from a launched run until
     * stop.
     */
    private boolean isConfiguring;

    final void stop() {
        synchronized (this) {
            // Removes queued ticks, marks the run stopped, halts SunAirKiss and re-renders, which
            // shows the failure layout when a failure path set SET_FAIL first.
            mHandler.removeCallbacks(timeTask);
            isConfiguring = false;
            mStop.set(true);
            mSunAirKiss.stop();
            updateView();
        }
    }

    private boolean checkWifiConnection() {
        // Fails with a toast when there is no Wi-Fi connection or when the connected SSID differs
        // from the one given to this step.
        if (!getNetworkActivity().isWifiConnected()) {
            Toast.makeText(getContext(), R.string.no_connectivity, Toast.LENGTH_SHORT).show();
            return false;
        }

        String curSsid = getNetworkActivity().getWifiSSID(getNetworkActivity());
        // An empty SSID is accepted; otherwise it must match the Wi-Fi
        // we're currently connected to.
        if (!TextUtils.isEmpty(ssid) && !ssid.equals(curSsid)) {

            Toast.makeText(getContext(), R.string.toast_wifi_ssid_changno_connectivity, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
