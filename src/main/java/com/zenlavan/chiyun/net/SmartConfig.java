package com.zenlavan.chiyun.net;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the Wi-Fi password as packet lengths: a guide of GUIDE + 3 down to GUIDE, then the
 * password's byte count, its UTF-8 bytes and the low 8 bits of the sum of count and bytes, each
 * such value v sent as DATA + v (0x100..0x1FF), so data never looks like the guide.
 */
public class SmartConfig {

    private static final int GUIDE = 0x200;
    private static final int DATA = 0x100;

    /**
     * Fills out with the packet lengths and returns how many are used.
     */
    public int sc_encode(String password, char[] out) {
        byte[] pwd = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        int n = 0;
        for (int i = 3; i >= 0; i--) {
            out[n++] = (char) (GUIDE + i);
        }
        int sum = pwd.length;
        out[n++] = (char) (DATA + pwd.length);
        for (byte b : pwd) {
            out[n++] = (char) (DATA + (b & 0xff));
            sum += b & 0xff;
        }
        out[n++] = (char) (DATA + (sum & 0xff));
        return n;
    }
}
