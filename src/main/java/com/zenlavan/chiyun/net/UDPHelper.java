package com.zenlavan.chiyun.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Sends the local JSON message to devices on PORT (setting chiyun.udp.port) and reads their
 * replies. The socket is bound to a free port, so a device answers to the port the message came from.
 */
public class UDPHelper {

    private static final String TAG = "UDPHelper";
    public static final int PORT = 9957;
    /**
     * receiveMessage gives up after this long, so the callers' loops can check their running flag.
     */
    private static final int RECEIVE_TIMEOUT = 1000;

    private static UDPHelper sInstance;

    private DatagramSocket mSocket;
    private volatile byte[] mMessage;

    public static synchronized UDPHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UDPHelper();
        }
        return sInstance;
    }

    public UDPHelper() {
        try {
            mSocket = new DatagramSocket();
            mSocket.setBroadcast(true);
            mSocket.setSoTimeout(RECEIVE_TIMEOUT);
        } catch (SocketException e) {
            Log.e(TAG, "open failed", e);
        }
    }

    public void setMessage(String message) {
        mMessage = message == null ? null : message.getBytes(StandardCharsets.UTF_8);
    }

    public boolean isAvailable() {
        return mSocket != null && !mSocket.isClosed();
    }

    public void sendMessage(InetAddress address) {
        byte[] data = mMessage;
        if (data == null || address == null) {
            return;
        }
        try {
            mSocket.send(new DatagramPacket(data, data.length, address, Integer.getInteger("chiyun.udp.port", PORT)));
        } catch (IOException e) {
            Log.e(TAG, "send to " + address + " failed: " + e.getMessage());
        }
    }

    /**
     * Blocks for one reply; returns {sender address, payload}, or null on timeout or a closed socket.
     */
    public String[] receiveMessage() {
        byte[] buf = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            mSocket.receive(packet);
        } catch (IOException e) {
            return null;
        }
        return new String[]{packet.getAddress().getHostAddress(),
                new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8)};
    }
}
