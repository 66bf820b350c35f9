/*
 * Base class for the onboarding screens that gives every screen a shared exit and helpers for
 * reading the current Wi-Fi state. Each instance registers for a private broadcast when created
 * and unregisters when destroyed. exitOnboarding() sends that broadcast, so one call finishes
 * every onboarding screen still alive. The SSID and BSSID getters read the legacy WifiManager and
 * ConnectivityManager data, with a separate path for API 27 (O_MR1) and for levels below 19.
 */
package com.zenlavan.chiyun.nest.networksetting.airkiss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.util.LogUtil;

public class NetworkActivity extends MyBaseActivity{
    protected static final int STEP_TOTAL = 6;
    /**
     * Broadcast action that every live onboarding screen listens for.
     */
    private static final String ACTION = "com.zenlavan.chiyun.nest.onboading.EXIT";
    private static final String UNKNOWN_SSID = "#unknown id#";
    private static final String UNKNOWN_BSSID = "#unknown id#";

    /**
     * Finishes the screen on any matching broadcast, including one sent by this same instance.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 需要退出当前的流程
            finish();
        }
    };
    private Context mContext;

    /**
     * Returns this activity once onMyCreate has run, and null before that.
     */
    public Context getContext(){
        return mContext;
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION);
        // Paired with unregisterReceiver in onMyDestroy, so the receiver lives exactly as long as
        // the screen.
        registerReceiver(mReceiver, filter);
        mContext = this;
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }



    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Ends the whole flow, not just this screen; the caller is also finished because its own
     * receiver matches.
     */
    public void exitOnboarding() {
        sendBroadcast(new Intent(ACTION));
    }

    /**
     * True only when the Wi-Fi network info exists and reports connected; a missing
     * ConnectivityManager counts as not connected.
     */
    public boolean isWifiConnected() {

        final ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean result = wifiInfo != null && wifiInfo.isConnected();

        LogUtil.d(" wifi state : " + wifiInfo+" / "+result);
        return result;
    }

    public WifiInfo getConnectedWifi() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        return wm.getConnectionInfo();
    }

    /**
     * Strips the surrounding quotes only on API 17 and above, where SSIDs can come wrapped in
     * them.
     */
    public String getSSID(WifiInfo wifiInfo) {
        String ssid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ssid = removeDoubleQuotes(wifiInfo.getSSID());
        } else {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }


    /**
     * Removes one pair of enclosing quotes, e.g. "\"Home\"" becomes "Home"; a lone quote character
     * or a string quoted on one side only is returned unchanged.
     */
    public String removeDoubleQuotes(String string) {
        int length = string.length();
        if ((length > 1) && (string.charAt(0) == '\"') &&
                (string.charAt(length - 1) == '\"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Returns the SSID with every quote removed, or a placeholder or empty string when the name
     * cannot be read, as the branches below show.
     */
    public String getWifiSSID(Activity activity){
        // On API 27 the name comes from the active network's extra info instead of WifiInfo, and
        // the placeholder is returned when that network is absent, disconnected or has no extra
        // info.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O_MR1){
            final ConnectivityManager connManager = (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                return networkInfo.getExtraInfo().replace("\"","");
            }
            return UNKNOWN_SSID;
        }
        WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Below API 19 the raw value is returned, still with any quotes. The system's placeholder
        // for a hidden name (e.g. location switched off) gives an empty SSID, as if none were known.
        if(Build.VERSION.SDK_INT<19) {
            return wifiInfo.getSSID();
        }else if ("<unknown ssid>".equals(wifiInfo.getSSID())) {
            return "";
        }else {
            return wifiInfo.getSSID().replace("\"", "");
        }
    }

    /**
     * Mirrors getWifiSSID. The O_MR1 branch checks the network's extra info as getWifiSSID does,
     * but returns the access point's hardware BSSID.
     */
    public String getWifiBSSID(Activity activity){
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O_MR1){
            final ConnectivityManager connManager = (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                return ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
            }
            return UNKNOWN_BSSID;
        }
        WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // As in getWifiSSID, levels below 19 get the raw value; from 19 on, quotes are removed.
        if(Build.VERSION.SDK_INT<19) {
            return wifiInfo.getBSSID();
        }else {
            return wifiInfo.getBSSID().replace("\"", "");
        }
    }
}
