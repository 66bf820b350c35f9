/* Stand-in for a Wi-Fi device set up by AirKiss (no real device here): it listens on 127.0.0.1 for
 * the UDP packets SunAirKiss sends, reads SSID, password and random char back from their lengths
 * (AirKiss magic, prefix and sequence fields, CRC8 checked), answers {random char, dsnLen, dsn,
 * tokenLen, token, mfgNameLen, mfgName} to the sender's address on the reply port, and reports to
 * cloudLink that it is connected to the cloud with its token. */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AirKissDeviceStandIn {

    public static volatile CloudLink cloudLink;

    private final DatagramSocket socket;
    private final int replyPort;
    private final String dsn;
    private final String token;
    private final String mfgName;
    private final String oemModel;
    private final List<Integer> lengths = new ArrayList<>();
    private int total = -1;
    private int ssidCrc;
    private int pwdLength = -1;
    private byte[][] groups;
    private int lastRandom = -1;
    private volatile String ssid;
    private volatile String password;

    private AirKissDeviceStandIn(DatagramSocket socket, int replyPort, String dsn, String token,
                                 String mfgName, String oemModel) {
        this.socket = socket;
        this.replyPort = replyPort;
        this.dsn = dsn;
        this.token = token;
        this.mfgName = mfgName;
        this.oemModel = oemModel;
    }

    /**
     * Listens on 127.0.0.1:listenPort and answers to the sender's address at replyPort.
     */
    public static AirKissDeviceStandIn start(int listenPort, int replyPort, String dsn, String token,
                                             String mfgName, String oemModel) throws SocketException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", listenPort));
        AirKissDeviceStandIn device = new AirKissDeviceStandIn(socket, replyPort, dsn, token, mfgName, oemModel);
        Thread thread = new Thread(device::listen, "airkiss-device-stand-in");
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    public void stop() {
        socket.close();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    private void listen() {
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        while (!socket.isClosed()) {
            try {
                packet.setLength(1500);
                socket.receive(packet);
                byte[] data = onLength(packet.getLength());
                if (data != null) {
                    reply(data, packet.getAddress());
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Takes one packet length; returns password + random char + SSID once all of it is read.
     */
    private byte[] onLength(int value) {
        if (lengths.size() > 2000) {
            lengths.subList(0, 1000).clear();
        }
        lengths.add(value);
        int n = lengths.size();
        if (n >= 4 && fieldAt(n - 4, 0x00)) {
            int high = lengths.get(n - 4) & 0xf;
            total = (high == 8 ? 0 : high) << 4 | lengths.get(n - 3) & 0xf;
            ssidCrc = (lengths.get(n - 2) & 0xf) << 4 | lengths.get(n - 1) & 0xf;
            groups = new byte[(total + 3) / 4][];
        } else if (n >= 4 && fieldAt(n - 4, 0x40)) {
            int length = (lengths.get(n - 4) & 0xf) << 4 | lengths.get(n - 3) & 0xf;
            int crc = (lengths.get(n - 2) & 0xf) << 4 | lengths.get(n - 1) & 0xf;
            if (crc8(new byte[]{(byte) length}) == crc) {
                pwdLength = length;
            }
        } else if (groups != null && value >= 0x100 && value <= 0x1ff) {
            readGroup(n);
        }
        if (groups == null || pwdLength < 0 || pwdLength >= total) {
            return null;
        }
        byte[] data = new byte[total];
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == null) {
                return null;
            }
            System.arraycopy(groups[i], 0, data, i * 4, groups[i].length);
        }
        lengths.clear();
        groups = null;
        return crc8(Arrays.copyOfRange(data, pwdLength + 1, total)) == ssidCrc ? data : null;
    }

    /**
     * Four lengths from i whose high bits are base, base + 0x10, base + 0x20 and base + 0x30.
     */
    private boolean fieldAt(int i, int base) {
        for (int k = 0; k < 4; k++) {
            if ((lengths.get(i + k) & 0x1f0) != base + 0x10 * k) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the last lengths end a sequence field: two headers, then the group's bytes.
     */
    private void readGroup(int n) {
        for (int count = 1; count <= 4 && n - count - 2 >= 0; count++) {
            int crcHeader = lengths.get(n - count - 2);
            int indexHeader = lengths.get(n - count - 1);
            if ((crcHeader & 0x180) != 0x80 || (indexHeader & 0x180) != 0x80) {
                continue;
            }
            int index = indexHeader & 0x7f;
            if (index >= groups.length || Math.min(4, total - index * 4) != count) {
                continue;
            }
            byte[] group = new byte[count + 1];
            group[0] = (byte) index;
            for (int k = 0; k < count; k++) {
                group[k + 1] = (byte) lengths.get(n - count + k).intValue();
            }
            if ((crc8(group) & 0x7f) == (crcHeader & 0x7f)) {
                groups[index] = Arrays.copyOfRange(group, 1, group.length);
            }
        }
    }

    private static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8c : crc >> 1;
            }
        }
        return crc;
    }

    private void reply(byte[] data, InetAddress sender) throws IOException {
        int random = data[pwdLength] & 0xff;
        password = new String(data, 0, pwdLength, "UTF-8");
        ssid = new String(data, pwdLength + 1, total - pwdLength - 1, "UTF-8");
        byte[] d = dsn.getBytes("UTF-8");
        byte[] t = token.getBytes("UTF-8");
        byte[] m = mfgName.getBytes("UTF-8");
        byte[] out = new byte[4 + d.length + t.length + m.length];
        out[0] = (byte) random;
        out[1] = (byte) d.length;
        System.arraycopy(d, 0, out, 2, d.length);
        out[2 + d.length] = (byte) t.length;
        System.arraycopy(t, 0, out, 3 + d.length, t.length);
        out[3 + d.length + t.length] = (byte) m.length;
        System.arraycopy(m, 0, out, 4 + d.length + t.length, m.length);
        socket.send(new DatagramPacket(out, out.length, sender, replyPort));
        if (random != lastRandom) {
            lastRandom = random;
            System.out.println("[AirKiss device stand-in] " + dsn + " joined Wi-Fi " + ssid
                    + ", connected to the cloud with token " + token);
            CloudLink link = cloudLink;
            if (link != null) {
                new Thread(() -> link.deviceConnected(dsn, oemModel, token, ssid, password)).start();
            }
        }
    }
}
