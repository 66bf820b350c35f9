/*
 * Finds devices on the local network and binds each one to the active account. start() spins up a
 * send thread and a receive thread. After 2 s the send thread begins broadcasting the discovery
 * message, and the receive thread enters a blocking loop that parses ConnectionResponse replies.
 * Each new device id goes through bindDevice, and both of its outcomes lead to getBindState. That
 * polls every 5 s on the main looper while the result is BINDING or OFFLINE, and adds the id to
 * mSuccessIds on BINDED or SUCCESS. The volatile mIsRunning flag, read on all three threads, ends
 * the broadcast, the receive loop and the polling after stop().
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.net.UDPHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;
import com.zenlavan.protocol.model.Bind;
import com.zenlavan.protocol.model.BindState;
import com.zenlavan.protocol.model.BindStateResponse;
import com.zenlavan.protocol.model.ConnectionResponse;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Broadcasts a discovery message over UDP every TIME_INTERVAL ms on one thread and listens for
 * ConnectionResponse replies on another. Each device id is handled at most once per instance.
 */
public class BindTask {

    /**
     * Also passed as the request tag for every MsgHelper.action call.
     */
    private static final String TAG = "BindTask";
    private static final int MSG_START = 0x1001;
    private static final int MSG_SEND_MESSAGE = 0x1002;
    /**
     * Broadcast period in ms. The first broadcast and the receive loop both start at TIME_INTERVAL
     * - 1000, which is 2000 ms after start.
     */
    private static final int TIME_INTERVAL = 3000;
    /**
     * Can be overridden through the chiyun.broadcast.ip system property; it defaults to the
     * limited broadcast address.
     */
    private static final String BROADCAST_ADDRESS = System.getProperty("chiyun.broadcast.ip", "255.255.255.255");
    private Handler mUdpSendHandler;
    private Handler mUdpReceiveHandler;
    /**
     * Created lazily on the send thread and then read by the receive loop. stop() does not clear
     * it, so a later start() reuses the same instance.
     */
    private UDPHelper mUdp;
    private InetAddress mBroadcastInetAddress;
    /**
     * Built once in the constructor from the account active at that time, so every broadcast
     * carries that account.
     */
    private String mDiscoverString;

    /**
     * Runs the 5 s bind-state retries on the main thread. stop() does not clear these runnables.
     */
    private Handler mBindHandler;

    private MsgHelper mMsgHelper;

    private volatile  boolean mIsRunning = false;

    private Vector<String> mSuccessIds = new Vector<String>();

    /**
     * Read and written only by the receive loop, and never cleared, so ids seen before a stop()
     * are still skipped after a restart.
     */
    private Vector<String> mHandledIds = new Vector<>();

