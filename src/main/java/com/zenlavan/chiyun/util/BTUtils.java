/*
 * A singleton wrapper around the FastBle BleManager that finds, connects to and provisions devices
 * over Bluetooth LE. A scan reports devices whose names start with "ayla-" or "usmart"
 * (case-insensitive), both as each one is seen and as a filtered list at the end. Connecting by
 * MAC address runs a chained read of the DSN, OEM ID and OEM model characteristics. The connection
 * only counts as established, and the listener gets all three strings, when the whole chain
 * succeeds. After that, setRegion, setSetupToken and setWifi write to fixed characteristics of
 * connectedDevice; while isConnected is false they report false. Disconnects clear the state and
 * are broadcast on EventBus as BleConnectedChangedEvent.
 */
package com.zenlavan.chiyun.util;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.zenlavan.chiyun.nest.AppApplication;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BTUtils {
    private static final String TAG = "BTUtils";

    private static volatile BTUtils sInstance;
    /**
     * The scan callbacks reset both fields when a scan starts and fill them with the filtered
     * device list when it finishes.
     */
    private boolean                 isScanSuccess;
    private List<BleDevice>         scanResults;
    BleManager                      bleManager;
    /**
     * isConnected and connectedDevice are set together only on the main thread after the identity
     * reads succeed, and are cleared on read failure or disconnect.
     */
    BleDevice                       connectedDevice;      //连接的
    boolean                         isConnected;          //是否连接
    /**
     * dsn, oemId and oemModel are cleared on each successful GATT connection and then filled in
     * order by the read chain; a failed step leaves it and the later ones null.
     */
    String                          dsn;                  //dsn
    String                          oemId;                //oem
    String                          oemModel;             //oem model

    /**
     * Each constant pairs a GATT service UUID with a characteristic UUID. The three reads share
     * one service, and the region and Wi-Fi writes share another.
     */
    public enum UUID_SERVICE {
        DSN_READ("169595fb-fe28-3724-7aa2-d6d0cfe28ba6",
                "00000001-FE28-435B-991A-F1B21BB9BCD0"),
        OEMID_READ("169595fb-fe28-3724-7aa2-d6d0cfe28ba6",
                "00000002-FE28-435B-991A-F1B21BB9BCD0"),
        OEM_MODEL_READ("169595fb-fe28-3724-7aa2-d6d0cfe28ba6",
                "00000003-FE28-435B-991A-F1B21BB9BCD0"),
        SETUP_TOKEN_WRITE("fce3ec41-59b6-4873-ae36-fab25bd59adc",
                "7E9869ED-4DB3-4520-88EA-1C21EF1BA834"),
        REGION_WRITE("1cf0fe66-3ecf-4d6e-a9fc-e287ab124b96",
                "1F80AF80-2B71-4E35-94E5-00F854D8F16F"),
        CONNECT_WRITE("1cf0fe66-3ecf-4d6e-a9fc-e287ab124b96",
                "1F80AF6A-2B71-4E35-94E5-00F854D8F16F");

        private String uuid_service;
        private String uuid_chara;

        UUID_SERVICE(String uuid_service, String uuid_chara) {
            this.uuid_service = uuid_service;
            this.uuid_chara = uuid_chara;
        }

        public String getUuid_service() { return uuid_service; }
        public String getUuid_chara() { return uuid_chara; }
    }

    public static class BleConnectedChangedEvent {
        private boolean isConnected;
        private BleDevice device;

        public BleConnectedChangedEvent(boolean isConnected, BleDevice device) {
            this.isConnected = isConnected;
            this.device = device;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public BleDevice getDevice() {
            return device;
        }
    }

    /**
     * The connect timeout is 10000 ms and other operations time out after 5000 ms. A dropped
     * connection is retried once after 5000 ms. Splitting is set to 20-byte packets, but write
     * below turns splitting off.
     */
    private BTUtils() {
        bleManager = BleManager.getInstance();

        bleManager.init(AppApplication.getInstance());

        bleManager.enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        CMLog.i("1", "isSupportBle:" + bleManager.isSupportBle());
    }

    /**
     * Double-checked locking: the volatile sInstance makes a fully built instance visible to other
     * threads. The local copy avoids a second volatile read on the common path.
     */
    public static BTUtils getInstance() {
        BTUtils inst = sInstance;
        if (null == inst) {
            synchronized (BTUtils.class) {
                inst = sInstance;
                if (null == inst) {
                    inst = new BTUtils();
                    sInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * 开启/关闭蓝牙
     *
     * @param isEnable
     */
    public void enable(boolean isEnable) {
        if (isEnable) {
            bleManager.enableBluetooth();
        } else {
            bleManager.disableBluetooth();
        }
    }

    /**
     * 开始查找设备
     */
    public void scan(OnScanResult onScanResult, OnDeviceFound onDeviceFound) {
        // onScanStarted can report a failure, and onScanFinished reports success with the list.
        // onDeviceFound is separate and fires only for matching devices that carry a type byte.
        bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                CMLog.i(TAG, "onScanStarted : " + success);

                isScanSuccess = false;
                scanResults = null;

                // Only a failed start is reported here; a successful start waits for
                // onScanFinished.
                if (!success && onScanResult != null) {
                    onScanResult.onScanResult(false, null);
                }
            }

            @Override
            public void onScanning(BleDevice result) {
                CMLog.i(TAG, "onScanning : " + result.getDevice().getAddress());

                // Names are lower-cased first, so "AYLA-x" and "USmart1" match. A device with no
                // name is skipped.
                if (result.getName() == null || (!result.getName().toLowerCase().startsWith("ayla-")
                        && !result.getName().toLowerCase().startsWith("usmart"))) {
                    return;
                }


                // The type byte is sign-extended into the int, so bytes 0x80 to 0xff give negative
                // types. In particular 0xff gives -1, which is the same as "no type field".
                int type = getDeviceType(result);
                if (type != -1 && onDeviceFound != null) {
                    onDeviceFound.onDeviceFound(result, type);
                }
            }

            // Walks the advertising record as length/type/data fields and returns the first data
            // byte of a 5-byte-length field of type 0xff, or -1 if none is found. For example, the
            // bytes 05 ff 07 .. give 7. A length byte is unsigned (0..255), and a zero length byte
            // still advances i by 1, so the loop always ends.
            private int getDeviceType(BleDevice result) {
                int ret = -1;

                byte[] record = result.getScanRecord();
                if (record == null) return ret;
                int data_len = record.length;
                for (int i = 0; i < data_len - 1; ) {
                    short field_len = (short) (record[i] & 0xff);
                    short field_type = record[i + 1];
                    // The bound check needs i + 5 < length, so the field's five bytes after its
                    // length byte all lie inside the record before record[i + 2] is read.
                    if ((field_len == 5) && (field_type == (byte)0xff) && (i + field_len < data_len)) {
                        ret = record[i + 2];
                        break;
                    }
                    i += field_len + 1;
                }
                return ret;
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The same name filter is applied again, so the final list can hold devices that
                // never reached onDeviceFound for lack of a type byte. The list may be empty, and
                // that is still reported as success.
                scanResultList = Stream.of(scanResultList).filter(value -> value.getName() != null &&
                        (value.getName().toLowerCase().startsWith("ayla-") || value.getName().toLowerCase().startsWith("usmart"))).toList();
                CMLog.i(TAG, "onScanFinished2 : " + scanResultList.size());

                isScanSuccess = true;
                scanResults = scanResultList;

                if (onScanResult != null) {
                    onScanResult.onScanResult(true, scanResultList);
                }

            }
        });
    }

    public void cancelScan() {
        bleManager.cancelScan();
    }

    private void connect(BleDevice result, OnConnectResult onConnectResult) {
        connect(result.getMac(), onConnectResult);
    }

    /**
     * 连接设备
     * @param macAddr
     * @param onConnectResult
     */
    public void connect(String macAddr, OnConnectResult onConnectResult) {
        // Connection success is decided in two stages. First the library reports the GATT link,
        // then the three identity reads must all succeed within 10 seconds.
        bleManager.connect(macAddr, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                CMLog.i(TAG, "onStartConnect : ");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                CMLog.i(TAG, "onConnectFail : ");
                // A failed link changes none of the stored state; the listener gets false and
                // three nulls.
                if (onConnectResult != null) {
                    onConnectResult.onConnectResult(false, null, null, null);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                CMLog.i(TAG, "onConnectSuccess : ");
                //读取DSN

                oemId = null;
                oemModel = null;
                dsn = null;

                CMLog.i(TAG, String.format("1 : %s, %s, %s", oemId, oemModel, dsn));
                // There is one count. The last successful read releases it, and so does a failure
                // at any step, which ends the chain early.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                readDsn(bleDevice, countDownLatch);

                // The wait runs on its own thread so the thread delivering BLE callbacks is not
                // blocked. await's timeout result is ignored: after 10 seconds the outcome is
                // decided from whatever fields were filled.
                new Thread(() -> {
                    CMLog.i(TAG, String.format("2 : %s, %s, %s", oemId, oemModel, dsn));
                    try {
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    CMLog.i(TAG, String.format("3 : %s, %s, %s", oemId, oemModel, dsn));
                    // The result, the MTU request and the state changes are posted to the main
                    // looper, so connection state is only written there.
                    new Handler(Looper.getMainLooper())
                            .post(() -> {
                                // For example, if the DSN read succeeds and the OEM ID read fails,
                                // oemId and oemModel stay null. This branch is then skipped, and
                                // the device is disconnected and reported as failed.
                                if (oemId != null && oemModel != null && dsn != null) {
                                    CMLog.i(TAG, String.format("4 : %s, %s, %s", oemId, oemModel, dsn));
                                    // An MTU of 256 is requested; the outcome is only logged. The
                                    // connect result below is delivered without waiting for it.
                                    bleManager.setMtu(bleDevice, 256, new BleMtuChangedCallback() {
                                        @Override
                                        public void onSetMTUFailure(BleException exception) {
                                            CMLog.i(TAG, "onSetMTUFailure : " + exception.getDescription());
                                        }

                                        @Override
                                        public void onMtuChanged(int mtu) {
                                            CMLog.i(TAG, "onMtuChanged : " + mtu);
                                        }
                                    });

                                    // Unlike the link-failure path, both branches here call
                                    // onConnectResult with no null check, so connect needs a
                                    // non-null listener whenever the link comes up.
                                    onConnectResult.onConnectResult(true, dsn, oemId, oemModel);
                                    isConnected = true;
                                    connectedDevice = bleDevice;
                                } else {
                                    onConnectResult.onConnectResult(false, null, null, null);
                                    bleManager.disconnect(bleDevice);
                                    isConnected = false;
                                    connectedDevice = null;
                                }
                            });
                }).start();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                CMLog.i(TAG, "onDisConnected : " + isActiveDisConnected);
                // Any disconnect, app-requested or not (out of range, powered off), clears the
                // connection, and listeners are told through EventBus.
                isConnected = false;
                // Since isConnected was just set false, the event always carries false and a null
                // device.
                connectedDevice = isConnected ? bleDevice : null;
                EventBus.getDefault().post(new BleConnectedChangedEvent(isConnected, connectedDevice));
            }
        });
    }

    /**
     * 读取dsn
     *
     * @param bleDevice
     * @param countDownLatch
     */
    final void readDsn(BleDevice bleDevice, CountDownLatch countDownLatch) {
        // This is the first of three chained reads. Each successful read stores its string and
        // starts the next one: DSN, then OEM ID, then OEM model. Any read failure counts down the
        // latch and ends the chain.
        read(bleDevice, UUID_SERVICE.DSN_READ, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                String dsn;
                try {
                    // Bytes are decoded with the platform default charset. If this throws, for
                    // example on a null array, the field becomes null but the chain still goes on;
                    // the final all-non-null check then fails.
                    dsn = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    dsn = null;
                }
                CMLog.i("11", "onReadSuccess : " + dsn);

                BTUtils.this.dsn = dsn;
                //读取OEMID
                readOemId(bleDevice, countDownLatch);
            }

            @Override
            public void onReadFailure(BleException exception) {
                CMLog.i("11", "onReadFailure : " + exception.toString());
                countDownLatch.countDown();
            }
        });
    }

    /**
     * The second link of the chain. It runs only after the DSN read succeeded.
     */
    private void readOemId(BleDevice bleDevice, CountDownLatch countDownLatch) {
        read(bleDevice, UUID_SERVICE.OEMID_READ, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                String oemId;
                try {
                    oemId = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    oemId = null;
                }
                CMLog.i("11", "onReadSuccess : " + oemId);

                BTUtils.this.oemId = oemId;
                //读取OEM model
                readOemModel(bleDevice, countDownLatch);
            }

            @Override
            public void onReadFailure(BleException exception) {
                CMLog.i("11", "onReadFailure : " + exception.toString());
                countDownLatch.countDown();
            }
        });
    }

    private void readOemModel(BleDevice bleDevice, CountDownLatch countDownLatch) {
        read(bleDevice, UUID_SERVICE.OEM_MODEL_READ, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                // The raw bytes are logged as hex before decoding; a null or empty array logs
                // "null".
                CMLog.i("11", "onReadSuccess : " + bytesToHexString(data));
                String oemModel;
                try {
                    oemModel = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    oemModel = null;
                }
                CMLog.i("11", "onReadSuccess : " + oemModel);

                BTUtils.this.oemModel = oemModel;
                //全部读取完成
                countDownLatch.countDown();
            }

            @Override
            public void onReadFailure(BleException exception) {
                CMLog.i("11", "onReadFailure : " + exception.toString());
                countDownLatch.countDown();
            }
        });
    }

    /**
     * 设置区域
     * @param region
     */
    public void setRegion(@NonNull String region, @Nullable OnResult onResult) {
        // The region string is sent as its default-charset bytes. While not connected, a non-null
        // listener gets false at once, with no write attempted.
        if (isConnected) {
            write(connectedDevice, region.getBytes(), UUID_SERVICE.REGION_WRITE, onResult);
        } else {
            if (onResult != null)
                onResult.onResult(false);
        }
    }

    /**
     * 设置setupToken
     * @param setupToken
     */
    public void setSetupToken(@NonNull String setupToken, @Nullable OnResult onResult) {
        // Same pattern as setRegion, targeting the setup-token characteristic.
        if (isConnected) {
            write(connectedDevice, setupToken.getBytes(), UUID_SERVICE.SETUP_TOKEN_WRITE, onResult);
        } else {
            if (onResult != null)
                onResult.onResult(false);
        }
    }

    /**
     * 写wifi信息
     *
     * @param ssid
     * @param mac
     * @param password
     */
    public void setWifi(@NonNull String ssid, @NonNull String mac, @Nullable String password, @Nullable OnResult onResult) {
        CMLog.i(TAG, "setWifi : " + ssid + "/" + mac);
        // The 105-byte frame is laid out as follows. SSID bytes go at 0–31 with their length at
        // 32, the MAC at 33–38, password bytes at 39–102 with their length at 103, and 0x03 at
        // 104. SSIDs over 32 bytes or passwords over 64 bytes overlap later fields. Once they run
        // past byte 104, arraycopy throws IndexOutOfBoundsException.
        byte[] data = new byte[105];
        byte[] ssidB = ssid.getBytes();
        System.arraycopy(ssidB, 0, data, 0, ssidB.length);
        data[32] = (byte) ssidB.length;
        // Colons and dashes are removed, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". That
        // parses to a long whose low 48 bits go big-endian into bytes 33–38 as AA BB CC DD EE FF.
        // Text that is not hex throws NumberFormatException.
        mac = mac.replace(":", "").replace("-", "");
        long macL = Long.parseLong(mac, 16);
        data[33] = (byte) ((macL >> 40) & 0xff);
        data[34] = (byte) ((macL >> 32) & 0xff);
        data[35] = (byte) ((macL >> 24) & 0xff);
        data[36] = (byte) ((macL >> 16) & 0xff);
        data[37] = (byte) ((macL >> 8) & 0xff);
        data[38] = (byte) (macL & 0xff);
        // With a null password, bytes 39–104 stay zero, including the length byte and the trailing
        // 0x03.
        if (password != null) {
            byte[] pwdB = password.getBytes();
            System.arraycopy(pwdB, 0, data, 39, pwdB.length);
            data[103] = (byte) pwdB.length;
            data[104] = 0x03;
        }

        // 只输出ssid和mac部分，不输出密码
        CMLog.i(TAG, "setWifi Data : " + bytesToHexString(Arrays.copyOf(data, 39)));

        if (isConnected) {
            write(connectedDevice, data, UUID_SERVICE.CONNECT_WRITE, onResult);
        } else {
            if (onResult != null)
                onResult.onResult(false);
        }

    }

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits plus a space. For
     * example, {0x0a, (byte) 0xff} gives "0a ff ". Null or empty input returns null, not "".
     */
    private static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }



    /**
     * 读取某个Service的值
     */
    public void read(BleDevice bleDevice, UUID_SERVICE uuid_service, BleReadCallback bleReadCallback) {
        bleManager.read(bleDevice, uuid_service.getUuid_service(), uuid_service.getUuid_chara(), bleReadCallback);
    }

    /**
     * The false argument turns off the library's packet splitting, so each payload goes out as a
     * single write. The 105-byte Wi-Fi frame relies on the larger MTU requested after connecting.
     * Only the success or failure of the write is reported.
     */
    private void write(BleDevice bleDevice, byte[] data, UUID_SERVICE uuid_service, OnResult onResult) {
        bleManager.write(bleDevice, uuid_service.getUuid_service(), uuid_service.getUuid_chara(),
                data, false, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        if (onResult != null)
                            onResult.onResult(true);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        if (onResult != null)
                            onResult.onResult(false);
                    }
                });
    }

    /**
     * isSuccess is false with a null list when the scan fails to start. It is true with the
     * name-filtered list, possibly empty, when the scan finishes.
     */
    public interface OnScanResult {
        void onScanResult(boolean isSuccess, List<BleDevice> result);
    }

    /**
     * deviceType is the signed first data byte of the 0xff advertising field and is never -1 here.
     */
    public interface OnDeviceFound {
        void onDeviceFound(BleDevice result, int deviceType);
    }

    /**
     * On failure all three strings are null; on success all three are non-null.
     */
    public interface OnConnectResult {
        void onConnectResult(boolean isSuccess, String dsn, String oemId, String oemModel);
    }

    public interface OnResult {
        void onResult(boolean isSuccess);
    }
}
