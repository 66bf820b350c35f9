/*
 * Drives the third step of hotspot-based Wi-Fi provisioning. It joins the device's own access
 * point, hands the device the home network credentials and a random setup token, returns the phone
 * to its original network, and then binds the device to the account, all within a 90-second budget
 * shown on a progress ring. start() begins the chain, and each stage is an asynchronous AylaSetup
 * or bind callback that schedules the next, in the order device AP, credentials, original network,
 * bind. The shared AtomicBoolean mStop, set by stop(), makes late callbacks return early. timeTask
 * polls elapsed time to refresh progress and abandon setup at the limit, and a successful bind
 * ends in a dialog leading to naming the device.
 */
package com.zenlavan.chiyun.nest.networksetting.ap;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.agilelink.framework.Logger;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.enums.ConfigType;
import com.zenlavan.chiyun.nest.SetNickNameActivity;
import com.zenlavan.chiyun.nest.networksetting.BaseDialogFragment;
import com.zenlavan.chiyun.nest.networksetting.view.ConfiguringStepView;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.CMNetworkManager;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.util.ErrorUtils;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.widget.RoundProgress;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers with AylaSetup as a device Wi-Fi state listener, but wifiStateChanged is empty, so
 * progress comes only from the callbacks of the calls made in the chain.
 */
