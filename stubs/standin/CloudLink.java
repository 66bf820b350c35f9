/* Stand-in wiring (not app code): how a stand-in device reports that it has joined Wi-Fi and
 * connected to the cloud with a setup token. The cloud SDK stand-in sets it on each device stand-in. */
package standin;

public interface CloudLink {

    void deviceConnected(String dsn, String oemModel, String setupToken, String ssid, String password);
}
