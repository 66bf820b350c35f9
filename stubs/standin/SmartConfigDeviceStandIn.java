/* Stand-in for a Wi-Fi device set up by SmartConfig and bound over the local UDP protocol (no real
 * device here). On 127.0.0.1 it reads the Wi-Fi password from the lengths of the SmartConfig packets
 * (guide 0x203..0x200, then 0x100 + byte count, each UTF-8 byte and the 8-bit sum), joins the cloud
 * stand-in with its setup token, and then answers each local "connection" message with its id. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SmartConfigDeviceStandIn {

    private final DatagramSocket smartConfig;
    private final DatagramSocket local;
    private final List<Integer> data = new ArrayList<>();
    private int guide = -1;
    private volatile String dsn;
    private volatile String token;
    private volatile boolean joined;
    private volatile String password;

    private SmartConfigDeviceStandIn() throws SocketException {
        smartConfig = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        local = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
    }

    /** Listens on two free ports of 127.0.0.1: smartConfigPort() and udpPort(). */
    public static SmartConfigDeviceStandIn start() throws SocketException {
        SmartConfigDeviceStandIn device = new SmartConfigDeviceStandIn();
        for (Runnable loop : new Runnable[]{device::hear, device::answer}) {
            Thread thread = new Thread(loop, "smartconfig-device-stand-in");
            thread.setDaemon(true);
            thread.start();
        }
        return device;
    }

    public int smartConfigPort() {
        return smartConfig.getLocalPort();
    }

    public int udpPort() {
        return local.getLocalPort();
    }

    /** A new device of the model, waiting for its Wi-Fi password by SmartConfig. */
    public void setUp(String dsn, String model) {
        Cloud.addDevice(dsn, model, "usmart-" + dsn);
        joined = false;
        token = Cloud.token();
        this.dsn = dsn;
    }

    public String getPassword() {
        return password;
    }

    private void hear() {
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        while (!smartConfig.isClosed()) {
            try {
                packet.setLength(1500);
                smartConfig.receive(packet);
            } catch (IOException e) {
                return;
            }
            String heard = onLength(packet.getLength());
            if (heard != null && dsn != null && !joined) {
                password = heard;
                joined = true;
                Cloud.connectDevice(dsn, token);
                System.out.println("[SmartConfig device stand-in] " + dsn + " heard the Wi-Fi password \""
                        + heard + "\" and joined the cloud with token " + token);
            }
        }
    }

    /** Takes one packet length; returns the password once a whole sequence with a right sum is read. */
    private String onLength(int v) {
        if (v >= 0x200) {
            guide = v == 0x203 || v == guide ? v - 1 : -1;
            data.clear();
            return null;
        }
        if (guide != 0x1ff || v < 0x100) {
            return null;
        }
        data.add(v - 0x100);
        int count = data.get(0);
        if (data.size() < count + 2) {
            return null;
        }
        guide = -1;
        byte[] bytes = new byte[count];
        int sum = count;
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (int) data.get(i + 1);
            sum += data.get(i + 1);
        }
        return (sum & 0xff) == data.get(count + 1) ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    private void answer() {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        while (!local.isClosed()) {
            try {
                packet.setLength(4096);
                local.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (joined && JsonParser.parseString(text).getAsJsonObject().has("connection")) {
                    JsonObject connection = new JsonObject();
                    connection.addProperty("id", dsn);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("error", 0);
                    reply.add("connection", connection);
                    byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
                    local.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                System.out.println("[SmartConfig device stand-in] unreadable message: " + e);
            }
        }
    }
}
