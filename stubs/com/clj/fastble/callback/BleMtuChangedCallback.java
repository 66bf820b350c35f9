/* Stand-in for the FastBle library (com.clj.fastble), written from the app's calls in util/BTUtils; it drives standin.BleDeviceStandIn. */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
