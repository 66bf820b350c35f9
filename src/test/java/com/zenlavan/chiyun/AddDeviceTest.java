/*
 * Drives each add-device flow through AppDriver. A test logs in, places devices on hand through
 * StandIns, and opens the add menu. It then walks a wizard by clicking ids and visible texts, and
 * checks that the new device's DSN shows in the main list. The private helpers hold steps that
 * several tests share. logIn must come first, because it answers the permission request the login
 * leaves pending and puts the phone on the home Wi-Fi. airKissStep and softApSetup stop where the
 * caller clicks on, and endsInList closes most successful flows. Waits go through driver.until, so
 * the app's background work and timers run before a check gives up.
 */
package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavan.chiyun.nest.AccountIconActivity;
import com.zenlavan.chiyun.nest.MainActivity;
import com.zenlavan.chiyun.nest.networksetting.softap.APConfiguringStep4Activity;
import com.zenlavan.chiyun.nest.networksetting.softap.APSelectDeviceStep2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BleDeviceStandIn;

/** Adding a device: auto-find (Wi-Fi and Bluetooth), AirKiss, hotspot, QR codes and the older wizards. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /** Logs in on a phone connected to the home Wi-Fi. */
    private static AppDriver logIn() throws Exception {
        AppDriver driver = Session.logIn(Session.emailAccount(), Session.PASSWORD);
        // AppDriver.permissions reads the request the login left pending, so this call must follow
        // Session.logIn; granting it lets the app go on to its main screen.
        driver.permissions(true);
        // The home network is set only after login, so every flow starts on HOME_WIFI; the tests
        // that switch networks come back to this name before they go on.
        StandIns.wifi(StandIns.HOME_WIFI);
        return driver;
    }

    /** The success dialog shows; Cancel ends the flow and the main list shows the new device. */
    private static void endsInList(AppDriver driver, String dsn) {
        // The failure message is the screen's description, so a timeout shows where the flow
        // stopped; 30 s covers the wizard's background setup steps.
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("Device added"), 30000));
        driver.click("Cancel");
        // Cancel can leave the flow one screen above the main list; only a single back is tried to
        // reach MainActivity.
        if (!(driver.screen() instanceof MainActivity)) {
            driver.back();
        }
        // Each test makes a fresh DSN, so finding it in the list tells this test's device apart
        // from any other row.
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains(dsn), 5000));
    }

    /**
     * Opening the QR tab asks for the camera the first time; scan throws unless that permission is
     * held, so a pending request is granted first.
     */
    private static void scanCode(AppDriver driver, String text) {
        driver.click("ll_tab_qr_code");
        // In a later scan within the same test the permission is already held and nothing is
        // pending, so no answer is given.
        if (driver.pending() != null) {
            driver.permissions(true);
        }
        driver.scan(text);
    }

    /** An AirKiss device on hand; opens the AirKiss step with the Wi-Fi password typed and gives the device's DSN. */
    private static String airKissStep(AppDriver driver) {
        String dsn = StandIns.newDsn();
        // The device is placed before the menu opens, so it is on hand when the AirKiss step
        // starts.
        StandIns.airKissDevice(dsn, "AC-200");
        driver.menu("action_add");
        driver.click("ll_tab_air_kiss");
        driver.click("tv_go_to_air_kiss");
        // The caller clicks btn_next itself, so it can first change the phone's network or check
        // what the step shows.
        driver.type("et_password", "secret12");
        return dsn;
    }

    /** The soft-AP wizard from its password step: the phone joins the device's hotspot and comes back. */
    private static void softApSetup(AppDriver driver, String hotspot) {
        // The caller must already be on the soft-AP password step.
        driver.type("et_password", "secret12");
        driver.click("btn_next");
        // This opens the phone's Wi-Fi settings outside the app; the phone joins the device's
        // hotspot there, and back returns to the wizard, now on that network.
        driver.click("tv_ap_go_to_wifi_setting");
        StandIns.wifi(hotspot);
        driver.back();
    }

    @Test
    public void autoFindSetsUpHotspotDeviceAfterBluetoothWasOffAndNamesIt() throws Exception {
        AppDriver driver = logIn();
        String dsn = StandIns.newDsn();
        StandIns.hotspotDevice(dsn, "FH-100");
        // A Bluetooth device is also on hand, so the search lists both kinds and the test picks
        // the Wi-Fi one by its text.
        StandIns.bleDevice(StandIns.newDsn(), "AC-200");
        driver.menu("action_add");
        // With Bluetooth off, starting the search gives only the toast checked next; Bluetooth is
        // then turned on and back returns to the search.
        driver.click("tv_start_search_in_permission");
        assertTrue(driver.newToasts().contains("Please turn on Bluetooth"));
        StandIns.bluetooth(true);
        driver.back();
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("Air conditioner"), 3000));
        driver.click("Wi-Fi device");
        driver.type("et_password", "secret12");
        driver.click("btn_next");
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("Device added"), 30000));
        // OK, unlike the Cancel in endsInList, goes on to naming the device.
        driver.click("OK");
        driver.type("et_account_new_name", "Hall heater");
        driver.click("tv_confirm_name");
        // Confirming the name opens the icon screen; back from it reaches the list, which must
        // show both the new name and the DSN.
        assertTrue(driver.screen() instanceof AccountIconActivity);
        driver.back();
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("Hall heater"), 5000));
        assertTrue(driver.describe().contains(dsn));
    }

    @Test
    public void autoFindSetsUpBluetoothDevice() throws Exception {
        AppDriver driver = logIn();
        StandIns.bluetooth(true);
        String dsn = StandIns.newDsn();
        StandIns.bleDevice(dsn, "AIO-300");
        driver.menu("action_add");
        // The search needs up to 3 s to list the device by its type name, which then serves as the
        // click target.
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("All-in-one unit"), 3000));
        driver.click("All-in-one unit");
        driver.click("btn_next");
        endsInList(driver, dsn);
    }

    @Test
    public void airKissSetsUpDevice() throws Exception {
        AppDriver driver = logIn();
        String dsn = airKissStep(driver);
        driver.click("btn_next");
        endsInList(driver, dsn);
    }

    @Test
    public void hotspotSetupAfterJoiningTheDeviceHotspot() throws Exception {
        AppDriver driver = logIn();
        String dsn = StandIns.newDsn();
        // hotspotDevice returns the name of the device's hotspot network, which softApSetup makes
        // the phone join.
        String hotspot = StandIns.hotspotDevice(dsn, "FH-100T");
        driver.menu("action_add");
        driver.click("ll_tab_ap_mode");
        driver.click("tv_go_to_ap");
        softApSetup(driver, hotspot);
        endsInList(driver, dsn);
    }

    @Test
    public void qrCodeOfTypeZeroBindsAtOnceAndOtherTypesAreRefused() throws Exception {
        AppDriver driver = logIn();
        driver.menu("action_add");
        // A code the app does not take as a device code gives only a toast and leaves the QR tab
        // open, so the same screen scans again below.
        scanCode(driver, "1:4|2:Zenlavan");
        assertTrue(driver.newToasts().contains("This QR code is not a device code"));
        String dsn = StandIns.newDsn();
        // qrDevice returns the text of a code for the new device; scanning it goes straight to the
        // success dialog, with no wizard step.
        scanCode(driver, StandIns.qrDevice(dsn, "LP-10"));
        endsInList(driver, dsn);
    }

    @Test
    public void qrCodeOfTypeTwoRunsTheSoftApWizard() throws Exception {
        AppDriver driver = logIn();
        String dsn = StandIns.newDsn();
        String hotspot = StandIns.hotspotDevice(dsn, "AIO-300");
        driver.menu("action_add");
        // This code opens the soft-AP wizard one step before the password, and btn_next reaches
        // the step softApSetup expects.
        scanCode(driver, "1:2|2:Zenlavan");
        driver.click("btn_next");
        softApSetup(driver, hotspot);
        endsInList(driver, dsn);
    }

    @Test
    public void qrCodeOfTypeOneRunsTheAirKissWizardWithAnEmptyPassword() throws Exception {
        AppDriver driver = logIn();
        String dsn = StandIns.newDsn();
        StandIns.airKissDevice(dsn, "FH-100");
        driver.menu("action_add");
        scanCode(driver, "1:1|2:Zenlavan");
        driver.click("btn_next");
        // with location off the phone hides the network's name: the wizard asks for a network
        StandIns.wifi("");
        driver.click("btn_next");
        // The dialog asks for a network; Cancel closes it, and once the home network is back the
        // next step can go on.
        assertTrue(driver.describe(), driver.describe().contains("Connect to Wi-Fi"));
        driver.click("Cancel");
        StandIns.wifi(StandIns.HOME_WIFI);
        driver.click("btn_next");
        // No password was typed in this flow; Continue goes on with the password empty.
        driver.click("Continue");
        endsInList(driver, dsn);
    }

    // ~ the wizards' steps when left, failing or rebuilt

    @Test
    public void bluetoothWizardOffersTryAgainAfterAFailedConnectAndClosesAtSuccess() throws Exception {
        AppDriver driver = logIn();
        String dsn = StandIns.newDsn();
        // The MAC is the second space-separated word of what bleDevice returns; it is used to find
        // the device and take it away below.
        String mac = StandIns.bleDevice(dsn, "FH-100").split(" ")[1];
        driver.menu("action_add");
        driver.click("tv_start_search_in_permission");
        StandIns.bluetooth(true);
        // About 4.5 s pass with Bluetooth on before back leaves the screen the search opened.
        driver.pump(4500);
        driver.back();
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("Heater"), 3000));
        // the device goes out of reach before the phone connects to it
        BleDeviceStandIn.onHand().remove(BleDeviceStandIn.find(mac));
        driver.click("Heater");
        driver.click("btn_next");
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("btn_try_again"), 5000));
        // The device comes back under the same DSN, so the retry can run to 100%.
        StandIns.bleDevice(dsn, "FH-100");
        driver.click("btn_try_again");
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("100%"), 30000));
        driver.click("rl_wifi_dialog_close_btn");
        // After the dialog closes, 1.5 s pass so that the wizard finishes before back reaches the
        // list.
        driver.pump(1500);
        driver.back();
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains(dsn), 5000));
    }

    @Test
    public void wizardShowsOneStepWhenRebuiltAndBackLeavesConfiguring() throws Exception {
        AppDriver driver = logIn();
        String dsn = StandIns.newDsn();
        String hotspot = StandIns.hotspotDevice(dsn, "FH-100");
        driver.menu("action_add");
        driver.click("ll_tab_ap_mode");
        driver.click("tv_go_to_ap");
        // recreate rebuilds the step as a configuration change would; the rebuilt step must show
        // its password field once, not twice.
        driver.current().recreate();
        driver.pump(300);
        // Splitting the description on the field's bracketed id gives 2 parts when it appears once
        // and 3 when it appears twice.
        assertEquals(driver.describe(), 2, driver.describe().split("\\[et_password]").length);
        driver.click("rl_wifi_dialog_close_btn");
        // Closing the dialog leaves the wizard, and the QR scan then opens the same soft-AP flow a
        // second way.
        scanCode(driver, "1:2|2:Zenlavan");
        driver.click("btn_next");
        softApSetup(driver, hotspot);
        assertTrue(driver.describe(), driver.screen() instanceof APConfiguringStep4Activity);
        // Back from the configuring step must land on the device selection step, not on the
        // password step shown just before it.
        driver.back();
        assertTrue(driver.describe(), driver.screen() instanceof APSelectDeviceStep2Activity);
    }

    /** The AirKiss step after the phone changed network offers to try again; it may be left right after the bind. */
    @Test
    public void airKissStepTriesAgainAfterANetworkChangeAndMayBeLeftOnceBound() throws Exception {
        AppDriver driver = logIn();
        String dsn = airKissStep(driver);
        // The phone is on another network when btn_next is pressed, so the step reports the change
        // in a toast and offers btn_try_again.
        StandIns.wifi("cafe-wifi");
        driver.click("btn_next");
        assertTrue(driver.newToasts().contains("The phone changed to another Wi-Fi network"));
        StandIns.wifi(StandIns.HOME_WIFI);
        driver.click("btn_try_again");
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains("100%"), 30000));
        // Back comes right after 100%, and after 1.5 s the password step must show again.
        driver.back();
        driver.pump(1500);
        assertTrue(driver.describe(), driver.describe().contains("Enter the Wi-Fi password"));
    }
}
