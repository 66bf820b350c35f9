/*
 * Configures a device's Wi-Fi by broadcasting UDP packets whose lengths carry the encoded SSID and
 * password, and waits for the device to answer with a DSN and token. start() sets up the lock, the
 * sockets and a thread pool, then runs three tasks. The block task waits for the finish condition
 * or the timeout. The receive task parses replies. The send task loops over the encoded data.
 * Shared state is the isWork flag, the dsn/token fields and mThrowable. When the block task wakes,
 * it reports a single result on the main thread and calls stop(), which clears everything for the
 * next start().
 */
package com.dravitra.larkairkiss;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SunAirKiss {
    //广播端口 写死
    private static final int PORT = 10000;
    private static final String TAG = "SunAirKiss";

    //区域 默认为0
    protected static int region = 0;

    /**
     * start() returns Success, AlReadyStart, SsidNULL, CreateSocketFail or Permission directly;
     * TimeOut and UnKnowError reach the caller only through Callback.SunAirkissFailed.
     */
    public enum SunResultCode {
        //配网成功-正常返回
        SunResultCodeSuccess(0),
        //已经启动过了-参数错误
        SunResultCodeAlReadyStart(-1000),
        //wifi变量必须赋值-参数错误
        SunResultCodeSsidNULL(-1001),

        //创建Socket失败-其他错误
        SunResultCodeCreateSocketFail(-1003),
        //配网数据发送失败-其他错误
        SunResultCodeSendFail(-2002),
        //配网超时-其他错误
        SunResultCodeTimeOut(-2003),
        //设备数据接收失败 无法获取设备DSN和Token数据-其他错误
        SunResultCodeReceiveFail(-2004),
        //未知错误-其他错误
        SunResultUnKnowError(-9999),
        //未授权的的广播权限-参数错误
        SunResultCodePermission(-3000)
        ;

        private int value;
        SunResultCode(int value){
            this.value = value;
        }
    }

    //发送广播的socket
    private DatagramSocket sendSocket;
    //接收协议包的socket
    private DatagramSocket receiveSocket;

    /**
     * Written by the receive thread and read by the block thread through notifyResult, hence
     * volatile.
     */
    private volatile String token;
    private volatile String dsn;
    /**
     * Parsing state carried from getDsn to getToken to getMfgName, so for one packet those three
     * must run in that order.
     */
    private int tokenLen;
    private int dsnLen;
    /**
     * True from start() until the block task's wait ends or stop() runs; the send and receive
     * loops poll it to know when to exit.
     */
    private volatile boolean isWork;
    private WifiManager.MulticastLock multicastLock;
    private ExecutorService executorService;
    private AirKissEncoder mAirKissEncoder;
    /**
     * The lock and its three conditions are created anew by each start() and set to null by
     * stop().
     */
    private ReentrantLock lock;
    private Condition finishCondition;
    private Condition receiveStartCondition;
    private Condition sendStartCondition;
    private Handler mHandler;
    /**
     * First exception from a receive or send task while still working; the block task turns it
     * into an UnKnowError result.
     */
    private Throwable mThrowable;
    /**
     * When non-null, replies whose manufacturer name differs from it (ignoring case) are skipped;
     * nothing clears it, so it also applies to later four-argument start() calls.
     */
    private String targetMfgName;

    /**
     * Both methods are delivered on the main thread through mHandler, at most once per start().
     */
    public interface Callback{
        void SunAirkissSuccess(String dsn, String token);
        void SunAirkissFailed(SunResultCode errorCode, String msg);
    }

    private Callback callback;
    /**
     * Send payload; only its first letter bytes go out in each packet, so every encoded value must
     * be at most 1500.
     */
    private final byte[] DUMMY_DATA = new byte[1500];
    //配网超时 默认30s
    private long timeout = 30 * 1000;

    /**
     * Waits up to timeout ms for the receive or send task to signal finishCondition. It reports
     * the outcome, then tears the session down with stop().
     */
    private void startBlock(){
        //本次配网的锁，stop()置空字段后仍可在finally中释放
        final ReentrantLock lock = this.lock;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    isWork = true;
                    Log.d(TAG, "startBlock ,before wait");
                    //唤醒接收线程 让他先开始运行
                    receiveStartCondition.signal();
                    // Returns early on a signal or after timeout. The result does not tell these
                    // apart, so the outcome is decided from dsn and mThrowable.
                    finishCondition.await(timeout, TimeUnit.MILLISECONDS);
                    isWork = false;
                    Log.d(TAG, "startBlock ,after wait");
                    //送出异常
                    if (mThrowable != null){
                        Log.e(TAG, "配网失败: ", mThrowable);
                        notifyResult(SunResultCode.SunResultUnKnowError, mThrowable.getMessage());
                    } else {
                        Log.d(TAG, "配网超时: ");
                        notifyResult(SunResultCode.SunResultCodeTimeOut, "time out");
                    }

                } catch (InterruptedException e) {
                    //已被stop()结束，字段可能已属于新的配网，不再通知或清理
                    return;
                } catch (Exception e) {
                    isWork = false;
                    Log.e(TAG, "配网失败: ", e);
                    notifyResult(SunResultCode.SunResultUnKnowError, e.getMessage());
                } finally {
                    lock.unlock();
                    Log.d(TAG, "block线程退出");
                }
                // Runs after the lock is released and only when the task was not interrupted by an
                // earlier stop().
                stop();
            }
        });
    }

    /**
     * Acquires the multicast lock, then reads replies until a valid one arrives or isWork turns
     * false. Either way it signals finishCondition on exit.
     */
    private void startReceive(){
        multicastLock.acquire();

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    lock.lock();
                    try {
                        // Bounded wait, so the task still starts if the block task's signal came
                        // first.
                        receiveStartCondition.await(200,TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Lets the send task start once the receive task is about to listen.
                    sendStartCondition.signal();
                    lock.unlock();

                    byte[] receiveBuf = new byte[128];
                    Log.d(TAG, "receive线程开始工作");
                    DatagramPacket packet = new DatagramPacket(receiveBuf, receiveBuf.length);
                    while(isWork) {
                        try {
                            // The socket has a 1000 ms read timeout, so this throws at least once
                            // a second. The inner catch swallows it and the loop rechecks isWork.
                            receiveSocket.receive(packet);
                            byte[] data = packet.getData();
                            if (!isWork){
                                break;
                            }
                            // A reply counts only when its first byte equals the encoder's random
                            // char.
                            if (isDsnReceived(data)) {
                                String dsn = getDsn(data);
                                String token = getToken(data);
                                String mfgName = getMfgName(data);
                                // Skips replies whose DSN failed to parse, or whose manufacturer
                                // name does not match the requested one.
                                if(dsn == null || null != targetMfgName && !targetMfgName.equalsIgnoreCase(mfgName)){
                                    continue;
                                }
                                SunAirKiss.this.dsn = dsn;
                                SunAirKiss.this.token = token;
                                //唤醒，结束配网
                                lock.lock();
                                finishCondition.signal();
                                lock.unlock();
                                break;
                            }
                        } catch (Exception e) {

                        }

                    }
                    Log.d(TAG, "receive线程中断 isWork = false");
                } catch (Exception e2) {
                    // Errors after stop() are not kept, since the session is already over.
                    if(isWork){
                        mThrowable = e2;
                    }
                    Log.d(TAG, "receive线程中断："+e2.getMessage());
                } finally {
                    try {
                        //结束配网
                        lock.lock();
                        finishCondition.signal();
                        lock.unlock();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Waits up to 400 ms for the receive task, then sends one packet per encoded value, 5 ms
     * apart, repeating the whole sequence every 400 ms until isWork is false.
     */
    private void startSend(Context context){
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    lock.lock();
                    try {
                        //先让接收线程开始接收
                        sendStartCondition.await(400,TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lock.unlock();

                    InetAddress targetAddress = getBroadcastAddress(context);
                    Log.d(TAG, "广播地址："+targetAddress.getHostAddress());
                    while(true) {
                        if (!isWork){
                            Log.d(TAG, "send线程中断，isWork = false");
                            return;
                        }
                        try {
                            // Send errors inside a round are ignored; after stop() closes the
                            // socket, the next isWork check ends the loop.
                            int[] encodedData = mAirKissEncoder.getEncodedData();
                            for (int letter : encodedData) {
                                if (!isWork){
                                    Log.d(TAG, "send线程中断，isWork = false");
                                    return;
                                }
                                // The information is in the packet length (letter), not in the
                                // bytes, which are all from DUMMY_DATA.
                                DatagramPacket packet = new DatagramPacket(DUMMY_DATA, letter, targetAddress, Integer.getInteger("chiyun.airkiss.port", PORT));
                                sendSocket.send(packet);
                                Thread.sleep(5);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            //每轮发送后，间隔400毫秒
                            Thread.sleep(400);
                        } catch (Exception e) {

                        }

                    }
                } catch (Exception e2) {
                    // An exception here, for example from resolving the address, ends sending and
                    // wakes the block task early.
                    if (isWork) {
                        mThrowable = e2;
                    }
                    Log.d(TAG, "send线程中断："+e2.getMessage());
                } finally {
                    try {
                        //结束配网
                        lock.lock();
                        finishCondition.signal();
                        lock.unlock();
                    } catch (Exception e) {

                    }
                    Log.d(TAG, "send线程退出！！！");
                }
            }
        });
    }

    /**
     * Does nothing when no callback is set, for example after stop().
     */
    private void notifyResult(final SunResultCode errorCode,final String msg){
        if (callback == null){
            return;
        }

        // Snapshots are taken because stop() follows right after this call and nulls these fields
        // before the posted runnable may run.
        final String dsn = this.dsn;
        final String token = this.token;
        final Callback callback = this.callback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success is decided solely by a non-empty DSN, whatever errorCode was passed in.
                if (dsn == null || "".equals(dsn)){
                    callback.SunAirkissFailed(errorCode, msg);
                }else {
                    callback.SunAirkissSuccess(dsn, token);
                }
            }
        });
    }

    /**
     * Reply layout: data[1] is the DSN length, followed by the DSN bytes. For example, data[1]=4
     * gives a DSN from bytes 2 to 5. A negative length throws, is caught, and yields null.
     */
    private String getDsn(final byte[] data){
        String targetDSN = null;
        try {
            dsnLen = data[1];
            targetDSN = new String(data, 2, dsnLen);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getDsn: "+targetDSN);
        return targetDSN;
    }

    /**
     * The token length sits right after the DSN. With dsnLen=4 it is data[6], and the token starts
     * at byte 7.
     */
    private String getToken(final byte[] data){
        String targetToken = null;
        try {
            tokenLen = data[1 + 1 + dsnLen];
            targetToken =  new String(data, 2 + dsnLen + 1, tokenLen);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getToken: "+targetToken);
        return targetToken;
    }

    /**
     * The name length follows the token. With dsnLen=4 and tokenLen=3 it is data[10], and the name
     * starts at byte 11.
     */
    private String getMfgName(final byte[] data){
        String targetMfgName = null;
        try {
            int mfgNameLen = data[3 + dsnLen + tokenLen];
            targetMfgName =  new String(data, 3 + dsnLen + tokenLen + 1, mfgNameLen);
        }catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getMfgName: "+targetMfgName);
        return targetMfgName;
    }

    private boolean isDsnReceived(final byte[] data) {
        return data[0] == mAirKissEncoder.getRandomChar();
    }

    /**
     * Drops the runnable once stop() has cleared mHandler. It posts from background threads and
     * runs inline on the main thread.
     */
    private void runOnUiThread(Runnable runnable){
        if (mHandler == null){
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(runnable);
        }else {
            runnable.run();
        }
    }

    /**
     * The context argument is not read here.
     */
    private InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        //返回全网的广播
        return InetAddress.getByName(System.getProperty("chiyun.broadcast.ip", "255.255.255.255"));
    }

    /**
     * Writes a static field, so it affects every instance.
     */
    public void setRegion(int region) {
        SunAirKiss.region = region;
    }

    /**
     * Checks run in order: multicast permission, already running, then empty SSID. A rejected call
     * changes no state.
     */
    public SunResultCode start(Context context, final String ssid, String password, Callback callback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE) != PackageManager.PERMISSION_GRANTED) {
            //无权限
            return SunResultCode.SunResultCodePermission;
        }
        if (isWork){
            return SunResultCode.SunResultCodeAlReadyStart;
        }

        if (ssid == null || "".equals(ssid)){
            return SunResultCode.SunResultCodeSsidNULL;
        }
        //初始化环境变量
        this.callback = callback;
        // The handler is bound to the main looper, so callbacks reach the UI thread wherever
        // start() was called.
        mHandler = new Handler(Looper.getMainLooper());
        lock = new ReentrantLock();
        finishCondition = lock.newCondition();
        receiveStartCondition = lock.newCondition();
        sendStartCondition = lock.newCondition();

        try {
            mAirKissEncoder = new AirKissEncoder(ssid, password);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "start: "+(int) mAirKissEncoder.getRandomChar());
        //配网
        executorService = Executors.newCachedThreadPool();
        try {
            sendSocket = new DatagramSocket();
            sendSocket.setBroadcast(true);

            // The read timeout keeps the receive loop from blocking forever, so it can notice
            // isWork turning false.
            receiveSocket = new DatagramSocket(PORT);
            receiveSocket.setSoTimeout(1000);
        } catch (Exception e) {
            //创建失败了，退出
            Log.d(TAG, "start: 失败"+e.getMessage());
            // Closes whichever socket was already created and resets all fields.
            stop();
            return SunResultCode.SunResultCodeCreateSocketFail;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("test wifi");

        //在返回前置位，紧接着的第二次start会被拦下
        isWork = true;
        // The block task must run before the receive task and the receive task before the send
        // task, for the start signals to line up; the timed waits cover a lost signal.
        startBlock();
        startReceive();
        startSend(context.getApplicationContext());

        return SunResultCode.SunResultCodeSuccess;
    }

     /**
      * Sets the manufacturer filter, then delegates to the four-argument start().
      */
     public SunResultCode start(Context context, final String ssid, String password, String targetMfgName,Callback callback) {
        this.targetMfgName = targetMfgName;
        return start(context, ssid, password, callback);
    }

    /**
     * Also called by the block task after a result. It clears the callback first so no further
     * result is reported, and shutdownNow interrupts the tasks still waiting.
     */
    public void stop() {
        callback = null;
        mThrowable = null;
        isWork = false;
        token = null;
        dsn = null;
        if (multicastLock != null) {
            try {
                multicastLock.release();
            } catch (Exception e) {
                Log.e(TAG, "stop: multicastLock.release error", e);
            }finally {
                multicastLock = null;
            }
        }
        // Closing the sockets makes a blocked receive or send throw, so those tasks exit their
        // loops.
        if (sendSocket != null) {
            sendSocket.close();
        }
        if (receiveSocket != null) {
            receiveSocket.close();
        }
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        mAirKissEncoder = null;
        lock = null;
        finishCondition = receiveStartCondition = sendStartCondition = null;
        mHandler = null;
    }

    /**
     * The block task reads timeout when it starts waiting, so a change applies from the next
     * start().
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
