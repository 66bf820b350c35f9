/*
 * Checks in the background whether the internet is reachable: each start runs one DNS check of the
 * vendor's web host (Utils.SUPPORT_URL; setting chiyun.check.host) on its own thread. The status is CHECKING until that check
 * ends; LoginActivity lets a login through while CHECKING or on ACCESS.
 */
package com.zenlavan.chiyun.nest;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zenlavan.chiyun.util.Utils;

public class InternetAccessCheckerService extends Service {

    public enum INTERNET_STATUS {
        CHECKING,
        ACCESS,
        NO_ACCESS
    }

    private static final String CHECK_HOST = System.getProperty("chiyun.check.host", Uri.parse(Utils.SUPPORT_URL).getHost());

    private static volatile INTERNET_STATUS sStatus = INTERNET_STATUS.CHECKING;

    public static INTERNET_STATUS isInternetConnectionAvailable() {
        return sStatus;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sStatus = INTERNET_STATUS.CHECKING;
        new Thread(() -> sStatus = Utils.isInternetConnectionAvailable(getApplicationContext(), CHECK_HOST)
                ? INTERNET_STATUS.ACCESS : INTERNET_STATUS.NO_ACCESS, "InternetAccessChecker").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
