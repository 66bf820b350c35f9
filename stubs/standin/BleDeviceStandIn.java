/* Stand-in for a Bluetooth LE device being set up (no real device here), driven by the FastBle
 * stand-in: putOnHand(...) makes it show in scans; it serves its DSN / OEM id / OEM model
 * characteristics and keeps what the app writes (region, setup token, the Wi-Fi blob parsed back
 * into SSID, BSSID and password). With a setup token and Wi-Fi it reports to cloudLink. */
package standin;

import android.os.SystemClock;

import com.clj.fastble.data.BleDevice;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleDeviceStandIn {

    private static final String INFO_SERVICE = "169595fb-fe28-3724-7aa2-d6d0cfe28ba6";
    private static final String DSN_CHAR = "00000001-fe28-435b-991a-f1b21bb9bcd0";
    private static final String OEM_ID_CHAR = "00000002-fe28-435b-991a-f1b21bb9bcd0";
    private static final String OEM_MODEL_CHAR = "00000003-fe28-435b-991a-f1b21bb9bcd0";
    private static final String SETUP_SERVICE = "1cf0fe66-3ecf-4d6e-a9fc-e287ab124b96";
    private static final String REGION_CHAR = "1f80af80-2b71-4e35-94e5-00f854d8f16f";
    private static final String WIFI_CHAR = "1f80af6a-2b71-4e35-94e5-00f854d8f16f";
    private static final String TOKEN_SERVICE = "fce3ec41-59b6-4873-ae36-fab25bd59adc";
    private static final String TOKEN_CHAR = "7e9869ed-4db3-4520-88ea-1c21ef1ba834";

    private static final List<BleDeviceStandIn> ON_HAND = new CopyOnWriteArrayList<>();

    public static volatile CloudLink cloudLink;

    private final String name;
    private final String mac;
    private final int deviceType;
    private final String dsn;
    private final String oemId;
    private final String oemModel;
    private volatile boolean connected;
    private volatile String region;
    private volatile String setupToken;
    private volatile String ssid;
    private volatile String bssid;
    private volatile String password;

    private BleDeviceStandIn(String name, String mac, int deviceType, String dsn, String oemId, String oemModel) {
        this.name = name;
        this.mac = mac;
        this.deviceType = deviceType;
        this.dsn = dsn;
        this.oemId = oemId;
        this.oemModel = oemModel;
    }

    /**
     * Puts a device in Bluetooth range; deviceType is the byte it advertises (0 heating, 1 air
     * conditioner, 2 all-in-one).
     */
    public static BleDeviceStandIn putOnHand(String name, String mac, int deviceType, String dsn,
                                             String oemId, String oemModel) {
        BleDeviceStandIn device = new BleDeviceStandIn(name, mac, deviceType, dsn, oemId, oemModel);
        ON_HAND.add(device);
        return device;
    }

    public static List<BleDeviceStandIn> onHand() {
        return ON_HAND;
    }

    public static BleDeviceStandIn find(String mac) {
        for (BleDeviceStandIn device : ON_HAND) {
            if (device.mac.equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Advertising record: flags, complete local name, and a manufacturer field (length 5, type 0xFF)
     * whose first byte is the device type.
     */
    public BleDevice toBleDevice() {
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[3 + 2 + nameBytes.length + 6];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        int i = 5 + nameBytes.length;
        record[i] = 5;
        record[i + 1] = (byte) 0xff;
        record[i + 2] = (byte) deviceType;
        return new BleDevice(name, mac, -50, record, SystemClock.elapsedRealtimeNanos());
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Value of a readable characteristic, or null when it is not one of this device's.
     */
    public byte[] read(String service, String characteristic) {
        String key = (service + "/" + characteristic).toLowerCase(Locale.ROOT);
        if (key.equals(INFO_SERVICE + "/" + DSN_CHAR)) return dsn.getBytes();
        if (key.equals(INFO_SERVICE + "/" + OEM_ID_CHAR)) return oemId.getBytes();
        if (key.equals(INFO_SERVICE + "/" + OEM_MODEL_CHAR)) return oemModel.getBytes();
        return null;
    }

    /**
     * Stores a written value; false when the characteristic is not a writable one of this device.
     */
    public boolean write(String service, String characteristic, byte[] data) {
        String key = (service + "/" + characteristic).toLowerCase(Locale.ROOT);
        if (key.equals(SETUP_SERVICE + "/" + REGION_CHAR)) {
            region = new String(data);
        } else if (key.equals(TOKEN_SERVICE + "/" + TOKEN_CHAR)) {
            setupToken = new String(data);
        } else if (key.equals(SETUP_SERVICE + "/" + WIFI_CHAR) && data.length == 105) {
            // 0..31 SSID, 32 its length, 33..38 BSSID, 39..102 password, 103 its length, 104 = 3 with a password
            ssid = new String(data, 0, data[32] & 0xff);
            StringBuilder b = new StringBuilder();
            for (int i = 33; i < 39; i++) {
                b.append(String.format(Locale.ROOT, i == 33 ? "%02X" : ":%02X", data[i] & 0xff));
            }
            bssid = b.toString();
            password = data[104] == 0x03 ? new String(data, 39, data[103] & 0xff) : "";
        } else {
            return false;
        }
        System.out.println("[BLE device stand-in] " + dsn + " stored " + key);
        if (setupToken != null && ssid != null) {
            connectToCloud();
        }
        return true;
    }

    private void connectToCloud() {
        String token = setupToken;
        String network = ssid;
        String pass = password;
        System.out.println("[BLE device stand-in] " + dsn + " joined Wi-Fi " + network
                + ", connected to the cloud with token " + token);
        CloudLink link = cloudLink;
        if (link != null) {
            new Thread(() -> link.deviceConnected(dsn, oemModel, token, network, pass)).start();
        }
    }

    public String getRegion() {
        return region;
    }

    public String getSetupToken() {
        return setupToken;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }
}
