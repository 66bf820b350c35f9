/*
 * Runs the final stage of access-point setup while a 90-second progress ring counts down. It
 * connects to the device through AylaSetup, sends it the target SSID and password, reconnects the
 * phone to its original network, then binds the device through MsgHelper's generator. start()
 * begins with connectToDeviceAP, whose success schedules connectDeviceToService; both outcomes of
 * that step lead to connectMobileToOriginalNetworkAndConfirmDeviceConnection and then to delayed,
 * retried bindDevice calls. The start timestamp, the stop and configuring flags and timeTask are
 * shared by every step. exitSetup and stop() end an attempt, and two enum states decide which
 * layouts updateView shows.
 */
package com.zenlavan.chiyun.nest.networksetting.softap;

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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.agilelink.framework.Logger;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistration;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.nest.SetNickNameActivity;
import com.zenlavan.chiyun.nest.networksetting.airkiss.NetworkActivity;
import com.zenlavan.chiyun.nest.networksetting.view.ConfiguringOldView;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.CMNetworkManager;
import com.zenlavan.chiyun.util.ErrorUtils;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.widget.RoundProgress;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as AylaSetup's Wi-Fi state listener in connectToDeviceAP and unregisters in
 * exitSetup.
 */
public class APConfiguringStep4Activity extends NetworkActivity
		implements View.OnClickListener, AylaSetup.DeviceWifiStateChangeListener {

	private static final String TAG = "APConfiguringStep4Activity";

	/**
	 * The three strings travel as extras under KEY_SSID, KEY_PASSWORD and KEY_USMART_SSID, and
	 * getData() reads them back during onMyCreate.
	 */
	public static void enter(CMActivity activity, String ssid, String password, String usmartSSID) {
		final Intent intent = new Intent(activity, APConfiguringStep4Activity.class);
		intent.putExtra(KEY_SSID, ssid);
		intent.putExtra(KEY_PASSWORD, password);
		intent.putExtra(KEY_USMART_SSID, usmartSSID);
		activity.startActivityRILO(intent);
	}

	public static final String KEY_SSID = "mSSID";
	public static final String KEY_PASSWORD = "mPassWord";
	public static final String KEY_USMART_SSID = "usmart_ssid";
	private String mSSID;
	private String mPassWord;
	/**
	 * This SSID is handed to connectToNewDevice, and checkWifiConnection compares it with the
	 * phone's current SSID unless it is empty.
	 */
	private String mUSmartSSID;
	/**
	 * mDsn and mSetupToken stay null until connectToDeviceAP succeeds; the service step, the bind
	 * step and the bind retry button all reuse them.
	 */
	private String mDsn;
	private RoundProgress mProgress;
	private TextView mProgressTv;
	private Handler mHandler = new Handler();
	/**
	 * Elapsed-realtime timestamp in ms of the current attempt; the progress ring, the 90-second
	 * timeout and the bind retry cutoff are all measured from it.
	 */
	private long start;
	/**
	 * Set by stop() so timeTask stops rescheduling; cleared whenever a new attempt or a bind retry
	 * begins.
	 */
	private AtomicBoolean stop = new AtomicBoolean(false);
	private ConfiguringOldView mConfiguringOldView;
	private TextView mConfiguringTryAgainTv;
	private RelativeLayout mConfiguringLy;
	private LinearLayout mFailLy;
    private Dialog mDeviceAlreadyBindDialog;
	private Dialog mBindDeviceSuccessDialog;
	private String mSetupToken;
	private static final int REQUEST_LOCATION = 2;

	protected enum SetupNetWorkState {
		SETTING, SET_SUCCESS, SET_FAIL
	}

	private enum BindState {
		BINGING, BING_SUCCESS, BING_FAIL, ALREADY_BIND
	}

	/**
	 * These two states are changed only by start(), the setup and bind callbacks and exitSetup.
	 * updateView turns them into layout visibility.
	 */
	private SetupNetWorkState mSetupNetWorkState = SetupNetWorkState.SETTING;
	private BindState mBindState = BindState.BINGING;
	private AylaSetup _aylaSetup;
	private AylaRegistration _aylaRegistration;

	/**
	 * 90,000 ms. It is also the ring's maximum, so the ring's progress value is just the elapsed
	 * milliseconds.
	 */
	private static final int TOTAL_TIME = 90 * 1000;

	/**
	 * initView must come before updateView and start(), which use the views, and getData before
	 * start(), which reads mUSmartSSID.
	 */
	@Override protected void onMyCreate(Bundle savedInstanceState) {
		super.onMyCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_configuring_step4);
		initView();
		getData();
		initAylaRegistration();
		updateView();
		start();
	}

	@Override protected void onToolBarCreated(
			@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
		super.onToolBarCreated(toolbar, savedInstanceState);
		setTitle("");
	}

	private void getData() {
		mSSID = getIntent().getStringExtra(KEY_SSID);
		mPassWord = getIntent().getStringExtra(KEY_PASSWORD);
		mUSmartSSID = getIntent().getStringExtra(KEY_USMART_SSID);

	}

	private void initView() {
		mProgress = findViewById(R.id.rp_configure);
		mProgress.setProgressMax(TOTAL_TIME);
		mProgressTv = findViewById(R.id.tv_progress);
		mConfiguringTryAgainTv = findViewById(R.id.tv_bind_device_try_again);
		mConfiguringLy = findViewById(R.id.rl_configuring);
		mFailLy = findViewById(R.id.ly_configure_failed);
		mConfiguringOldView = findViewById(R.id.configuring_step_view);
		mConfiguringOldView.setState(ConfiguringOldView.State.READY);
		findViewById(R.id.btn_try_again).setOnClickListener(this);
		mConfiguringTryAgainTv.setOnClickListener(this);
		mProgress.setProgress(0);
		updateProgress();
	}

	private void initAylaRegistration() {
		AMAPCore amapCore = AMAPCore.sharedInstance();
		if (amapCore == null) {
			exitOnboarding();
			return;
		}
		AylaDeviceManager deviceManager = amapCore.getDeviceManager();
		if (deviceManager == null) {
			exitOnboarding();
			return;
		}
		_aylaRegistration = deviceManager.getAylaRegistration();
	}

	/**
	 * Re-applies both states on resume, including a SET_FAIL that start() records without calling
	 * updateView itself.
	 */
	@Override protected void onMyResume() {
		super.onMyResume();
		updateView();
	}

	/**
	 * Stops the timer, then calls deBringupAllNetWork, the counterpart of the bringupWifiNetWork
	 * call made by each start().
	 */
	@Override protected void onMyDestroy() {
		super.onMyDestroy();
		stop();
		CMNetworkManager.getInstance(getApplicationContext()).deBringupAllNetWork();


	}

	@Override protected void onActivityFinishByBackPress() {
		super.onActivityFinishByBackPress();
		sendBroadcast(new Intent(APConnectWifiStep3Activity.ACTION_FINISH));

	}

	/**
	 * Required by DeviceWifiStateChangeListener; SSID changes reported by AylaSetup are ignored
	 * here.
	 */
	@Override public void wifiStateChanged(String newSSID) {
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			// start() only begins a new attempt when configuring is false, which stop() (reached
			// through exitSetup) ensures.
			case R.id.btn_try_again:
				start();

				break;
			case R.id.tv_bind_device_try_again:

				// Retries only the reconnect and bind steps with the saved DSN and token,
				// restarting the clock and timer by hand. start() would instead reconnect to the
				// device and send the credentials again.
				start = SystemClock.elapsedRealtime();
				stop.set(false);
				mHandler.post(timeTask);
				connectMobileToOriginalNetworkAndConfirmDeviceConnection(
						mDsn, mSetupToken);

				break;

			default:
				break;
		}

	}

	/**
	 * SETTING and SET_SUCCESS show the configuring layout and SET_FAIL the failure layout. The
	 * bind retry text is visible only in BING_FAIL; INVISIBLE keeps its space in the layout.
	 */
	private void updateView() {

		LogUtil.d("update view " + mSetupNetWorkState.name());
		LogUtil.d("update view " + mBindState.name());

		switch (mSetupNetWorkState) {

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
	 * The ring gets raw milliseconds and the label a percentage. For example, 45,000 ms gives
	 * 45,000 × 100 / 90,000 = 50%. The clamp keeps the label within 0–100% whatever the elapsed
	 * value.
	 */
	private void updateProgress() {
		int passTime = (int) (SystemClock.elapsedRealtime() - start);
		mProgress.setProgress(passTime);
		long progress = (passTime * 100) / TOTAL_TIME;
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		mProgressTv.setText(progress + "%");
	}

	/**
	 * Ticks every 100 ms on mHandler and refreshes the progress each time. It reschedules itself
	 * until stop is set, the activity is destroyed or TOTAL_TIME has passed. A timeout that
	 * arrives before stop() has run ends the attempt through exitSetup.
	 */
	private Runnable timeTask = new Runnable() {
		@Override public void run() {
			updateProgress();
			if (!stop.get()) {
				long currentTime = SystemClock.elapsedRealtime();
				if ((currentTime - start) < TOTAL_TIME) {
					if (!isDestroyed()) {
						mHandler.postDelayed(this, 100);
					}
				} else {
					exitSetup();
				}
			}
		}
	};

	/**
	 * If the phone is not on mUSmartSSID, start() only records SET_FAIL. Otherwise, when no
	 * attempt is running, it resets the clock, starts timeTask, marks step 1 and connects to the
	 * device. The lock pairs with stop(), so checking and setting configuring cannot interleave
	 * with it.
	 */
	private void start() {
		CMNetworkManager.getInstance(getApplicationContext()).bringupWifiNetWork();

		LogUtil.d("------ 1");
		synchronized (this) {
			if (!checkWifiConnection()) {
				LogUtil.d("------ 2");
				mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
				return;
			}
			LogUtil.d("------ 3");
			if (!configuring) {
				start = SystemClock.elapsedRealtime();
				configuring = true;
				stop.set(false);
				mHandler.post(timeTask);
				mSetupNetWorkState = SetupNetWorkState.SETTING;
				mConfiguringOldView.setState(ConfiguringOldView.State.STEP_1_WORKING);
				updateView();
				LogUtil.d("------ 4");
				connectToDeviceAP(mUSmartSSID);
				LogUtil.d("------ 5");
			}

		}

	}

	/**
	 * True from start() until stop(); it keeps a second try-again tap from starting an overlapping
	 * attempt.
	 */
	private boolean configuring;

	private void connectToDeviceAP(final String ssid) {
		try {
			// If construction throws, _aylaSetup stays null or keeps its old value, and the
			// attempt fails.
			_aylaSetup = new AylaSetup(AMAPCore.sharedInstance().getContext(),
					AMAPCore.sharedInstance().getSessionManager());
			_aylaSetup.addListener(this);
		} catch (AylaError error) {
			AylaLog.e(TAG, "Failed to create AylaSetup object: " + error);
			Toast.makeText(AMAPCore.sharedInstance().getContext(), error.toString(), Toast.LENGTH_LONG).show();
			exitSetup();
			return;
		}

		Response.Listener<AylaSetupDevice> connectDeviceSuccess = new Response.Listener<AylaSetupDevice>() {
			@Override public void onResponse(AylaSetupDevice response) {
				// When AppParameters.TARGET_MFG_NAME is set, the device must report it as a
				// feature or the attempt is abandoned; a null value accepts any device.
				if (AppParameters.TARGET_MFG_NAME != null && !response.hasFeature(AppParameters.TARGET_MFG_NAME)) {
					Toast.makeText(getContext(), R.string.retry_setup, Toast.LENGTH_LONG).show();
					exitSetup();
					LogUtil.d("connectToDeviceAP fail : feature " + AppParameters.TARGET_MFG_NAME + " not found");
				} else {
					Logger.getInstance();
					Logger.logDebug(TAG, "rn: set _needsExit");

					// The DSN and the token from generateRandomToken(8) are kept in fields because
					// the service step, the bind step and the bind retry button all need them.
					mDsn = response.getDsn();
					mSetupToken = ObjectUtils.generateRandomToken(8);
					LogUtil.d("connectToDeviceAP success");

					//模块就绪
					mHandler.postDelayed(new Runnable() {
						@Override public void run() {
							LogUtil.d("延时开始 connectDeviceToService");
							// Skips the next step if the screen was destroyed during the 2-second
							// wait.
							if (!isDestroyed()) {
								connectDeviceToService(mSSID, mPassWord, mSetupToken);
							}
						}
					}, 2000);

				}

			}
		};


		ErrorListener connectDeviceFail = new ErrorListener() {
			@Override public void onErrorResponse(AylaError error) {
				Toast.makeText(getContext(),ErrorUtils.getUserMessage(getContext(), error, R.string.retry_setup),Toast.LENGTH_LONG).show();
				exitSetup();
				LogUtil.d("connectToDeviceAP fail");
			}


		};

		// Success continues to connectDeviceToService after a delay; failure shows a message and
		// ends the attempt through exitSetup.
		_aylaSetup.connectToNewDevice(ssid,20,connectDeviceSuccess,connectDeviceFail);
	}



	/**
	 * Coordinates are sent only when a provider is enabled, both location permissions are already
	 * granted and a last known fix exists; otherwise latitude and longitude go as null.
	 * requestScanPermissions does not wait for the user's answer, so this attempt still goes on
	 * without a location.
	 */
	private void connectDeviceToService(final String ssid, String password, final String registrationToken) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Criteria用来设置查找的条件
		Criteria criteria = new Criteria();

		boolean hasLocation = false;
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		double longitude = 0.0;
		double latitude = 0.0;
		if (!gpsEnabled && !networkEnabled){
			Toast.makeText(this, R.string.warning_location_accuracy, Toast.LENGTH_SHORT).show();
		} else {
			// 从可用的位置提供器中，匹配以上标准的最佳提供器
			String curProvider = locationManager.getBestProvider(criteria, false);
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
				Location location = locationManager.getLastKnownLocation(curProvider);
				if(location!=null){
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					hasLocation = true;
				}
			} else {
				requestScanPermissions();
			}
		}
		// Success and failure of the credential step both continue to the reconnect step; only
		// success marks SET_SUCCESS first.
		Response.Listener<AylaWifiStatus> wifiStatusResponse = new Response.Listener<AylaWifiStatus>() {
			@Override public void onResponse(AylaWifiStatus response) {
				mSetupNetWorkState = SetupNetWorkState.SET_SUCCESS;
				updateView();
				LogUtil.d("connectDeviceToService success");
				connectMobileToOriginalNetworkAndConfirmDeviceConnection(
						mDsn, registrationToken);
			}
		};
		ErrorListener connectDeviceToServiceFail=new ErrorListener() {
			@Override public void onErrorResponse(AylaError error) {
				LogUtil.d("connectDeviceToService fail,but continue to connectMobileToOriginalNetworkAndConfirmDeviceConnection");
				connectMobileToOriginalNetworkAndConfirmDeviceConnection(
						mDsn, registrationToken);
			}
		};
		_aylaSetup.connectDeviceToService(ssid, password,
				mSetupToken,
				AppParameters.getRegionStr(),
				hasLocation ? Double.valueOf(latitude) : null, hasLocation ? Double.valueOf(longitude) : null, 60,
                wifiStatusResponse, connectDeviceToServiceFail);
	}

	/**
	 * Reconnects the phone to its original network. On success it waits 5 s and starts binding
	 * with retries; on failure it ends the attempt through exitSetup. The bind retry button also
	 * enters here.
	 */
	private void connectMobileToOriginalNetworkAndConfirmDeviceConnection(
			final String dsn, final String registrationToken) {

		Response.Listener<AylaAPIRequest.EmptyResponse> reconnectSuccess = new Response.Listener<AylaAPIRequest.EmptyResponse>() {
			@Override public void onResponse(AylaAPIRequest.EmptyResponse response) {
				mConfiguringOldView.setState(ConfiguringOldView.State.STEP_2_WORKING);
				LogUtil.d("connectMobileToOriginalNetworkAndConfirmDeviceConnection：连接到原来的wifi成功 success");
				bindDeviceDelay(dsn, registrationToken, true, 5 * 1000);
			}
		};

		ErrorListener reconnectFail = new ErrorListener() {
			@Override public void onErrorResponse(AylaError error) {
				Toast.makeText(getContext(),ErrorUtils.getUserMessage(getContext(), error, R.string.unknown_error),Toast.LENGTH_LONG).show();
				exitSetup();
				LogUtil.d("connectMobileToOriginalNetworkAndConfirmDeviceConnection：连接到原来的wifi失败 fail");
			}

		};
		_aylaSetup.reconnectToOriginalNetwork(20,reconnectSuccess, reconnectFail);

	}

	/**
	 * The new Handler uses the calling thread's looper and is not cancelled by stop(), so the
	 * isDestroyed check is what drops a pending bind once the screen is gone.
	 */
	private void bindDeviceDelay(final String dsn, final String registrationToken, final boolean needTry, int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				if (!isDestroyed()) {
					bindDevice(dsn, registrationToken, needTry);
				}
			}
		}, delay);

	}

	private void bindDevice(
			final String dsn,
			final String registrationToken,
			final boolean autoRetry) {

		Log.e("111", "------------Bind Device");

		mBindState = BindState.BINGING;
		mConfiguringOldView.setState(ConfiguringOldView.State.STEP_2_WORKING);
		MsgHelper.getInstance().getGenerator().bind(null, dsn, registrationToken, true,
				new Response.Listener<AylaDevice>() {
					@Override
					public void onResponse(AylaDevice aylaDevice) {
						mBindState = BindState.BING_SUCCESS;
						mConfiguringOldView.setState(ConfiguringOldView.State.STEP_3_WORKING);
						// Stopping the timer first keeps timeTask from overwriting the 100% set
						// below or calling exitSetup.
						stop();
						showBindDeviceSuccessDialog();
						mProgress.setProgress(TOTAL_TIME);
						mProgressTv.setText("100%");
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(AylaError error) {
						LogUtil.e(error.getMessage());
						// Errors are retried every 3 s while less than 84 s (90 − 6) have passed
						// since start. An error at 80 s schedules another try at about 83 s; one
						// at 85 s marks BING_FAIL, shows the retry text and stops the timer.
						long currentTime = SystemClock.elapsedRealtime();
						// keep retrying until shortly before the overall timeout
						if (autoRetry && (currentTime - start) < (TOTAL_TIME - 6 * 1000)) {
							bindDeviceDelay(dsn, registrationToken, autoRetry, 3 * 1000);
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

	/**
	 * Used on timeout and on device-connect, feature-check and reconnect failures. It leaves
	 * AylaSetup with log-only callbacks when a setup object exists, then shows the failure layout.
	 * ALREADY_BIND here only hides the bind retry text.
	 */
	private void exitSetup() {
		if (_aylaSetup != null) {
			_aylaSetup.removeListener(this);
			_aylaSetup.exitSetup(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
				@Override
				public void onResponse(AylaAPIRequest.EmptyResponse response) {
					AylaLog.d(TAG, "AylaSetup.exitSetup returned success");
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(AylaError err) {
					AylaLog.e(TAG, "AylaSetup.exitSetup returned " + err);
				}
			});
		}
		mSetupNetWorkState = SetupNetWorkState.SET_FAIL;
		mBindState = BindState.ALREADY_BIND;
		updateView();
		stop();
	}

	private void requestScanPermissions() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				REQUEST_LOCATION);
	}

	/**
	 * The dialog is built once and reused, and it cannot be cancelled. Both buttons call
	 * exitOnboarding; OK first opens SetNickNameActivity with type 2 and the DSN.
	 */
	private void showBindDeviceSuccessDialog() {
		if (mBindDeviceSuccessDialog == null){
			mBindDeviceSuccessDialog  = new AlertDialog.Builder(this)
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
							Intent setNickNameIntent = new Intent(getContext(), SetNickNameActivity.class);
							setNickNameIntent.putExtra("set_nickname_type", 2);
							setNickNameIntent.putExtra("device_id", mDsn);
							startActivity(setNickNameIntent);
							exitOnboarding();
						}
					})
					.create();
		}
		if (!mBindDeviceSuccessDialog.isShowing()){
			mBindDeviceSuccessDialog.show();
		}
	}

	/**
	 * Can be called repeatedly. It removes any queued timeTask, clears configuring and sets the
	 * stop flag, so a tick already running does not reschedule.
	 */
	private void stop() {
		synchronized (this) {
			mHandler.removeCallbacks(timeTask);
			configuring = false;
			stop.set(true);
		}
	}


	/**
	 * start() relies on this to require that the phone is still on the SSID given by
	 * KEY_USMART_SSID before connecting; an empty value skips the check.
	 */
	private boolean checkWifiConnection() {
		String currentSSID = getWifiSSID(this);
		if (TextUtils.isEmpty(mUSmartSSID) || mUSmartSSID.equals(currentSSID)) {
			return true;
		} else {
			Toast.makeText(getContext(),
					R.string.toast_ap_wifi_ssid_change_connectivity,
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

}
