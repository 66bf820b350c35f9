/*
 * Finds nearby Wi-Fi and Bluetooth devices and shows them in a three-column grid, where tapping
 * one opens CommonDialogActivity set up for that kind of device. onCreateView runs initData,
 * initViews and start in that order, because the adapter wraps mData and start notifies the
 * adapter. start runs two loops that reschedule themselves: a Wi-Fi poll every 1000 ms, and a
 * Bluetooth scan repeated 500 ms after each scan ends. Both loops edit the shared mData while
 * holding the fragment's monitor, removing entries missing from the latest result and adding new
 * ones, and each leaves the other kind's entries alone. Setting mStop in onDestroy keeps both
 * loops from posting again.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.clj.fastble.data.BleDevice;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMFragment;
import com.zenlavan.chiyun.beans.BlueToothDeviceBean;
import com.zenlavan.chiyun.beans.DeviceSearchBean;
import com.zenlavan.chiyun.beans.WifiDeviceBean;
import com.zenlavan.chiyun.enums.BTDeviceType;
import com.zenlavan.chiyun.enums.ConfigType;
import com.zenlavan.chiyun.enums.DeviceSearchType;
import com.zenlavan.chiyun.nest.adapter.DeviceSearchAdapter;
import com.zenlavan.chiyun.util.BTUtils;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMScreenUtils;
import com.zenlavan.chiyun.util.WifiConnectService;
import com.zenlavan.chiyun.util.permission.RationWatcher;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.decoration.NoAlphaDefaultItemAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoFindDeviceFragment extends CMFragment implements
    BaseRecyclerViewAdapter.OnItemClickListener {
  private final String TAG = "AutoFindDeviceFragment";
  private final int WIFI_SEARCH = 1;
  private WifiManager wifiManager;
  private DeviceSearchAdapter mAdapter;
  /**
   * Shared list behind the grid, holding WifiDeviceBean and BlueToothDeviceBean entries side by
   * side; both scan loops change it only inside blocks synchronized on this fragment, then notify
   * mAdapter.
   */
  private ArrayList<DeviceSearchBean> mData;
  @BindView(R.id.rv_find_device_list) EmptyRecyclerView recyclerView;
  private Handler mHandler;
  private View mRootView;
  @BindView(R.id.tv_start_search_in_auto) Button mSearchBtn;
  private SearchState mSearchState;
  @BindView(R.id.iv_auto_find_device_search) ImageView mDeviceSearchIv;
  private AnimationDrawable mAnimationDrawable;
  private WifiConnectService mWifiConnectService;
  /**
   * Once true, neither loop posts its next run; a run that is already queued still executes once
   * before it reads the flag.
   */
  private AtomicBoolean mStop = new AtomicBoolean(false);

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //打开蓝牙，如果没打开就打开
    BTUtils.getInstance().enable(true);
  }

  /**
   * Keyed by permission request code; cancelling the rationale dialog removes the entry for that
   * request when the map is non-null.
   */
  protected SparseArray<List<String>> permissionMap;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // ButterKnife.bind must run before initViews touches the bound views, initData before
    // initViews so the adapter gets a non-null mData, and initViews before start because start
    // notifies mAdapter.
    mRootView = inflater.inflate(R.layout.fragment_auto_find_device, container, false);
    ButterKnife.bind(this, mRootView);
    initData();
    initViews();
    start();
    return mRootView;
  }

  private void initViews() {
    setSearchState(SearchState.SEARCH_READY);
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    // The adapter is built over mData, and every later change to mData in this class is followed
    // by notifyDataSetChanged on this adapter.
    mAdapter = new DeviceSearchAdapter(getContext(), mData);
    recyclerView.setItemAnimator(new NoAlphaDefaultItemAnimator());
    recyclerView.setAdapter(mAdapter);
    mAdapter.setOnItemClickListener(this);
    setAnimationDrawable();
    startAnimation();
  }

  private void setAnimationDrawable() {
    mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.device_search_ripple);
    mDeviceSearchIv.setBackground(mAnimationDrawable);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mDeviceSearchIv.getLayoutParams();
    // Sizes the ripple image from the screen width; a 1080 px wide screen gives (int)(0.7413333 ×
    // 1080) = 800 px.
    layoutParams.height = (int) (0.7413333f * CMScreenUtils.getScreenWidth());
  }

  private void initData() {
    wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // Created on the thread running onCreateView, so the delayed reposts of both loops run on that
    // thread's looper.
    mHandler = new Handler();
    mData = new ArrayList<>();
    mWifiConnectService = new WifiConnectService(getCMActivity());
  }

  /**
   * Requests both location permissions and BLUETOOTH in one call; any exception from the request
   * is printed and otherwise ignored.
   */
  private void requestScanPermissions() {
    try {
      requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void start() {
    // Clearing first means a restart from the button shows an empty grid until the loops fill it
    // again.
    mData.clear();
    mAdapter.notifyDataSetChanged();
    startWifiSearch();
    startBlueToothSearch();
  }

  /**
   * Starts a system scan and at once reads WifiConnectService's current list, so each pass
   * reconciles against whatever results exist at that moment rather than waiting for this scan. A
   * non-empty list prunes and adds Wi-Fi entries by SSID; an empty list removes every Wi-Fi entry.
   * Bluetooth entries are not touched here.
   */
  private void startWifiSearch() {
    wifiManager.startScan();
    List<DeviceSearchBean> systemWifiList = mWifiConnectService.getWifiDeviceSearchBeanList();
    CMLog.i("feng", "systemWifiList.size() = " + systemWifiList.size());
    synchronized (this) {
      if (!systemWifiList.isEmpty()) {
        // do after wifi scan result is ready
        // 要删除的设备的下标
        List<Integer> indexes = new ArrayList<>();
        // Indexes are collected in ascending order and removed from last to first, so each removal
        // leaves the earlier indexes valid: with stale entries at 1 and 3, removing 3 then 1 is
        // correct, while removing 1 first would shift the old 3 to 2.
        for (int i = 0; i < mData.size(); i++) {
          DeviceSearchBean deviceSearchBean = mData.get(i);
          if (deviceSearchBean instanceof WifiDeviceBean) {
            WifiDeviceBean dataWifiBean = (WifiDeviceBean) deviceSearchBean;
            if (!isExistInSystemWiFiList(dataWifiBean.getSsid(), systemWifiList)) {
              indexes.add(i);
            }
          }
        }
        if (!indexes.isEmpty()) {
          for (int i = indexes.size() - 1; i >= 0; i--) {
            // intValue() selects List.remove(int), which removes by position; passing the Integer
            // would call remove(Object) and search for an equal element instead.
            mData.remove(indexes.get(i).intValue());
          }
        }
        // Each added bean goes into mData before the next check, so two system entries with the
        // same SSID add only one grid item.
        Stream.of(systemWifiList)
            .forEach(deviceSearchBean -> {
              if (deviceSearchBean instanceof WifiDeviceBean) {
                WifiDeviceBean systemWifiBean = (WifiDeviceBean) deviceSearchBean;
                if (!isExistInDataWiFiList(systemWifiBean.getSsid())) {
                  mData.add(deviceSearchBean);
                }
              }
            });
        mAdapter.notifyDataSetChanged();
      } else {
        //do after wifi scan result is null
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
          DeviceSearchBean deviceSearchBean = mData.get(i);
          if (deviceSearchBean instanceof WifiDeviceBean) {
            indexes.add(i);
          }
        }
        if (!indexes.isEmpty()) {
          for (int i = indexes.size() - 1; i >= 0; i--) {
            mData.remove(indexes.get(i).intValue());
          }
        }
        mAdapter.notifyDataSetChanged();
      }
    }
    if (!mStop.get()) {
      // Reposts itself after 1000 ms unless stopped, so polling goes on without any scan-complete
      // callback.
      mHandler.postDelayed(() -> startWifiSearch(), 1000);
    }
  }

  private void startBlueToothSearch() {
    // The first callback gets the finished scan's device list and only prunes; the second fires
    // for each found device and only adds, so additions appear during a scan and removals at its
    // end.
    BTUtils.getInstance().scan((isSuccess, systemBlueList) -> {
        dealDelBlueToothDevice(systemBlueList);
        if (!mStop.get()) {
          // The next scan starts 500 ms after this one finishes, so this loop does not overlap its
          // own scans.
          mHandler.postDelayed(() -> startBlueToothSearch(), 500);
        }
      }, (device, deviceTypeParam) -> {
        synchronized (AutoFindDeviceFragment.this) {
          // Devices are keyed by MAC; the label comes from the device type the scanner reported,
          // not from the advertised name.
          if (!isExistInDataBlueList(device.getMac())) {
            BlueToothDeviceBean systemBlueBean = new BlueToothDeviceBean();
            systemBlueBean.setDeviceName(BTDeviceType.getDeviceNameByDeviceType(deviceTypeParam));
            systemBlueBean.setMac(device.getMac());
            mData.add(systemBlueBean);
            mAdapter.notifyDataSetChanged();
          }
        }
    });
  }

  /**
   * Matches only WiFi-typed WifiDeviceBean entries with a non-empty SSID, so a system entry whose
   * SSID is empty or null is never found here; it is added on every pass and pruned on the next,
   * because isExistInSystemWiFiList applies the same rule.
   */
  private boolean isExistInDataWiFiList(String ssid) {
    for (int i = 0; i < mData.size(); i++) {
      DeviceSearchBean deviceSearchBean = mData.get(i);
      if (deviceSearchBean.getDeviceSearchType() == DeviceSearchType.WiFi && deviceSearchBean instanceof WifiDeviceBean) {
        WifiDeviceBean wifiDeviceBean = (WifiDeviceBean) deviceSearchBean;
        if (!TextUtils.isEmpty(wifiDeviceBean.getSsid()) && wifiDeviceBean.getSsid().equals(ssid)) {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Handles only removals: a non-empty list prunes Bluetooth entries whose MAC is absent from it,
   * while a null or empty list removes every Bluetooth entry. Unlike the Wi-Fi loop, the adapter
   * is notified only when something was actually removed.
   */
  private void dealDelBlueToothDevice(List<BleDevice> systemBlueList) {
    synchronized (this) {
      if (systemBlueList != null && !systemBlueList.isEmpty()) {
        // do after blue list result is ready
        // 要删除的设备的下标
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
          DeviceSearchBean deviceSearchBean = mData.get(i);
          if (deviceSearchBean instanceof BlueToothDeviceBean) {
            BlueToothDeviceBean dataBlueBean = (BlueToothDeviceBean) deviceSearchBean;
            if (!isExistInSystemBlueList(dataBlueBean.getMac(), systemBlueList)) {
              indexes.add(i);
            }
          }
        }
        if (!indexes.isEmpty()) {
          for (int i = indexes.size() - 1; i >= 0; i--) {
            mData.remove(indexes.get(i).intValue());
          }
          mAdapter.notifyDataSetChanged();
        }
      } else {
        //do after blue scan result is null
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
          DeviceSearchBean deviceSearchBean = mData.get(i);
          if (deviceSearchBean instanceof BlueToothDeviceBean) {
            indexes.add(i);
          }
        }
        if (!indexes.isEmpty()) {
          for (int i = indexes.size() - 1; i >= 0; i--) {
            mData.remove(indexes.get(i).intValue());
          }
          mAdapter.notifyDataSetChanged();
        }
      }
    }
  }
  private boolean isExistInSystemWiFiList(String ssid, List<DeviceSearchBean> systemWifiList) {
    for (int i = 0; i < systemWifiList.size(); i++) {
      DeviceSearchBean deviceSearchBean = systemWifiList.get(i);
      if (deviceSearchBean.getDeviceSearchType() == DeviceSearchType.WiFi && deviceSearchBean instanceof WifiDeviceBean) {
        WifiDeviceBean wifiDeviceBean = (WifiDeviceBean) deviceSearchBean;
        if (!TextUtils.isEmpty(wifiDeviceBean.getSsid()) && wifiDeviceBean.getSsid().equals(ssid)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Linear match by MAC; scanned devices with an empty or null MAC never match.
   */
  private boolean isExistInSystemBlueList(String mac, List<BleDevice> systemBlueList) {
    for (int i = 0; i < systemBlueList.size(); i++) {
      BleDevice bleDevice = systemBlueList.get(i);
      if (!TextUtils.isEmpty(bleDevice.getMac()) && bleDevice.getMac().equals(mac)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same empty-MAC rule as the other lookups, so an entry with an empty MAC is never treated as
   * already listed.
   */
  private boolean isExistInDataBlueList(String mac) {
    for (int i = 0; i < mData.size(); i++) {
      DeviceSearchBean deviceSearchBean = mData.get(i);
      if (deviceSearchBean.getDeviceSearchType() == DeviceSearchType.BlueTooth && deviceSearchBean instanceof BlueToothDeviceBean) {
        BlueToothDeviceBean blueToothDeviceBean = (BlueToothDeviceBean) deviceSearchBean;
        if (!TextUtils.isEmpty(blueToothDeviceBean.getMac()) && blueToothDeviceBean.getMac().equals(mac)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Logs each device's key, MAC, name, RSSI, timestamp and scan-record length, then one line per
   * scan-record byte.
   */
  private void logInfo(List<BleDevice> bleDevices) {
    Stream.of(bleDevices).forEach(device -> {
      CMLog.i("feng", "key:" + device.getKey());
      CMLog.i("feng", "mac:" + device.getMac());
      CMLog.i("feng", "name:" + device.getName());
      CMLog.i("feng", "rssi:" + device.getRssi());
      CMLog.i("feng", "TimestampNanos:" + device.getTimestampNanos());
      CMLog.i("feng", "scanRecord.length:" + device.getScanRecord().length);
      for (int i = 0; i < device.getScanRecord().length; i++) {
        CMLog.i("feng", i + ":" + device.getScanRecord()[i]);
      }
    });
  }

  /**
   * Wi-Fi items open the AUTO_AP flow with the SSID and a null MAC; Bluetooth items open the
   * BLUE_TOOTH flow with the MAC and a null SSID; any other bean type is ignored.
   */
  @Override public void onItemClick(View v, int position) {
    DeviceSearchBean deviceSearchBean = mAdapter.get(position);
    if (deviceSearchBean instanceof WifiDeviceBean) {
      WifiDeviceBean wifiDeviceBean = (WifiDeviceBean) deviceSearchBean;
      CommonDialogActivity.enter(getCMActivity(), ConfigType.AUTO_AP, wifiDeviceBean.getSsid(), null);
    } else if (deviceSearchBean instanceof BlueToothDeviceBean) {
      BlueToothDeviceBean blueToothDeviceBean = (BlueToothDeviceBean) deviceSearchBean;
      CommonDialogActivity.enter(getCMActivity(), ConfigType.BLUE_TOOTH, null, blueToothDeviceBean.getMac());
    }
  }

  @Override public void onItemLongClick(View v, int position) {
  }

  @Override public void onResume() {
    super.onResume();
  }

  /**
   * Setting mStop halts both loops after their current run; WifiConnectService and the ripple
   * animation are stopped here too.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    mStop.set(true);
    mWifiConnectService.stop();
    stopAnimation();
  }


  /**
   * Moves to SEARCHING, which disables the button, then clears the grid and starts both loops
   * again.
   */
  @OnClick(R.id.tv_start_search_in_auto) public void onClick(View v) {
    if (v.getId() == R.id.tv_start_search_in_auto) {
      setSearchState(SearchState.SEARCHING);
      start();
    }
  }

  /**
   * SEARCH_READY shows the start text and makes the button clickable; SEARCHING shows the
   * searching text and blocks clicks.
   */
  private void setSearchState(SearchState searchState) {
    mSearchState = searchState;
    if (mSearchState == SearchState.SEARCH_READY) {
      mSearchBtn.setText(R.string.start_to_search);
      mSearchBtn.setClickable(true);
    } else if (mSearchState == SearchState.SEARCHING) {
      mSearchBtn.setText(R.string.searching);
      mSearchBtn.setClickable(false);
    }
  }

  /**
   * The null check covers calls made before setAnimationDrawable, and the running check makes a
   * repeated start do nothing.
   */
  protected void startAnimation() {
    if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
      mAnimationDrawable.start();
    }
  }

  /**
   * Same guards as startAnimation, so calling it when the animation never started does nothing.
   */
  protected void stopAnimation() {
    if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
      mAnimationDrawable.stop();
    }
  }

  /**
   * Only logs, and only when fine location is among the granted permissions.
   */
  @Override protected void onRequestPermissionGranted(int requestCode, @NonNull List<String> allPermission) {
    if (allPermission.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
      CMLog.i(TAG, "获得权限 ACCESS_FINE_LOCATION");
    }
  }

  /**
   * Explains why scanning needs the permissions; cancel drops this request from permissionMap and
   * calls onRationCancel, while confirm calls onRationConfirm on the watcher.
   */
  @Override protected void onRequestPermissionRationale(final int requestCode, final RationWatcher watcher) {
    getDialogHelper().getDialogBuilder()
        .content(R.string.permission_scan_tips)
        .autoDismiss(true)
        .negativeText(R.string.permission_cancel)
        .onNegative((dialog, which) -> {
          if (permissionMap != null) {
            permissionMap.remove(requestCode);
          }
          watcher.onRationCancel();
        })
        .positiveText(R.string.permission_resume)
        .onPositive((dialog, which) -> watcher.onRationConfirm())
        .show();
  }
  /**
   * Drives only the search button's text and whether it can be clicked.
   */
  private enum SearchState {
    /**
     * default
     */
    SEARCH_READY,
    /**
     * 搜索中
     */
    SEARCHING,
  }
}
