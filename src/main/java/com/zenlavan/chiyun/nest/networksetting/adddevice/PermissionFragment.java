/*
 * Shows three status buttons for location services, Wi-Fi connection and Bluetooth, and moves on
 * to AutoFindDeviceFragment once all three are on. The states are read from system settings and
 * helpers when the view is created and on every resume. Three broadcast receivers, registered in
 * onCreateView and unregistered in onDestroy, watch for changes, redraw the matching button after
 * a two-second delay and, two seconds after that, try to move on. Tapping a button opens the
 * matching system settings screen, while the start-search button checks Wi-Fi, then location, then
 * Bluetooth, and sends the user to settings for the first one that is off. The isDestroy flag
 * stops delayed posts from acting once the fragment is gone.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMFragment;
import com.zenlavan.chiyun.util.CMBlueToothUtils;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMNetworkManager;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.util.permission.RationWatcher;
import com.zenlavan.chiyun.widget.PermissionBtnView;

import java.util.List;
import java.util.Objects;

public class PermissionFragment extends CMFragment {
    @BindView(R.id.pbv_location)
    PermissionBtnView mLocationPBView;
    @BindView(R.id.pbv_wifi)
    PermissionBtnView mWifiPBView;
    @BindView(R.id.pbv_blue_tooth)
    PermissionBtnView mBlueToothPBView;

    private View mRootView;
    /**
     * Created with no looper argument while onCreateView runs, so it posts to the main thread and
     * the delayed lambdas may touch views.
     */
    private Handler mHandler;
    /**
     * Every delayed post checks this flag because posts already queued on mHandler are not removed
     * in onDestroy and can still run afterwards.
     */
    private boolean isDestroy = false;
    private LocationReceiver mLocationReceiver;
    private WifiReceiver mWifiReceiver;
    private BluetoothStateBroadcastReceive mBlueToothReceive;
    /**
     * These flags are written by checkSelfPermission and onRequestPermissionGranted. The buttons
     * do not read them; they show whether each service is on.
     */
    private boolean isLocationPermissionGranted;
    private boolean isWifiPermissionGranted;
    private boolean isBlueToothPermissionGranted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_permission, container, false);
        ButterKnife.bind(this, mRootView);
        initData();
        initViews();
        // The first draw happens after ButterKnife has bound the three views and before any
        // receiver can fire.
        updatePermissionViews();
        // Registered on getContext(), which is also the context the matching unregister methods
        // use in onDestroy.
        registerLocationReceiver();
        registerWifiReceiver();
        registerBluetoothReceiver();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePermissionViews();
        // Returning from a settings screen with all three services on moves straight to auto find.
        checkAndStartAutoFind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the receivers are removed, so any delayed post that runs later skips its
        // work.
        isDestroy = true;
        unregisterLocationReceiver();
        unregisterWifiReceiver();
        unregisterBluetoothReceiver();
    }

    private void initData() {
        mHandler = new Handler();
    }

    private void initViews() {
        mLocationPBView.setText(getString(R.string.permission_location));
        mWifiPBView.setText(getString(R.string.permission_wifi));
        mBlueToothPBView.setText(getString(R.string.permission_blue_tooth));
    }

    // 请求权限
    private void requestScanPermissions() {
        // Exceptions from the base class request are printed and swallowed, leaving the screen as
        // it was.
        try {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePermissionViews() {
        // select reflects whether each service is currently on, not whether a permission is
        // granted.
        mLocationPBView.select(isLocationEnabled());
        mWifiPBView.select(isWifiConnected());
        mBlueToothPBView.select(isBlueToothOpen());
    }

    private void checkSelfPermission() {
        // Wi-Fi is judged here by CHANGE_WIFI_MULTICAST_STATE; each flag is recomputed from the
        // current permission state on every call.
        isLocationPermissionGranted = ContextCompat.checkSelfPermission(getCMActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        isWifiPermissionGranted = ContextCompat.checkSelfPermission(getCMActivity(), Manifest.permission.CHANGE_WIFI_MULTICAST_STATE)
                == PackageManager.PERMISSION_GRANTED;
        isBlueToothPermissionGranted = ContextCompat.checkSelfPermission(getCMActivity(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        if (isLocationPermissionGranted && isWifiPermissionGranted && isBlueToothPermissionGranted) {

        }
    }

    /**
     * Replaces this fragment without a back stack entry, so Back does not return to the permission
     * screen. The receivers call this while a settings screen is on top and the state is saved.
     */
    public void startAutoFind() {
        // Objects.requireNonNull throws NullPointerException if the fragment is no longer attached
        // when this runs.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_add_device_fragment, new AutoFindDeviceFragment())
                .commitAllowingStateLoss();
    }

    @OnClick({R.id.pbv_location, R.id.pbv_wifi, R.id.pbv_blue_tooth, R.id.tv_start_search_in_permission})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pbv_blue_tooth:
                gotoSettingBlueTooth();
                break;
            case R.id.pbv_location:
                gotoSettingLocation();
                break;
            case R.id.pbv_wifi:
                gotoSettingWiFi();
                break;
            case R.id.tv_start_search_in_permission:
                checkAndGotoSettingOrStartAutoFind();
                break;
            default:
                break;
        }
    }

    private void checkAndStartAutoFind() {
        // All three must be on; if any one is off, nothing happens and the screen stays.
        if (isLocationEnabled() && isWifiConnected() && isBlueToothOpen()) {
            startAutoFind();
        }
    }

    private void checkAndGotoSettingOrStartAutoFind() {
        // Only the first missing service is handled per tap, checked in the order Wi-Fi, location,
        // Bluetooth. For example, with Wi-Fi connected but location and Bluetooth off, one tap
        // toasts about location and opens location settings, and Bluetooth is reported on a later
        // tap.
        if (!isWifiConnected()) {
            CMToast.toast(getContext(), R.string.toast_wifi_open);
            gotoSettingWiFi();
            return;
        }
        if (!isLocationEnabled()) {
            CMToast.toast(getContext(), R.string.toast_location_open);
            gotoSettingLocation();
            return;
        }
        if (!isBlueToothOpen()) {
            CMToast.toast(getContext(), R.string.toast_blue_tooth_open);
            gotoSettingBlueTooth();
            return;
        }

        startAutoFind();
    }


    // 定位设置界面
    private void gotoSettingLocation() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    // wifi设置界面
    private void gotoSettingWiFi() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void gotoSettingBlueTooth() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    protected void onRequestPermissionGranted(int requestCode, List<String> perms) {
        if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            isLocationPermissionGranted = true;
        } else if (perms.contains(Manifest.permission.CHANGE_WIFI_STATE)) {
            isWifiPermissionGranted = true;
        } else if (perms.contains(Manifest.permission.BLUETOOTH)) {
            isBlueToothPermissionGranted = true;
        }
        // The buttons are redrawn from the live service states, not from the granted flags set
        // just above.
        updatePermissionViews();
    }

    @Override
    protected void onRequestPermissionRationale(int requestCode, final RationWatcher watcher) {
        // autoDismiss closes the dialog after either button. Confirm continues the permission
        // request through the watcher, and cancel abandons it.
        getDialogHelper().getDialogBuilder().content(R.string.permission_scan_tips).autoDismiss(true)
                .negativeText(R.string.permission_cancel)
                .onNegative((dialog, action) -> watcher.onRationCancel())
                .positiveText(R.string.permission_resume)
                .onPositive((dialog, action) -> watcher.onRationConfirm())
                .show();
    }

    public boolean isLocationEnabled() {
        // From KitKat on, a LOCATION_MODE of 0 means off, and a missing setting also counts as
        // off. On older versions, any non-empty provider list counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE) != 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    private boolean isWifiConnected() {
        return CMNetworkManager.getInstance(getContext()).isWifiConnected();
    }

    private boolean isBlueToothOpen() {
        return CMBlueToothUtils.isBlueToothOpen();
    }


    //定位服务广播
    private void registerLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This broadcast fires when location providers are switched on or off.
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mLocationReceiver = new LocationReceiver();
        getContext().registerReceiver(mLocationReceiver, intentFilter);
    }

    public void unregisterLocationReceiver() {
        // The null check and reset make a repeated unregister call do nothing instead of
        // unregistering twice.
        if (mLocationReceiver != null) {
            getContext().unregisterReceiver(mLocationReceiver);
            mLocationReceiver = null;
        }
    }

    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is re-read two seconds after the broadcast rather than taken from it, and
            // the move-on check runs two seconds after that. If Wi-Fi and Bluetooth are already
            // on, auto find starts about four seconds after location is turned on.
            mHandler.postDelayed(() -> {
                if (!isDestroy && mLocationPBView != null) {
                    mLocationPBView.select(isLocationEnabled());
                    mHandler.postDelayed(() -> {
                        if (!isDestroy) {
                            if (isLocationEnabled()) {
                                checkAndStartAutoFind();
                            }
                        }
                    }, 2000);
                }
            }, 2000);
        }
    }

    //Wifi服务广播
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action reports the Wi-Fi radio turning on or off, not a network connection being
        // made.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiReceiver = new WifiReceiver();
        getContext().registerReceiver(mWifiReceiver, intentFilter);
    }

    public void unregisterWifiReceiver() {
        if (mWifiReceiver != null) {
            getContext().unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
    }

    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which is WIFI_STATE_DISABLING and matches no case
            // here.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifistate) {
                case WifiManager.WIFI_STATE_DISABLED:
                    // Turning Wi-Fi off updates the button at once and never tries to move on.
                    mWifiPBView.select(isWifiConnected());
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    CMLog.i("feng", "WIFI_STATE_ENABLED" + isWifiConnected());
                    // After the radio turns on, the connection is checked two seconds later, and
                    // the move-on check two seconds after that, only if Wi-Fi is then connected.
                    mHandler.postDelayed(() -> {
                        if (!isDestroy && mWifiPBView != null) {
                            mWifiPBView.select(isWifiConnected());
                            mHandler.postDelayed(() -> {
                                if (!isDestroy) {
                                    if (isWifiConnected()) {
                                        checkAndStartAutoFind();
                                    }
                                }
                            }, 2000);
                        }
                    }, 2000);
                    break;
            }
        }
    }

    public void registerBluetoothReceiver() {
        // The receiver object is reused if it already exists.
        if (mBlueToothReceive == null) {
            mBlueToothReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 开关动作
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// 连接
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 断开
        // Only ACTION_STATE_CHANGED is handled in onReceive, so the connection and literal-string
        // actions are delivered but ignored.
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");// 关闭
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // 注册广播
        getContext().registerReceiver(mBlueToothReceive, intentFilter);
    }

    public void unregisterBluetoothReceiver() {
        if (mBlueToothReceive != null) {
            getContext().unregisterReceiver(mBlueToothReceive);
            mBlueToothReceive = null;
        }
    }

    private class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            CMLog.i("feng", "onReceive: 蓝牙已开启:");
                            // Same two-step delay as the location receiver: redraw after two
                            // seconds, then try to move on two seconds later if Bluetooth is still
                            // on.
                            mHandler.postDelayed(() -> {
                                if (!isDestroy && mBlueToothPBView != null) {
                                    mBlueToothPBView.select(isBlueToothOpen());
                                    mHandler.postDelayed(() -> {
                                        if (!isDestroy) {
                                            if (isBlueToothOpen()) {
                                                checkAndStartAutoFind();
                                            }
                                        }
                                    }, 2000);
                                }
                            }, 2000);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // Turning Bluetooth off updates the button at once without any delay
                            // or move-on check.
                            mBlueToothPBView.select(isBlueToothOpen());
                            CMLog.i("feng", "onReceive: 蓝牙已关闭:");
                            break;
                    }
                    break;
            }
        }
    }


}
