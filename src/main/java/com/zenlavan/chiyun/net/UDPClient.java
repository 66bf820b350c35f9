/*
 * Sends UDP broadcasts. open resolves the target address and creates a socket with broadcast
 * enabled, broadcast sends one datagram per call to the given port, and close releases the socket.
 * open must run before broadcast.
 */
package com.zenlavan.chiyun.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Broadcasts packets to the address set by chiyun.broadcast.ip (255.255.255.255 by default).
 */
public class UDPClient {

    private DatagramSocket mSocket;
    private InetAddress mAddress;

    public void open() throws IOException {
        mAddress = InetAddress.getByName(System.getProperty("chiyun.broadcast.ip", "255.255.255.255"));
        mSocket = new DatagramSocket();
        mSocket.setBroadcast(true);
    }

    public void broadcast(byte[] data, int port) throws IOException {
        mSocket.send(new DatagramPacket(data, data.length, mAddress, port));
    }

    /**
     * When open failed before the socket was made, or was never called, this does nothing.
     */
    public void close() {
        if (mSocket != null) {
            mSocket.close();
        }
    }
}
