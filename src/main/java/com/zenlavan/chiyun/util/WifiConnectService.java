/*
 * Connects the device to a named Wi-Fi network and reports the result through an
 * OnConnectedListener, and turns scanned networks whose SSID starts with a fixed prefix into
 * device search entries. connectWifi saves the listener and target SSID as the pending attempt. It
 * then adds and enables a network configuration on a worker thread and arms a 60-second timeout on
 * the caller's looper. The receiver registered in the constructor reports success when a CONNECTED
 * state arrives for the target SSID. Whichever of the receiver and the timeout runs first clears
 * the pending fields, so the other does nothing. stop unregisters the receiver.
 */
package com.zenlavan.chiyun.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.annimon.stream.Stream;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.beans.DeviceSearchBean;
import com.zenlavan.chiyun.beans.WifiDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class WifiConnectService {
    private Context mContext;
    /**
     * Unquoted SSID of the pending attempt. A non-null value here together with a non-null
     * mListener means a result is still owed; both are cleared once success or timeout is
     * reported.
     */
    private String mCurrentSSID;
    private WifiManager wifiManager;

    private OnConnectedListener mListener;
    private BroadcastReceiver wifiReceiver;
    private Handler mTimeoutHandler;

    /**
     * Registers the receiver on the given context at once, so each instance needs a matching stop
     * call on that context. The manager itself is taken from the application context.
     */
    public WifiConnectService(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiReceiver = new WifiBroadReceiver();
        mContext = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        context.registerReceiver(wifiReceiver, filter);
    }

    /**
     * A second call makes unregisterReceiver throw IllegalArgumentException, because the receiver
     * is no longer registered.
     */
    public void stop() {
        if (mContext != null && wifiReceiver != null) {
            mContext.unregisterReceiver(wifiReceiver);
        }
    }

    public boolean isWifiEnable() {
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * Returns an empty list when Wi-Fi is off or the manager returns null. Otherwise it returns
     * the list object the manager returned.
     */
    private List<ScanResult> getWifiList() {
        List<ScanResult> wifiList = new ArrayList<>();
        if (wifiManager != null && isWifiEnable()) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                wifiList = scanResults;
            }
        }
        return wifiList;
    }

    public List<DeviceSearchBean> getWifiDeviceSearchBeanList() {
        // Keeps results whose lower-cased SSID begins with the prefix, so "USmart-01" passes but
        // "Home_usmart" does not. Each match becomes a WifiDeviceBean that carries its raw SSID
        // and the shared device-name string.
        return Stream.of(getWifiList()).filter(v -> v.SSID.toLowerCase().startsWith("usmart")).<DeviceSearchBean>map(v -> {
            WifiDeviceBean wifiDeviceBean = new WifiDeviceBean();
            wifiDeviceBean.setSsid(v.SSID);
            wifiDeviceBean.setDeviceName(mContext.getString(R.string.device_name_wifi));
            return wifiDeviceBean;
        }).toList();
    }

    public void connectWifi(final String ssid, final String pwd, OnConnectedListener listener) {
        // With Wi-Fi off the listener is failed at once and no pending state is stored; a null
        // listener then hears nothing.
        if (wifiManager != null && isWifiEnable()) {
            mListener = listener;
            mCurrentSSID = ssid;
            wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
            // The add-and-enable sequence runs on a new thread, so this method returns before it
            // finishes. Its outcome reaches the listener only through the broadcast or the
            // timeout.
            new Thread(new ConnectWifiRunnable(ssid, pwd)).start();

            // A Handler with no looper argument binds to the calling thread's looper, so this
            // method must be called from a looper thread such as the main thread. An earlier
            // call's timeout is cancelled, so it cannot report to this call's listener.
            if (mTimeoutHandler != null) {
                mTimeoutHandler.removeCallbacksAndMessages(null);
            }
            mTimeoutHandler = new Handler();
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If success came first it has already cleared these fields, which makes this
                    // late timeout a no-op.
                    if (mListener != null && mCurrentSSID != null) {
                        mListener.onConnectFail();
                        mListener = null;
                        mCurrentSSID = null;
                    }
                }
            }, 60000);
        } else if (listener != null) {
            listener.onConnectFail();
        }
    }

    private class ConnectWifiRunnable implements Runnable {
        private String ssid;
        private String pwd;

        public ConnectWifiRunnable(String ssid, String pwd) {
            this.ssid = ssid;
            this.pwd = pwd;
        }

        @Override
        public void run() {
            try {
                // addNetwork returns -1 when the framework rejects the configuration, and
                // enableNetwork with true also disables every other saved network. If enabling
                // fails, a new configuration is built and added once more. Building it removes any
                // saved entry with this SSID, including the one just added.
                int netID = wifiManager.addNetwork(getWifiConfiguration(ssid, pwd));
                boolean enabled = wifiManager.enableNetwork(netID, true);
                boolean reconnectResult = wifiManager.reconnect();
                CMLog.i("WifiConnectService", "enabled " + netID + enabled + reconnectResult);
                if (!enabled) {
                    netID = wifiManager.addNetwork(getWifiConfiguration(ssid, pwd));
                    enabled = wifiManager.enableNetwork(netID, true);
                    CMLog.i("WifiConnectService", "enabled 2 " + enabled);
                }
            } catch (Exception e) {
                // Exceptions are only printed, so a failure here reaches the listener solely
                // through the 60-second timeout.
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the SSID in quotes, as the framework expects for plain-text names, so MyNet becomes
     * "MyNet". As a side effect it removes any saved network with that quoted SSID. An empty or
     * null password gives an open network with key management NONE. Any other password gives a
     * hidden WPA-PSK configuration that allows both TKIP and CCMP ciphers.
     */
    public WifiConfiguration getWifiConfiguration(String ssid, String pwd) {
        WifiConfiguration localWifiConfiguration = new WifiConfiguration();
        localWifiConfiguration.allowedAuthAlgorithms.clear();
        localWifiConfiguration.allowedGroupCiphers.clear();
        localWifiConfiguration.allowedKeyManagement.clear();
        localWifiConfiguration.allowedPairwiseCiphers.clear();
        localWifiConfiguration.allowedProtocols.clear();
        localWifiConfiguration.SSID = "\"" + ssid + "\"";
        WifiConfiguration existingConfig = isWifiExist(ssid);
        if (existingConfig != null && wifiManager != null) {
            wifiManager.removeNetwork(existingConfig.networkId);
        }
        if (TextUtils.isEmpty(pwd)) {
            localWifiConfiguration.wepKeys[0] = "\"\"";
            localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            localWifiConfiguration.preSharedKey = "\"" + pwd + "\"";
            localWifiConfiguration.hiddenSSID = true;
            localWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            localWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            localWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            localWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            localWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            localWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        return localWifiConfiguration;
    }

    /**
     * Returns the first saved configuration whose SSID equals the quoted form, or null when none
     * matches or there is no manager.
     */
    private WifiConfiguration isWifiExist(String ssid) {
        if (wifiManager != null) {
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    private class WifiBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            // Only network-state changes are acted on; the other two registered actions fall
            // through unhandled.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra == null) return;

                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                CMLog.i("WifiConnectService", ""
                        + state + " "
                        + wifiManager.getConnectionInfo().getSSID()
                        + " mCurrentSSID = " + mCurrentSSID + " " + wifiManager.getConnectionInfo().getSSID().equals(mCurrentSSID));
                // getSSID reports the name in quotes, so the pending SSID is quoted before
                // comparing. Only a CONNECTED state on that exact network counts.
                if (state == NetworkInfo.State.CONNECTED && wifiManager.getConnectionInfo().getSSID().equals("\"" + mCurrentSSID + "\"")) {
                    CMLog.i("feng", "success");
                    // Clearing both fields makes the still-armed timeout do nothing when it fires.
                    if (mListener != null) {
                        mListener.onConnectSuccess();
                        mListener = null;
                        mCurrentSSID = null;
                    }
                }
            }
        }
    }

    /**
     * At most one of these runs per connectWifi call. A later call replaces the stored listener
     * and cancels the earlier timeout, so a listener that was still waiting is never told
     * anything.
     */
    public interface OnConnectedListener {
        void onConnectSuccess();

        void onConnectFail();
    }
}
