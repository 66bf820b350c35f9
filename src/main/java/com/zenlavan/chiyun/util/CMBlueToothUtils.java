package com.zenlavan.chiyun.util;

import android.bluetooth.BluetoothAdapter;

public class CMBlueToothUtils {

    private CMBlueToothUtils() {
    }

    /**
     * False also when the phone has no Bluetooth adapter.
     */
    public static boolean isBlueToothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