    public BindTask(){

        mMsgHelper = MsgHelper.getInstance();
        mBroadcastInetAddress = Utils.getInetAddress(BROADCAST_ADDRESS);
        // Builds the discovery payload from the active account's connection request; the same
        // string is sent on every broadcast.
        mDiscoverString = mMsgHelper.getLocalMessage(mMsgHelper.getGenerator().getConnection(mMsgHelper.getActiveAccount()));
        LogUtil.e("------------------> Connection task message: " + mDiscoverString);
        mBindHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing while already running. Each real start creates two new HandlerThreads, and
     * stop() quits their loopers.
     */
    public void start(){
        if(!mIsRunning) {
            mIsRunning = true;
            HandlerThread sendThread = new HandlerThread("udp_send_thread_c");
            sendThread.start();
            HandlerThread receiveThread = new HandlerThread("udp_receive_thread_c");
            receiveThread.start();

            // This handler has no handleMessage; it is only used to post mReceiveRunnable.
            mUdpReceiveHandler = new Handler(receiveThread.getLooper());

            mUdpSendHandler = new Handler(sendThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_START:
                            mUdpSendHandler.removeMessages(MSG_START);
                            if (mUdp == null) {
                                mUdp = new UDPHelper();
                                mUdp.setMessage(mDiscoverString);
                            }
                            LogUtil.e("------------------> Connection task : udp send thread start!");
                            // Both the first send and the receive loop are scheduled only after
                            // mUdp exists, so neither one sees it as null.
                            mUdpSendHandler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE, TIME_INTERVAL  - 1000);
                            mUdpReceiveHandler.postDelayed(mReceiveRunnable, TIME_INTERVAL - 1000);

                            break;
                        case MSG_SEND_MESSAGE:
                            // Rebroadcast the discovery message until stopped
                            mUdpSendHandler.removeMessages(MSG_SEND_MESSAGE);
                            // If the socket is unavailable or the task has stopped, no further
                            // send is scheduled, and broadcasting ends for good until the next
                            // start().
                            if (mUdp.isAvailable() && mIsRunning) {
                                mUdp.sendMessage(mBroadcastInetAddress);
                                mUdpSendHandler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE, TIME_INTERVAL);
                            }
                            break;
                    }
                }
            };

            // MSG_START runs at once; the 2000 ms wait comes from the delays it schedules.
            mUdpSendHandler.sendMessage(mUdpSendHandler.obtainMessage(MSG_START));
        }
    }

    public void stop(){
        if(mIsRunning) {
            mIsRunning = false;
            // Pending messages are dropped before the loopers quit. A receive loop already running
            // is not interrupted; it exits once receiveMessage returns and the loop sees
            // mIsRunning as false.
            mUdpSendHandler.removeCallbacksAndMessages(null);
            mUdpReceiveHandler.removeCallbacksAndMessages(null);
            mUdpSendHandler.getLooper().quit();
            mUdpReceiveHandler.getLooper().quit();
        }
    }

    /**
     * Returns the most recently confirmed id. For example, if A and then B are confirmed, it
     * returns B; it returns null if none is confirmed.
     */
    public String getSuccessId(){
        if(mSuccessIds.size() == 0) return null;
        else return mSuccessIds.get(mSuccessIds.size() - 1);
    }

    private Runnable mReceiveRunnable = new Runnable() {
        @Override
        public void run() {

            // Occupies the receive thread for the whole run, one receiveMessage call per pass, and
            // the second element of the result is parsed.
            while (mUdp.isAvailable() && mIsRunning) {
                String[] result = mUdp.receiveMessage();
                if (result != null && result.length > 0) {
                    Object message = mMsgHelper.getResponseData(result[1], ConnectionResponse.class);
                    if(message != null && message instanceof ConnectionResponse){
                        ConnectionResponse connectionResponse = (ConnectionResponse) message;
                        // Skips replies with no connection, an empty id, or an id already handled.
                        if(connectionResponse.getConnection() != null && !TextUtils.isEmpty(connectionResponse.getConnection().getId()) && !mHandledIds.contains(connectionResponse.getConnection().getId())) {
                            // The id is recorded before the bind starts, so the same device
                            // answering later broadcasts does not start a second bind.
                            mHandledIds.add(connectionResponse.getConnection().getId());
                            bindDevice(connectionResponse.getConnection().getId());
                        }
                    }
                }
            }

        }
    };

    private void bindDevice(final String id){
        Object request = mMsgHelper.getGenerator().getBind(mMsgHelper.getActiveAccount(), id);
        // The request is asynchronous. Success refreshes the device list through AMAPCore and then
        // polls; an error polls too, so either way the outcome comes from the bind-state query.
        mMsgHelper.action(TAG, request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                getBindState(id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getBindState(id);
            }
        });
    }

    /**
     * A parse failure, a non-zero error or a null bind state ends polling silently. A result other
     * than the four checked also stops polling without recording the id. Only a network error or a
     * pending result schedules a retry, 5 s later and only while running.
     */
    private void getBindState(final String id){
        Object bindState = mMsgHelper.getGenerator().getBindState(mMsgHelper.getActiveAccount(), id);
        mMsgHelper.action(TAG, bindState, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Object baseResponse = mMsgHelper.getResponseData(response, BindStateResponse.class);
                if (baseResponse != null && baseResponse instanceof BindStateResponse) {
                    BindStateResponse bindStateResponse = (BindStateResponse) baseResponse;
                    if (bindStateResponse.getError() == 0) {
                        BindState bindState = bindStateResponse.getBindState();
                        if (bindState != null) {

                            int result = bindState.getResult();
                            LogUtil.d(String.format("Bind device %1$s with %2$s, result %3$d", bindState.getAccount(), bindState.getId(), result));

                            // Still pending: poll again later
                            if (result == Bind.Status.BINDING || result == Bind.Status.OFFLINE) {
                                // A poll already posted still runs once after stop(), but its
                                // response schedules nothing further.
                                if (mIsRunning)
                                    mBindHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getBindState(id);
                                        }
                                    }, 5 * 1000);
                            } else if (result == Bind.Status.BINDED || result == Bind.Status.SUCCESS) {
                                // Recorded once per id, because each id starts a single polling
                                // chain that ends here.
                                mSuccessIds.add(id);
                            }

                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (mIsRunning)
                    mBindHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBindState(id);
                        }
                    }, 5 * 1000);
            }
        });
    }

}
