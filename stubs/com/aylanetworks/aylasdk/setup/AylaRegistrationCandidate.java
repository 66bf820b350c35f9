/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk.setup;

import com.aylanetworks.aylasdk.AylaDevice;

/** A device to register to the signed-in account. */
public class AylaRegistrationCandidate {
    String dsn;
    String setupToken;
    AylaDevice.RegistrationType registrationType;
    String lanIp;

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public void setSetupToken(String setupToken) {
        this.setupToken = setupToken;
    }

    public void setRegistrationType(AylaDevice.RegistrationType registrationType) {
        this.registrationType = registrationType;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }
}