public class APDialogStep3Fragment extends BaseDialogFragment implements View.OnClickListener,
        AylaSetup.DeviceWifiStateChangeListener {

    /**
     * Argument keys shared by newInstance and onCreate. The config type uses the literal key
     * "ConfigType" in both places, so the two must change together.
     */
    public final static String KEY_SSID = "mSSID";
    public final static String KEY_PASSWORD = "mPassWord";
    public final static String KEY_USMART_SSID = "usmart_ssid";
    private static final String TAG = "APDialogStep3Fragment";
    /**
     * Request code sent with the location permission prompt in requestScanPermissions.
     */
    private final static int REQUEST_LOCATION = 2;
    /**
     * Overall budget in milliseconds and also the progress ring's maximum, so the ring is fed raw
     * elapsed milliseconds.
     */
    private static final int TOTAL_TIME = 90 * 1000; //90s
    /**
     * Replaced by a new instance each time connectToDeviceAP runs; the later stages and exitSetup
     * all use whichever instance is current.
     */
    private AylaSetup _aylaSetup;
    TextView mProgressTv;
    ConfiguringStepView mConfiguringStepView;
    private View mRootView;
    /**
     * The DSN and token are filled once the device hotspot answers, and the bind try-again click
     * reuses them to resume at the reconnect stage.
     */
    private String mDsn;
    private String mSetupToken;
    private Dialog mBindDeviceSuccessDialog;
    /**
     * Read and written only under the fragment's monitor in start and stop, so a second start
     * while a run is active does nothing.
     */
    private boolean isConfiguring;
    private ConfigType mConfigType;
    private String mSSID;
    private String mPassWord;
    private String mUSmartSSID; // 设备热点的ssid

    /**
     * Packs the home credentials, the device hotspot SSID and the config type into arguments,
     * which onCreate reads back.
     */
    public static Fragment newInstance(String strSSID, String strPassWord, String strUsmartSsid, ConfigType configType){
        APDialogStep3Fragment fragment = new APDialogStep3Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SSID, strSSID);
        bundle.putString(KEY_PASSWORD, strPassWord);
        bundle.putString(KEY_USMART_SSID, strUsmartSsid);
        bundle.putSerializable("ConfigType",configType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null, and checkWifiConnection then lets setup proceed,
        // because a null config type takes neither of its branches.
        if (getArguments() != null){
            mSSID = getArguments().getString(KEY_SSID);
            mPassWord = getArguments().getString(KEY_PASSWORD);
            mUSmartSSID = getArguments().getString(KEY_USMART_SSID);
            mConfigType = (ConfigType) getArguments().getSerializable("ConfigType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ap_dialog_step3, null);
        ButterKnife.bind(this, mRootView);
        // Views must be looked up before start() runs, because start updates the step view and the
        // layouts.
        initView();
        initAylaRegistration();
        // The failure layout is the starting state; start() switches to SETTING only after the
        // Wi-Fi check passes, so a failed check leaves the try-again button showing.
        mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
        updateView();
        start(); // 开始配网
        return mRootView;
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        // Clears the toolbar title; the dialog title is set in initView instead.
        setTitle("");
    }

    /**
     * Looks up the progress ring, the percentage label and the two alternating layouts, and routes
     * the try-again and cancel views to onClick.
     */
    private void initView(){
        setDialogTitle(mRootView, getString(R.string.add_device_common_dialog_step3_title));
        setCloseBtn(mRootView);
        mProgress = mRootView.findViewById(R.id.rp_configure);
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
        // Runs before mStartTime is set by start, so the label here relies on the clamping in
        // updateProgress.
        updateProgress();
    }

    /**
     * Leaves onboarding when the shared core or its device manager is missing. It returns nothing,
     * so onCreateView carries on either way.
     */
    private void initAylaRegistration() {
        AMAPCore core = AMAPCore.sharedInstance();

        if (core == null) {
            getNetworkActivity().exitOnboarding();
            return;
        }
        if (core.getDeviceManager() == null) {
            getNetworkActivity().exitOnboarding();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies layout visibility from the stored state, covering state changes made while
        // the fragment was paused.
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer and any late callbacks and leaves setup before releasing the networks
        // that were brought up for setup.
        mHandler.removeCallbacksAndMessages(null);
        exitSetup();
        stop();
        CMNetworkManager.getInstance(getContext()).deBringupAllNetWork();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Starts a full run again from the device hotspot; start ignores it while a run is
            // active.
            case R.id.btn_try_again:
                start();
                break;
            // Resumes at the return to the original network, using the stored DSN and token. The
            // timer restarts from now, without rebuilding AylaSetup and without touching
            // isConfiguring.
            case R.id.tv_bind_device_try_again:
                mStartTime = SystemClock.elapsedRealtime();
                mStop.set(false);
                mHandler.post(timeTask);
                connectMobileToOriginalNetworkAndConfirmDeviceConnection(mDsn, mSetupToken);
                break;
            // Leaves this screen by popping the back stack.
            case R.id.tv_bind_device_cancel:
                getCMActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the setup state to which of the two layouts is visible. SETTING and SET_SUCCESS both
     * keep the progress layout, and mBindState is only logged.
     */
    private void updateView(){
        LogUtil.d("update view " + mSetupNetWorkState.name());
        LogUtil.d("update view " + mBindState.name());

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
    }

    /**
     * Elapsed milliseconds go straight to the ring and are scaled to a whole percent for the
     * label. For example, 45000 ms gives 45000*100/90000 = 50%, and integer division makes 899 ms
     * show 0%.
     */
    private void updateProgress(){
        int curProgress = (int) (SystemClock.elapsedRealtime() - mStartTime);
        mProgress.setProgress(curProgress);
        long progress = (curProgress * 100 / TOTAL_TIME);
        // Clamping keeps the label within 0 to 100 when elapsed time is out of range, such as
        // before mStartTime is set or past the time limit.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        mProgressTv.setText(progress + "%");
    }



    // 开始配网
    private void start(){
        // The matching deBringupAllNetWork call is made in onDestroy.
        CMNetworkManager.getInstance(getContext()).bringupWifiNetWork();
        LogUtil.d("------ 1");
        // Checking and setting isConfiguring under the same monitor as stop() keeps two starts
        // from both launching a run.
        synchronized (this) {
            if(!checkWifiConnection()){
                LogUtil.d("------ 2");
                // Only the state field changes here. The failure layout already showing stays, and
                // the toast from checkWifiConnection gives the reason.
                mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                return;
            }
            LogUtil.d("------ 3");
            if(!isConfiguring) {
                // The progress ring, the bind retry cutoff and the overall timeout all measure
                // from this moment.
                mStartTime = SystemClock.elapsedRealtime();
                isConfiguring = true;
                // Clearing mStop re-enables this run's callbacks. It must come before posting
                // timeTask, which stops rescheduling once mStop is set.
                mStop.set(false);
                mHandler.post(timeTask);
                mSetupNetWorkState = SetupNetWorkState.SETTING;
                mConfiguringStepView.setState(ConfiguringStepView.State.STEP_1_WORKING);
                updateView();
                LogUtil.d("------ 4");
                connectToDeviceAP(mUSmartSSID);
                LogUtil.d("------ 5");
            }
        }
    }
    /**
     * Stage one joins the device hotspot, rejects devices lacking the configured feature, and
     * records the DSN plus a random token (length argument 8). After a 2-second wait it hands over
     * to connectDeviceToService.
     */
    private void connectToDeviceAP(String apSsid)
    {
        try {
            // The AylaSetup object is rebuilt on every start. If construction throws, _aylaSetup
            // keeps its previous value, which is null on the first attempt, and the attempt fails.
            // An earlier attempt's object no longer reports to this screen.
            if (_aylaSetup != null) {
                _aylaSetup.removeListener(this);
            }
            _aylaSetup = new AylaSetup(AMAPCore.sharedInstance().getContext(),AMAPCore.sharedInstance().getSessionManager());
            _aylaSetup.addListener(this);
        } catch (AylaError e) {
            AylaLog.e(TAG, "Failed to create AylaSetup object: " + e);
            CMToast.toast(AMAPCore.sharedInstance().getContext(),e.toString());
            exitSetup();
            return;
        }

        // 20 is the timeout argument passed to the SDK for joining the hotspot.
        _aylaSetup.connectToNewDevice(apSsid, 20,
                new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice response) {
                        // When a target manufacturer name is configured, a device without that
                        // feature ends setup with a retry toast; with no name configured, any
                        // device is accepted.
                        if (AppParameters.TARGET_MFG_NAME != null) {
                            if (!response.hasFeature(AppParameters.TARGET_MFG_NAME) && !mStop.get()) {
                                CMToast.toast(getContext(), R.string.retry_setup);
                                exitSetup();
                                LogUtil.d("connectToDeviceAP fail : feature " + AppParameters.TARGET_MFG_NAME + " not found");
                                return;
                            }
                        }
                        Logger.getInstance().logDebug("APDialogStep3Fragment", "rn: set _needsExit");

                        mDsn = response.getDsn();
                        // This token is sent to the device in connectDeviceToService and later
                        // passed to bind.
                        mSetupToken = ObjectUtils.generateRandomToken(8);
                        LogUtil.d("connectToDeviceAP success");
                        // The 2-second wait comes before the credentials are sent. The runnable
                        // does nothing if the fragment was detached or the run was stopped in the
                        // meantime.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("延时开始 connectDeviceToService");
                                if (isDetached()|| mStop.get()) {
                                    return;
                                }
                                connectDeviceToService(mSSID, mPassWord, mSetupToken);
                            }
                        }, 2000);
                    }

                }, new ErrorListener(){
                    @Override
                    public void onErrorResponse(AylaError error) {
                        // Errors arriving after stop or detach produce no toast and no second
                        // exitSetup.
                        if (isDetached() || mStop.get()) {
                            return;
                        }
                        CMToast.toast(getContext(), ErrorUtils.getUserMessage(getContext(),error, R.string.retry_setup));
                        exitSetup();
                        LogUtil.d("connectToDeviceAP fail");
                    }
                }
        );
    }

    /**
     * Stage two sends the home SSID, password, setup token and region to the device, plus the
     * phone's last known position when one can be read. Both success and failure continue to the
     * reconnect stage.
     */
    private void connectDeviceToService(String ssid, String password, final String setupToken)
    {
        LocationManager manager = (LocationManager) getNetworkActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // These are boxed so the ternaries below can pass null; lat and lng are sent only when
        // valid is true, and otherwise both go as null.
        Double lat = 0.0;
        Double lng = 0.0;
        Boolean valid = false;

        boolean isGPSEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER);

        // With both GPS and network providers off, only a warning toast appears, and setup
        // continues without coordinates.
        if (!isGPSEnabled && !isNetworkEnabled) {
            CMToast.toast(getContext(), R.string.warning_location_accuracy);
        } else {
            // enabledOnly is false, so the best provider is chosen among all providers, not only
            // the enabled ones.
            String locationProvider = manager.getBestProvider(criteria, false);

            // Both location permissions are needed to read the last position. If either is
            // missing, the prompt is shown, but this attempt does not wait for the result and goes
            // ahead without coordinates.
            if ((ActivityCompat.checkSelfPermission(getCMActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(getCMActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                Location location = manager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    // Device location is available on the mobile device.
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    valid = true;
                }
            } else requestScanPermissions();
        }
        // 60 is the timeout argument for this call.
        _aylaSetup.connectDeviceToService(  ssid, password, mSetupToken, AppParameters.getRegionStr(), valid ? lat : null, valid ? lng : null, 60, new Response.Listener<AylaWifiStatus>() {
            @Override
            public void onResponse(AylaWifiStatus response) {
                if (mStop.get()) {
                    return;
                }
                // SET_SUCCESS keeps the progress layout visible, so the screen looks the same
                // while the flow moves on to binding.
                mSetupNetWorkState = SetupNetWorkState.SET_SUCCESS;
                updateView();
                //跳到 绑定流程
                LogUtil.d("connectDeviceToService success");
                connectMobileToOriginalNetworkAndConfirmDeviceConnection(mDsn, setupToken);
            }
        }, new ErrorListener() {
            // Even on failure the device may already have received the credentials, so the flow
            // still returns to the original network and tries to bind, unless it was stopped.
            @Override
            public void onErrorResponse(AylaError error) {
                if (mStop.get()) {
                    return;
                }
                // 即使失败也继续走绑定流程
                LogUtil.d("connectDeviceToService fail,but continue to connectMobileToOriginalNetworkAndConfirmDeviceConnection");
                connectMobileToOriginalNetworkAndConfirmDeviceConnection(mDsn, setupToken);
            }
        });
    }


    // Step2
    private void connectMobileToOriginalNetworkAndConfirmDeviceConnection(final String dsn, final String setupToken)
    {
        // Stage three returns the phone to the Wi-Fi it used before setup (timeout argument 20),
        // then waits 5 seconds and binds with retries allowed.
        _aylaSetup.reconnectToOriginalNetwork(20,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        if (mStop.get()) {
                            return;
                        }
                        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_2_WORKING);
                        LogUtil.d("connectMobileToOriginalNetworkAndConfirmDeviceConnection：连接到原来的wifi成功 success");

                        // 等待5秒后开始绑定
                        bindDeviceDelay(dsn, setupToken, true,5*1000);
                    }
                }, new ErrorListener(){
                    @Override
                    public void onErrorResponse(AylaError error) {
                        if (mStop.get()) {
                            return;
                        }
                        // Failing to get back to the original network ends the run: exitSetup
                        // shows the failure layout and stops the timer.
                        CMToast.toast(getContext(), ErrorUtils.getUserMessage(getContext(), error, R.string.unknown_error));
                        exitSetup();
                        LogUtil.d("connectMobileToOriginalNetworkAndConfirmDeviceConnection：连接到原来的wifi失败 fail");
                    }
                }
        );
    }
    /**
     * Posts on a new Handler tied to the calling thread's looper, so neither stop() nor onDestroy
     * removes these posts. The mStop and isDetached check inside the runnable is what cancels
     * them.
     */
    private void bindDeviceDelay(final String dsn, final String setupToken, final boolean isRetry, int delay){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached() || mStop.get()) {
                    return;
                }
                bindDevice(dsn, setupToken, isRetry);
            }
        },delay);
    }
    /**
     * Stage four binds the DSN with the setup token through MsgHelper's generator. Success fills
     * the ring and, one second later, shows the success dialog; failure either retries or shows
     * the failure layout.
     */
    private void bindDevice(final String dsn, final String setupToken, final boolean isRetry) { // isRetry 是否需要重试

        Log.e("111","------------Bind Device");
        mBindState = BindState.BINGING;
        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_3_WORKING);

        MsgHelper.getInstance().getGenerator().bind(null,dsn,setupToken,true,
                new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice device) {

                        if (mStop.get()) {
                            return;
                        }
                        mBindState = BindState.BING_SUCCESS;
                        mConfiguringStepView.setState(ConfiguringStepView.State.STEP_3_SUCCESS);
                        // stop() halts timeTask before the ring is forced to full, so a later tick
                        // cannot overwrite 100% with the real elapsed value.
                        stop();
                        mProgress.setProgress(TOTAL_TIME);
                        mProgressTv.setText("100%");
                        // Posted on mHandler, which onDestroy clears, so leaving the screen within
                        // this second prevents the dialog from appearing.
                        mHandler.postDelayed(()->{
                            // 步骤3的动画延时之后再显示对话框
                            showBindDeviceSuccessDialog();
                        }, 1 * 1000);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        LogUtil.e(error.getMessage());
                        if (mStop.get()) {
                            return;
                        }
                        // TOTAL_TIME - 6000 is 84000 ms. An error 80 s after mStartTime schedules
                        // another attempt in 3 s; an error at 84 s or later, or any error when
                        // isRetry is false, ends the run.
                        if (!isRetry || SystemClock.elapsedRealtime() - mStartTime >= TOTAL_TIME - 6000) {  // stop retrying 6 seconds before the overall timeout
                            mBindState = BindState.BING_FAIL;
                            mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
                            mConfiguringStepView.setState(ConfiguringStepView.State.STEP_2_FAIL);
                            updateView();
                            stop();
                            LogUtil.d("绑定设备： : onErrorResponse code = " + error);
                        } else {
                            bindDeviceDelay(dsn, setupToken, isRetry, 3*1000);
                        }
                    }
                });
    }


    /**
     * Required by DeviceWifiStateChangeListener; device Wi-Fi state reports are ignored.
     */
    @Override
    public void wifiStateChanged(String deviceWifiState) {

    }

    /**
     * Detaches from the current AylaSetup and exits it asynchronously, only logging the outcome.
     * Then, whether or not an AylaSetup exists, it marks the run failed, shows the failure layout
     * and calls stop(), so pending callbacks find mStop set.
     */
    private void exitSetup() {
        if(_aylaSetup != null) {
            _aylaSetup.removeListener(this);
            _aylaSetup.exitSetup(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void onResponse(AylaAPIRequest.EmptyResponse empty) {
                    AylaLog.d(TAG, "AylaSetup.exitSetup returned success");
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    AylaLog.e(TAG, "AylaSetup.exitSetup returned " + error);
                }
            });
        }

        mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
        mBindState = BindState.ALREADY_BIND;
        updateView();
        stop();
    }
    /**
     * Asks for coarse and fine location together, the same pair connectDeviceToService checks.
     */
    private void requestScanPermissions() {
        ActivityCompat.requestPermissions(getCMActivity(), new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }
    /**
     * Builds the non-cancelable success dialog once and shows it only if it is not already
     * visible, so repeated calls do not stack dialogs. Both buttons leave onboarding, and OK first
     * opens the nickname screen for the bound DSN.
     */
    final void showBindDeviceSuccessDialog() {
        if (mBindDeviceSuccessDialog == null) {
            mBindDeviceSuccessDialog = new AlertDialog.Builder(getCMActivity())
                    .setTitle(getString(R.string.dialog_title_bind_success))
                    .setMessage(getString(R.string.dialog_content_bind_success_message, mDsn))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getNetworkActivity().exitOnboarding();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(getContext(),SetNickNameActivity.class);
                            // The extras use literal key names, and the DSN goes under device_id.
                            intent.putExtra("set_nickname_type",2);
                            intent.putExtra("device_id",mDsn);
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
    // 暂停配网进程和计时器
    final void stop() {
        // Removes only timeTask from mHandler; delayed stage and bind posts stay queued and rely
        // on mStop to do nothing. The monitor keeps this consistent with the check in start.
        synchronized (this) {
            mHandler.removeCallbacks(timeTask);
            isConfiguring = false;
            mStop.set(true);
        }
    }
    /**
     * Ticks every 100 ms and refreshes progress. Once 90000 ms have passed since mStartTime, it
     * calls exitSetup, which ends the run. It stops rescheduling when mStop is set or the fragment
     * is detached.
     */
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (!mStop.get()) {
                if (SystemClock.elapsedRealtime() - mStartTime >= TOTAL_TIME ) {
                    exitSetup();
                } else {
                    if(!isDetached()){
                        mHandler.postDelayed(this, 100);
                    }
                }
            }
        }
    };
    //判断当前的wifi是否和设备热点的ssid一样
    private boolean checkWifiConnection(){
        // Only HAND_AP compares the phone's current SSID with the device hotspot SSID. An empty
        // hotspot SSID, AUTO_AP or any other type passes.
        if(mConfigType == ConfigType.HAND_AP){
            String currentSSID = getNetworkActivity().getWifiSSID(getCMActivity());
            if(!TextUtils.isEmpty(mUSmartSSID) && !mUSmartSSID.equals(currentSSID)){
                CMToast.toast(getContext(),R.string.toast_ap_wifi_ssid_change_connectivity);
                return false;
            }
        }else if(mConfigType == ConfigType.AUTO_AP){
            return true;
        }
        return true;
    }

    RoundProgress mProgress;

    private TextView mCancelTv;

    /**
     * Created with the fragment and tied to that thread's looper. It carries timeTask, the delayed
     * credentials step and the success dialog post, and onDestroy clears it.
     */
    Handler mHandler = new Handler();
    private long mStartTime;
    /**
     * Stop flag checked by the asynchronous callbacks and timeTask. It is true after stop() and
     * reset to false when a run or the bind try-again path starts.
     */
    AtomicBoolean mStop = new AtomicBoolean(false);

    /**
     * Read by updateView: SETTING and SET_SUCCESS show the progress layout, and SET_FAIL shows the
     * failure layout with its try-again button.
     */
    protected enum SetupNetWorkState {
        SETTING,
        SET_SUCCESS,         // 配对成功
        SET_FAIL         // 配对失败->重新配对
    }
    private SetupNetWorkState mSetupNetWorkState = SetupNetWorkState.SETTING;
    /**
     * Updated by the bind flow and by exitSetup, but only logged by updateView.
     */
    BindState mBindState = BindState.BINGING;   // 绑定设备进度
    private RelativeLayout mConfiguringLy;
    private LinearLayout mFailLy;

    /**
     * exitSetup sets ALREADY_BIND on every exit path.
     */
    enum BindState{
        BINGING, // 绑定中...
        BING_SUCCESS, // 绑定成功
        BING_FAIL,
        ALREADY_BIND,
    }
}
