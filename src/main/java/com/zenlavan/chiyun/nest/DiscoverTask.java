/*
 * Runs local device discovery over UDP. While running, a send thread repeats the discovery message
 * to three target addresses every 10 seconds. A receive thread loops over replies and posts each
 * one to the listener on the main thread. One shared instance owns both HandlerThreads, which are
 * created in the constructor and never quit. Callers must set the message and call
 * setShouldDiscover(true) before start(). start and stop toggle mIsRunning, which both loops
 * check, and stop also clears queued work on both threads.
 */
package com.zenlavan.chiyun.nest;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlavan.chiyun.net.UDPHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;

import java.net.InetAddress;

public class DiscoverTask {

    /**
     * MSG_START fetches the UDP helper and schedules the first send and the receive loop.
     * MSG_SEND_MESSAGE sends one round and reschedules itself.
     */
    private static final int MSG_SEND_MESSAGE = 0x00001002;
    private static final int MSG_START = 0x00001001;
    /**
     * Delay in milliseconds between send rounds: 10000 ms means one round every 10 s.
     */
    private static final int TIME_INTEVAL = 10000;

    private static final String MUTICAST_ADDRESS = System.getProperty("chiyun.multicast.ip", "239.2.2.199");
    private static final String BROADCAST_ADDRESS = System.getProperty("chiyun.broadcast.ip", "255.255.255.255");


    HandlerThread mUdpSendHandlerThread;
    Handler mUdpSendHandler;
    HandlerThread mUdpReceiveHandlerThread;
    Handler mUdpReceiveHandler;
    Handler mMainHandler;

    private volatile boolean mIsRunning = false;
    private String mDiscoverString;
    private LocalMessageListener mListener;
    private UDPHelper mUdp;
    private InetAddress mMulticastInetAddress;
    private InetAddress mBroadcastInetAddress;
    /**
     * Broadcast address of the current network. It falls back to the multicast address when none
     * is found and is recomputed by onWiFiReconnected.
     */
    private InetAddress mNetWorkBroadcastInetAddress;
    private Context mContext;
    private static DiscoverTask sDiscoverTask;
    private boolean mShouldDiscover = false;

    /**
     * Lazily creates the shared instance under a class lock. Only the context given on the first
     * call is kept; later contexts are ignored.
     */
    public static final DiscoverTask getInstance(Context context) {
        synchronized (DiscoverTask.class) {
            if (sDiscoverTask == null) {
                sDiscoverTask = new DiscoverTask(context);
            }
        }
        return sDiscoverTask;
    }

    public DiscoverTask(Context context) {
        mContext = context;
        String str = Utils.getBroadcastIp(context);
        if (str != null) {
            mNetWorkBroadcastInetAddress = Utils.getInetAddress(str);
        } else {
            mNetWorkBroadcastInetAddress = Utils.getInetAddress(MUTICAST_ADDRESS);
        }
        mBroadcastInetAddress = Utils.getInetAddress(BROADCAST_ADDRESS);
        mMulticastInetAddress = Utils.getInetAddress(MUTICAST_ADDRESS);
        mMainHandler = new Handler(Looper.getMainLooper());
        mUdpSendHandlerThread = new HandlerThread("udp_send_thread");
        mUdpSendHandlerThread.start();
        mUdpSendHandler = new Handler(mUdpSendHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        DiscoverTask.this.mUdpSendHandler.removeMessages(MSG_START);
                        // The helper is fetched once and receives the message current at that
                        // moment. A later setDiscoveryMessage does not reach it.
                        if (mUdp == null) {
                            mUdp = UDPHelper.getInstance();
                            mUdp.setMessage(mDiscoverString);
                        }
                        LogUtil.e("------------------> udp send thread start!");
                        // The first send follows after 100 ms and the receive loop after 200 ms.
                        // The receive runnable keeps looping until stopped, so it runs on its own
                        // looper and does not hold up sending.
                        mUdpSendHandler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE, 100);
                        mUdpReceiveHandler.postDelayed(mReceiveRunnable, 200);
                        break;
                    case MSG_SEND_MESSAGE:
                        DiscoverTask.this.mUdpSendHandler.removeMessages(MSG_SEND_MESSAGE);
                        // Each round goes to the all-ones broadcast, the network broadcast and the
                        // multicast address, then reschedules. Once stopped or unavailable, the
                        // chain ends until a new start.
                        if (mUdp.isAvailable() && mIsRunning) {
                            mUdp.sendMessage(mBroadcastInetAddress);
                            mUdp.sendMessage(mNetWorkBroadcastInetAddress);
                            mUdp.sendMessage(mMulticastInetAddress);
                            mUdpSendHandler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE, TIME_INTEVAL);
                        }
                        break;
                }
            }
        };

        mUdpReceiveHandlerThread = new HandlerThread("udp_receive_thread");
        mUdpReceiveHandlerThread.start();
        mUdpReceiveHandler = new Handler(mUdpReceiveHandlerThread.getLooper());
    }

    /**
     * Recomputes the network broadcast address so later rounds target the new network.
     */
    public void onWiFiReconnected() {
        mNetWorkBroadcastInetAddress = Utils.getInetAddress(Utils.getBroadcastIp(mContext));
    }

    public void setLocalMessageListener(LocalMessageListener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public final void setDiscoveryMessage(String d) {
        mDiscoverString = d;
    }

    public final void setShouldDiscover(boolean flag) {
        mShouldDiscover = flag;
    }

    public void start() {
        // Does nothing unless discovery is allowed and not already running, so repeated calls
        // never start a second send chain.
        if (!mIsRunning && mShouldDiscover) {
            mIsRunning = true;
            mUdpSendHandler.sendMessage(mUdpSendHandler.obtainMessage(MSG_START));
        }
    }

    public void stop() {
        if (mIsRunning) {
            mIsRunning = false;
            // Clearing both queues cancels the next send and a receive loop that has not started
            // yet. A loop already running exits at its next check of mIsRunning.
            mUdpSendHandler.removeCallbacksAndMessages(null);
            mUdpReceiveHandler.removeCallbacksAndMessages(null);
        }
    }

    private Runnable mReceiveRunnable = new Runnable() {
        @Override
        public void run() {

            // Reads replies until stopped or the helper is unavailable. Each non-null result is
            // posted to the main thread, and only arrays with at least two entries reach the
            // listener, as their first two values.
            while (mUdp.isAvailable() && mIsRunning) {
                final String[] values= mUdp.receiveMessage();
                if (values != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (values != null && mListener != null && values.length > 1) {
                                mListener.onMessageReceive(values[0], values[1]);
                            }
                        }
                    };
                    mMainHandler.post(runnable);
                }
            }
        }
    };
}
