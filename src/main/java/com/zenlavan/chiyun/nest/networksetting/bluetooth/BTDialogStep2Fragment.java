/*
 * Runs the Bluetooth part of device onboarding. It connects to a device by its Bluetooth MAC,
 * writes the region, a random setup token and the Wi‑Fi credentials to it, and then binds the
 * device to the account through the cloud, while a 90-second progress ring shows elapsed time.
 * start() opens the connection, and on success BTHandler chains one message per step; each later
 * message is sent only from the previous step's success callback, and the last one calls
 * bindDevice(). The shared mStop flag lets stop() cancel the whole run, because each callback and
 * queued message checks it before doing anything. When a step fails, the step view is marked
 * failed and stop() runs a second later, which switches to the failure layout.
 */
package com.zenlavan.chiyun.nest.networksetting.bluetooth;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.nest.SetNickNameActivity;
import com.zenlavan.chiyun.nest.networksetting.BaseDialogFragment;
import com.zenlavan.chiyun.nest.networksetting.view.ConfiguringStepView;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.BTUtils;
import com.zenlavan.chiyun.util.CMBlueToothUtils;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.widget.RoundProgress;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BTDialogStep2Fragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys read back in onCreate; the Bluetooth MAC uses an inline literal key that must
     * match in both places.
     */
    public static final String KEY_SSID = "mSSID";
    public static final String KEY_BSSID = "mBSSID";
    public static final String KEY_PASSWORD = "mPassWord";

    /**
     * Message codes for BTHandler, handled in this order: region, setup token, Wi‑Fi, bind.
     */
    private static final int MSG_SET_REGION = 1;
    private static final int MSG_SET_UP_TOKEN = 2;
    private static final int MSG_SET_WIFI = 3;
    private static final int MSG_BIND_DEVICE = 4;

    private static final String TAG = "BTDialogStep2Fragment";

    /**
     * Length of one configuration run in milliseconds; it is the progress ring's maximum and the
     * basis for the bind-retry cutoff.
     */
    private static final int TOTAL_TIME = 90 * 1000;
    private String mSetupToken;
    private String mSSID;
    private String mBSSID;
    private String mPassWord;
    private String mBlueToothMac;

    RoundProgress mProgress;
    TextView mProgressTv;
    private TextView mCancelTv;
    private RelativeLayout mConfiguringLy;
    private LinearLayout mFailLy;
    ConfiguringStepView mConfiguringStepView;

    private Dialog mBindDeviceSuccessDialog;

    private View mRootView;

    /**
     * Created on the thread that builds the fragment; it runs the progress ticker and the delayed
     * stop and success-dialog posts, and onDestroy clears it.
     */
    Handler mHandler = new Handler();

    long mStartTime;

    /**
     * Cancellation flag read from Bluetooth and network callbacks; once set, every pending step
     * ignores its result.
     */
    AtomicBoolean mStop = new AtomicBoolean(false);

    /**
     * Guarded together with mStop by synchronized blocks in start() and stop(); true means a run
     * is active, so start() will not begin another.
     */
    private boolean isConfiguring;

    private String mDsn;

    /**
     * updateView shows the failure layout only for SET_FAIL; the other two states show the
     * configuring layout.
     */
    protected enum SetupNetWorkState {
        SETTING, SET_SUCCESS, SET_FAIL
    }
    private SetupNetWorkState mSetupNetWorkState = SetupNetWorkState.SETTING;

    public static Fragment newInstance(String ssid, String bssid, String password, String blueToothMac) {
        BTDialogStep2Fragment fragment = new BTDialogStep2Fragment();
        Bundle args = new Bundle();
        args.putString(KEY_SSID, ssid);
        args.putString(KEY_BSSID, bssid);
        args.putString(KEY_PASSWORD, password);
        args.putString("BLUE_TOOTH_MAC", blueToothMac);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSSID = getArguments().getString(KEY_SSID);
            mBSSID = getArguments().getString(KEY_BSSID);
            mPassWord = getArguments().getString(KEY_PASSWORD);
            mBlueToothMac = getArguments().getString("BLUE_TOOTH_MAC");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The steps run in order: views are bound first, initData sets the failure state, and
        // updateView applies it. If start() then finds Bluetooth off, the failure layout is
        // already showing without another refresh.
        mRootView = inflater.inflate(R.layout.fragment_ap_dialog_step3, null);
        ButterKnife.bind(this, mRootView);
        initView();
        initData();
        updateView();
        // Permission results are not awaited; start() runs straight after the request.
        requestScanPermissions();

        //配网
        start();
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
        mProgress =  mRootView.findViewById(R.id.rp_configure);
        // Progress is measured in raw milliseconds, so a value of TOTAL_TIME fills the ring.
        mProgress.setProgressMax(TOTAL_TIME);
        mProgressTv = mRootView.findViewById(R.id.tv_progress);
        mCancelTv = mRootView.findViewById(R.id.tv_bind_device_cancel);

        mConfiguringLy = mRootView.findViewById(R.id.rl_configuring);
        mFailLy = mRootView.findViewById(R.id.ly_configure_failed);
        mConfiguringStepView = mRootView.findViewById(R.id.configuring_step_view);
        mConfiguringStepView.setState(ConfiguringStepView.State.READY);
        mRootView.findViewById(R.id.btn_try_again).setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        mProgress.setProgress(0);
        updateProgress();
    }

    private BTHandler mBtHandler;
    private void initData() {
        mBtHandler = new BTHandler(this);
        // The state starts as failed and becomes SETTING only when start() actually begins a run.
        mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_device_cancel:
                getCMActivity().getSupportFragmentManager().popBackStack();
                break;
            // Only restarts the progress timer; no Bluetooth or bind step is run from here.
            case R.id.tv_bind_device_try_again:
                mStartTime = SystemClock.elapsedRealtime();
                mStop.set(false);
                mHandler.post(timeTask);
                break;
            case R.id.btn_try_again:
                // Begins a new run only if stop() has already cleared isConfiguring.
                start();
                break;
        }
    }

    private void updateView() {
        switch (mSetupNetWorkState) {
            case SETTING:
                mConfiguringLy.setVisibility(View.VISIBLE);
                mFailLy.setVisibility(View.GONE);
                updateProgress();
                break;
            case SET_SUCCESS:
                // Leaves the progress text alone, so a finished bind keeps the "100%" written by
                // the success callback.
                mConfiguringLy.setVisibility(View.VISIBLE);
                mFailLy.setVisibility(View.GONE);
                break;
            case SET_FAIL:
                mConfiguringLy.setVisibility(View.GONE);
                mFailLy.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateProgress() {
        // Elapsed milliseconds since mStartTime, e.g. 45000 ms gives 45000*100/90000 = 50%; the
        // value is clamped to 0..100 before it is shown.
        int time = (int) (SystemClock.elapsedRealtime() - mStartTime);
        mProgress.setProgress(time);
        time = (time * 100) / TOTAL_TIME;
        if (time < 0) {
            time = 0;
        }
        if (time > 100) {
            time = 100;
        }
        mProgressTv.setText(time + "%");
    }

    private void start() {
        LogUtil.d("------ 1");
        synchronized (this) {
            // With Bluetooth off, the run never starts and isConfiguring stays false, so a later
            // retry can proceed.
            if (!CMBlueToothUtils.isBlueToothOpen()) {
                LogUtil.d("------ 2");
                CMToast.toast(getContext(), R.string.toast_blue_tooth_open);
                mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                return;
            }
            LogUtil.d("------ 3");
            if (!isConfiguring) {
                mStartTime = SystemClock.elapsedRealtime();
                isConfiguring = true;
                // mStop must be cleared before timeTask is posted or the connect callback fires,
                // otherwise both would treat the run as cancelled.
                mStop.set(false);
                mHandler.post(timeTask);
                mSetupNetWorkState = SetupNetWorkState.SETTING;
                mConfiguringStepView.setState(ConfiguringStepView.State.STEP_1_WORKING);
                updateView();
                LogUtil.d("------ 4");
                // The callback may arrive after stop(); the mStop check drops it in that case.
                BTUtils.getInstance().connect(mBlueToothMac, (success, dsn, message, errorCode) -> {
                    if (!mStop.get()) {
                        if (success) {
                            //蓝牙连接成功 发送消息到handler
                            mDsn = dsn;
                            // The DSN from the connection is kept for the bind call and the
                            // success dialog, and the region step is queued two seconds later.
                            mBtHandler.sendEmptyMessageDelayed(MSG_SET_REGION, 2000);
                        } else {
                            setStep1Fail();
                            CMToast.toast(getContext(), R.string.toast_bluetooth_connect_fail);
                        }
                    }
                });
                LogUtil.d("------ 5");
            }
        }
    }

    /**
     * Holds the fragment weakly so queued step messages do not keep a destroyed fragment alive; a
     * collected fragment or a set mStop makes a message a no-op.
     */
    private static class BTHandler extends Handler {
        private WeakReference<BTDialogStep2Fragment> ref;
        public BTHandler(BTDialogStep2Fragment fragment){
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (ref == null || ref.get() == null) {
                return ;
            }
            BTDialogStep2Fragment fragment = ref.get();
            if (fragment.mStop.get()) {
                return ;
            }
            switch (msg.what) {
                case MSG_SET_REGION:
                    // Each step's success callback sends the next message through this same
                    // handler, so the steps never overlap.
                    BTUtils.getInstance().setRegion(AppParameters.getRegionStr(), success -> {
                        CMLog.i(TAG,"设置区域" + (success ? "成功" : "失败"));
                        if (success) {
                            this.sendEmptyMessage(MSG_SET_UP_TOKEN);
                        } else {
                            fragment.setStep1Fail();
                            CMToast.toast(fragment.getContext(), R.string.toast_region_setting_fail);
                        }
                    });
                    break;
                case MSG_SET_UP_TOKEN:
                    // The token is saved on the fragment because the same value written to the
                    // device must be sent with the cloud bind request.
                    fragment.mSetupToken = ObjectUtils.generateRandomToken(8);
                    BTUtils.getInstance().setSetupToken(fragment.mSetupToken, success -> {
                        CMLog.i(TAG,"设置SetupToken" + (success ? "成功" : "失败"));
                        if (success) {
                            this.sendEmptyMessage(MSG_SET_WIFI);
                        } else {
                            fragment.setStep1Fail();
                            CMToast.toast(fragment.getContext(), R.string.toast_setup_token_setting_fail);
                        }
                    });
                    break;
                case MSG_SET_WIFI:
                    BTUtils.getInstance().setWifi(fragment.mSSID, fragment.mBSSID, fragment.mPassWord, success -> {
                        if (success) {
                            CMLog.i(TAG,"设置Wifi成功");
                            this.sendEmptyMessage(MSG_BIND_DEVICE);
                        } else {
                            fragment.setStep1Fail();
                            CMToast.toast(fragment.getContext(), R.string.toast_wifi_setting_fail);
                            CMLog.i(TAG,"设置Wifi失败" +
                                    " SSID:" + fragment.mSSID +
                                    " /BSSID:" + fragment.mBSSID);
                        }
                    });
                    break;
                case MSG_BIND_DEVICE:
                    // autoRetry is passed as true here, so cloud bind errors are retried until the
                    // time cutoff in bindDevice.
                    fragment.bindDevice(fragment.mDsn, fragment.mSetupToken, true);
                    break;
            }
        }
    }

    /**
     * Used by the connect step and all three Bluetooth write steps. The configuring layout stays
     * visible until the delayed stop() calls updateView and shows the failure layout.
     */
    private void setStep1Fail() {
        mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_1_FAIL);
        mHandler.postDelayed(() -> {
            stop();
        }, 1000);
    }

    /**
     * Refreshes the progress every 100 ms. It stops rescheduling once mStop is set, TOTAL_TIME has
     * passed, or the fragment is detached; it does not change the setup state.
     */
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (!mStop.get() && SystemClock.elapsedRealtime() - mStartTime < TOTAL_TIME) {
                if (!isDetached()) {
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    /**
     * Uses a fresh Handler rather than mHandler, so onDestroy does not remove this post; the
     * isDetached and mStop checks guard it instead.
     */
    final void bindDeviceDelay(String dsn, String setupToken,boolean autoRetry, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    if (!mStop.get()) {
                        bindDevice(dsn,setupToken,autoRetry);
                    }
                }
            }
        },delay);
    }

    /**
     * The bind goes through the app's network layer with the device's DSN and the setup token
     * written over Bluetooth.
     */
    private void bindDevice(String dsn, String setupToken, boolean autoRetry) {
        Log.e("111", "------------Bind Device");
        CMLog.i(TAG, "开始绑定设备" + dsn + " " + setupToken + " " + autoRetry);
        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_2_WORKING);
        MsgHelper.getInstance().getGenerator().bind(null, dsn, setupToken, true,
                new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice aylaDevice) {
                        if (!mStop.get()) {
                            mConfiguringStepView.setState(ConfiguringStepView.State.STEP_3_WORKING);
                            // stop() sets mStop but removes only timeTask, so the dialog post
                            // below still runs. The state is still SETTING here, so the
                            // configuring layout stays.
                            stop();
                            mProgress.setProgress(TOTAL_TIME);
                            mProgressTv.setText("100%");

                            mHandler.postDelayed(() -> {
                                showBindDeviceSuccessDialog();
                            }, 1000);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        LogUtil.e(error.getMessage());
                        if (!mStop.get()) {
                            // The cutoff is 90000*14/15 = 84000 ms. An error at 80 s schedules a
                            // retry at 83 s; an error at 84 s or later, or any error with
                            // autoRetry off, ends the run as failed.
                            if (!autoRetry || SystemClock.elapsedRealtime() - mStartTime >= (TOTAL_TIME * 14 / 15)) {
                                mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                                mConfiguringStepView.setState(ConfiguringStepView.State.STEP_2_FAIL);
                                mHandler.postDelayed(() -> {
                                    stop();
                                }, 1000);
                                LogUtil.d("绑定设备： : onErrorResponse code = " + error);
                            } else {
                                bindDeviceDelay(dsn, setupToken, autoRetry,3 * 1000);
                            }
                        }
                    }
                });
    }

    private void requestScanPermissions() {
        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void onRequestPermissionGranted(int requestCode, List<String> allGrantedPermissions) {

    }


    final void showBindDeviceSuccessDialog() {
        // Built once and kept, and shown only if it is not already showing, so repeated calls do
        // not stack dialogs.
        if (mBindDeviceSuccessDialog == null) {
            mBindDeviceSuccessDialog = new AlertDialog.Builder(getCMActivity()).setTitle(getString(R.string.dialog_title_bind_success))
                    .setMessage(getString(R.string.dialog_content_bind_success_message, mDsn)).setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getNetworkActivity().exitOnboarding();
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(getContext(), SetNickNameActivity.class);
                            // Opens the nickname screen for the newly bound device, identified by
                            // its DSN.
                            intent.putExtra("set_nickname_type", 2);
                            intent.putExtra("device_id", mDsn);
                            startActivity(intent);

                            getNetworkActivity().exitOnboarding();
                        }
                    }).create();
        }
        if (!mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog.show();
        }
    }

    /**
     * Resets the run: it stops the ticker, allows start() again, and cancels pending steps through
     * mStop. It then refreshes the layout for the current state.
     */
    final void stop() {
        synchronized (this) {
            mHandler.removeCallbacks(timeTask);
            isConfiguring = false;
            mStop.set(true);
            updateView();
        }
    }
}
