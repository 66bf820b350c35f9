/*
 * Walks every network interface, takes the hardware address of the one named wlan0 and formats it
 * as colon-separated uppercase hex pairs; without such an address, or when the lookup throws, it
 * returns the fixed fallback.
 */
package com.dravitra.phoneservice;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Helpers for the identity provider.
 */
public class Utils {

    /**
     * The Wi-Fi MAC address as "AA:BB:..."; 02:00:00:00:00:00 when the system does not give it.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || !nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // A negative byte prints as its unsigned value, so -1 gives FF:.
                    builder.append(String.format(Locale.US, "%02X:", b));
                }
                return builder.substring(0, builder.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
