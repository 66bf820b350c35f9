/*
 * Broadcast receiver that drives the shared DiscoverTask. Two custom actions turn discovery on,
 * passing the stored message, or off. Any other broadcast is handled only while the app is in the
 * foreground. A WiFi connection then reconnects the task and starts it if a discovery message was
 * set, and a lost connection stops it. Listener and message setters store values that are applied
 * to the task when it exists.
 */
package com.zenlavan.chiyun.nest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavan.chiyun.util.Utils;

/**
 * Nest hub discover when wifi is connected.
 */

public class WiFiListener extends BroadcastReceiver {

    public static final String ACTION_DISCOVERY = "x.y.z.nest.discovery";
    public static final String ACTION_EXIT_DISCOVERY = "x.y.z.nest.stop.discovery";

    private DiscoverTask mTask;
    /**
     * Null means a WiFi reconnect calls onWiFiReconnected but not start().
     */
    private String mDiscoverString;
    private LocalMessageListener mLocalMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        // user stop the 'DISCOVER' function
        if(intent.getAction().equals(ACTION_EXIT_DISCOVERY)){
            if(null != mTask) {
                mTask.setShouldDiscover(false);
                mTask.stop();
            }
            return;
        }
        // user prepares to launch the 'DISCOVER' function, initialize DiscoverTask.
        if(intent.getAction().equals(ACTION_DISCOVERY)){
            mTask = DiscoverTask.getInstance(context);
            mTask.setDiscoveryMessage(mDiscoverString);
            mTask.setShouldDiscover(true);
            return;
        }

        // This check covers only the connectivity path; the two discovery actions above are
        // handled even in the background.
        if(!Utils.isAppOnForeground(context)){
            return;
        }

        if(Utils.isWiFiConnected(context)){
            mTask = DiscoverTask.getInstance(context);
            mTask.onWiFiReconnected();

            if(mDiscoverString != null){
                mTask.start();
            }
            if(mLocalMessageListener != null){
                mTask.setLocalMessageListener(mLocalMessageListener);
            }
        }else {
            if(null != mTask){
                mTask.stop();
            }
        }
    }

    public final void setDiscoveryMessage(String msg){
        mDiscoverString = msg;
    }

    /**
     * Applied at once if a task exists, otherwise on the next WiFi-connected broadcast.
     */
    public final void setLocalMessageListener(LocalMessageListener listener){
        mLocalMessageListener = listener;
        if(mTask != null){
            mTask.setLocalMessageListener(listener);
        }
    }
}
