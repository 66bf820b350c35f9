/* Stand-in for the FastBle library (com.clj.fastble), written from the app's calls in util/BTUtils;
 * it drives standin.BleDeviceStandIn. Callbacks come on the main looper, after the call returns. */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BleDeviceStandIn;

public class BleManager {

    private static final long SCAN_TIME = 10000;

    private static BleManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BleGattCallback> mGattCallbacks = new HashMap<>();
    private final Runnable mFinishScan = this::finishScan;
    private BleScanCallback mScanCallback;
    private List<BleDevice> mScanResults;

    public static synchronized BleManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleManager();
        }
        return sInstance;
    }

    /**
     * Does nothing, where FastBle keeps the application and its Bluetooth adapter; here the
     * adapter is fetched again on each call.
     */
    public void init(Application app) {
    }

    /**
     * This and the four setters below ignore their arguments and only return this, so log,
     * reconnect, split-size and timeout settings have no effect.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    /**
     * Only checks that an adapter exists, where FastBle also requires the Bluetooth LE system
     * feature.
     */
    public boolean isSupportBle() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void enableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    public void disableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    private boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Reports every device on hand, then finishes after SCAN_TIME or at cancelScan; a scan runs while its end is pending.
     */
    public void scan(BleScanCallback callback) {
        mHandler.post(() -> {
            if (!isBlueEnable() || mHandler.hasCallbacks(mFinishScan)) {
                callback.onScanStarted(false);
                return;
            }
            mScanCallback = callback;
            mScanResults = new ArrayList<>();
            callback.onScanStarted(true);
            for (BleDeviceStandIn device : BleDeviceStandIn.onHand()) {
                BleDevice bleDevice = device.toBleDevice();
                mScanResults.add(bleDevice);
                callback.onScanning(bleDevice);
            }
            mHandler.postDelayed(mFinishScan, SCAN_TIME);
        });
    }

    public void cancelScan() {
        mHandler.post(mFinishScan);
    }

    private void finishScan() {
        mHandler.removeCallbacks(mFinishScan);
        BleScanCallback callback = mScanCallback;
        if (callback != null) {
            mScanCallback = null;
            callback.onScanFinished(mScanResults);
        }
    }

    public void connect(String mac, BleGattCallback callback) {
        mHandler.post(() -> {
            callback.onStartConnect();
            BleDeviceStandIn device = BleDeviceStandIn.find(mac);
            if (!isBlueEnable() || device == null) {
                callback.onConnectFail(new BleDevice(null, mac, 0, null, 0), new BleException("connect failed: " + mac));
                return;
            }
            device.setConnected(true);
            mGattCallbacks.put(mac, callback);
            // Passes null for the gatt, where FastBle passes the connected BluetoothGatt.
            callback.onConnectSuccess(device.toBleDevice(), null, BluetoothGatt.GATT_SUCCESS);
        });
    }

    private BleDeviceStandIn connected(BleDevice bleDevice) {
        BleDeviceStandIn device = BleDeviceStandIn.find(bleDevice.getMac());
        return device != null && device.isConnected() && isBlueEnable() ? device : null;
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        mHandler.post(() -> {
            if (connected(bleDevice) == null) {
                callback.onSetMTUFailure(new BleException("not connected"));
            } else {
                // Reports the requested MTU unchanged, where FastBle reports the value the device
                // negotiated.
                callback.onMtuChanged(mtu);
            }
        });
    }

    public void disconnect(BleDevice bleDevice) {
        mHandler.post(() -> {
            BleDeviceStandIn device = BleDeviceStandIn.find(bleDevice.getMac());
            if (device != null) {
                device.setConnected(false);
            }
            BleGattCallback callback = mGattCallbacks.remove(bleDevice.getMac());
            if (callback != null) {
                callback.onDisConnected(true, bleDevice, null, 0);
            }
        });
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, BleReadCallback callback) {
        mHandler.post(() -> {
            BleDeviceStandIn device = connected(bleDevice);
            byte[] data = device == null ? null : device.read(uuidService, uuidRead);
            if (data == null) {
                callback.onReadFailure(new BleException("read failed: " + uuidRead));
            } else {
                callback.onReadSuccess(data);
            }
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      BleWriteCallback callback) {
        mHandler.post(() -> {
            BleDeviceStandIn device = connected(bleDevice);
            if (device == null || !device.write(uuidService, uuidWrite, data)) {
                callback.onWriteFailure(new BleException("write failed: " + uuidWrite));
            } else {
                // Always reports one packet holding all the data, where FastBle splits the data
                // into packets when split is set.
                callback.onWriteSuccess(1, 1, data);
            }
        });
    }
}
