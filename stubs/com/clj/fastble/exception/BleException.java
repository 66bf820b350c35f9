/* Stand-in for the FastBle library (com.clj.fastble), written from the app's calls in util/BTUtils; it drives standin.BleDeviceStandIn. */
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{description='" + description + "'}";
    }
}
