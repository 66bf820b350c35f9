/*
 * Holds one process-wide helper that answers connectivity questions from the active network and
 * can steer this process's traffic onto Wi-Fi or cellular. getInstance creates it lazily from the
 * application context, and destroy only drops the reference. Each bringup method requests an
 * internet-capable network of one transport and makes it the process default when it becomes
 * available, clearing that binding when it is lost. The deBringup methods unregister those
 * requests. Each callback object is kept in a field until it is unregistered, so only the instance
 * that made a request can unregister it.
 */
package com.zenlavan.chiyun.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

@SuppressLint("NewApi")
public class CMNetworkManager {

    private static final String TAG = "CMNetworkManager";
    private static volatile CMNetworkManager sCMNetworkManager;
    private final Object lock = new Object();

    private Context context;

    private ConnectivityManager.NetworkCallback mWifiNetworkCallback;
    private ConnectivityManager.NetworkCallback mCellularNetworkCallback;

    private CMNetworkManager(Context context) {
        // Stores the application context so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation. The context argument is used only on the first call and ignored
     * afterwards.
     */
    public static CMNetworkManager getInstance(Context context) {
        if (sCMNetworkManager == null) {
            synchronized (CMNetworkManager.class) {
                if (sCMNetworkManager == null) {
                    sCMNetworkManager = new CMNetworkManager(context);
                }
            }
        }
        return sCMNetworkManager;
    }

    public static void destroy() {
        if (null != sCMNetworkManager) {
            synchronized (CMNetworkManager.class) {
                if (null != sCMNetworkManager) {
                    // Only the static reference is cleared. Callbacks registered by the old
                    // instance stay registered and can be removed only through that instance's
                    // deBringup methods.
                    sCMNetworkManager = null;
                }
            }
        }
    }


    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {
        ConnectivityManager mConnectivityManager = getConnectivityManager();
        // Looks only at the active network, so this returns false when Wi-Fi is up but another
        // network is active. A null active network also gives false.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null
                && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && mNetworkInfo.isConnected();
    }

    public boolean isMobileConnected() {
        ConnectivityManager mConnectivityManager = getConnectivityManager();
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null
                && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && mNetworkInfo.isConnected();
    }

    public boolean isNetworkConnected() {
        return isWifiConnected() || isMobileConnected();
    }


    /**
     * The callback field is cleared after unregistering, so it is never unregistered twice and a
     * later bringup registers a new one.
     */
    public void deBringupWifiNetWork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mWifiNetworkCallback != null) {
                ConnectivityManager mConnectivityManager = getConnectivityManager();
                mConnectivityManager.unregisterNetworkCallback(mWifiNetworkCallback);
                mWifiNetworkCallback = null;
            }
        }
    }


    public void deBringupCellularNetWork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mCellularNetworkCallback != null) {
                ConnectivityManager mConnectivityManager = getConnectivityManager();
                mConnectivityManager.unregisterNetworkCallback(mCellularNetworkCallback);
                mCellularNetworkCallback = null;
            }

        }
    }

    public void deBringupAllNetWork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mCellularNetworkCallback != null) {
                ConnectivityManager mConnectivityManager = getConnectivityManager();
                mConnectivityManager.unregisterNetworkCallback(mCellularNetworkCallback);
                mCellularNetworkCallback = null;
            }
            if (mWifiNetworkCallback != null) {
                ConnectivityManager mConnectivityManager = getConnectivityManager();
                mConnectivityManager.unregisterNetworkCallback(mWifiNetworkCallback);
                mWifiNetworkCallback = null;
            }
        }
    }


    public synchronized void bringupWifiNetWork() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Releases any cellular request first, so its onAvailable cannot bind the process back
            // to cellular after Wi-Fi is requested, and an earlier Wi-Fi request, so a repeated
            // call replaces it instead of registering the same callback twice.
            deBringupCellularNetWork();
            deBringupWifiNetWork();

            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            if (mWifiNetworkCallback == null) {
                mWifiNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        LogUtil.e("========= onWifiAvailable:" + network.toString());
                        // From here on, sockets this process opens without an explicit network go
                        // over this Wi-Fi network. onLost passes null to return to the system
                        // default.
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        LogUtil.e("========= onWifiLost:" + network.toString());
                        ConnectivityManager.setProcessDefaultNetwork(null);
                    }
                };
            }
            ConnectivityManager mConnectivityManager = getConnectivityManager();
            mConnectivityManager.requestNetwork(networkRequest, mWifiNetworkCallback);
        }

    }

    public void bringupCellularNetWork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Unregisters the earlier callback first, so a repeated call replaces the earlier
            // request instead of adding another.
            deBringupCellularNetWork();

            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();

            if (mCellularNetworkCallback == null) {
                mCellularNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        LogUtil.e("onCellularAvailable:" + network.toString());
                        // bindProcessToNetwork is an instance method on ConnectivityManager,
                        // unlike the static call used for Wi-Fi. Passing null in onLost removes
                        // the binding.
                        getConnectivityManager().bindProcessToNetwork(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        LogUtil.e("========= onCellularLost:" + network.toString());
                        getConnectivityManager().bindProcessToNetwork(null);
                    }
                };
            }
            ConnectivityManager mConnectivityManager = getConnectivityManager();
            mConnectivityManager.requestNetwork(networkRequest, mCellularNetworkCallback);
        }
    }
}
