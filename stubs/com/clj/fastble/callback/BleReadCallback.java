/* Stand-in for the FastBle library (com.clj.fastble), written from the app's calls in util/BTUtils; it drives standin.BleDeviceStandIn. */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
