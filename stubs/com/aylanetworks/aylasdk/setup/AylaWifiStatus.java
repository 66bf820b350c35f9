/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.setup;

/** Result of handing Wi-Fi credentials to a device. */
public class AylaWifiStatus {
}
