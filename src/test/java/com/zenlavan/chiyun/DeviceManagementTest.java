/*
 * Drives device management flows as a user would, mixing UI steps through AppDriver with Cloud
 * calls that set up or check state behind the app. The helpers split the repeated steps: logging
 * in and answering the first permission request, counting received shares in the cloud, unbinding
 * with a password, waiting for a device to leave the list, and opening a device's menu item. Tests
 * that involve a second account create it with Session.emailAccount, and that account logs in
 * later on the same driver or a new one.
 */
package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.zenlavan.chiyun.nest.MainActivity;
import com.zenlavan.chiyun.util.AccountPhotoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.Cloud;

/** Device info, firmware update, unbind, sharing and lamp pairing, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {

    /**
     * Unlike DeviceListTest.logIn, this waits up to 5 s for driver.pending() to be non-null before
     * granting permissions, and it fails the test if nothing is pending in that time.
     */
    private static AppDriver logIn(String email) throws Exception {
        AppDriver driver = Session.logIn(email, Session.PASSWORD);
        assertTrue(driver.until(() -> driver.pending() != null, 5000));
        driver.permissions(true);
        return driver;
    }

    /** The shares the account has received, as the cloud holds them. */
    private static int received(String email) {
        // Checked exceptions from the Cloud calls become AssertionError, so callers, including the
        // until lambda in mainDeletesAReceivedShareWhoseDeviceIsGone, need not handle them.
        try {
            return Cloud.shares(Cloud.signIn(email, Session.PASSWORD), false).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Expects the device edit screen. The password goes into the dialog's et_input, and
     * md_positive confirms it.
     */
    private static void unbind(AppDriver driver, String password) {
        driver.click("tv_unbind_device");
        driver.type("et_input", password);
        driver.click("md_positive");
    }

    /**
     * True once the main screen is back and its description no longer contains the serial; false
     * if that does not happen within 5 s.
     */
    private static boolean gone(AppDriver driver, String dsn) {
        return driver.until(() -> driver.screen() instanceof MainActivity && !driver.describe().contains(dsn), 5000);
    }

    /**
     * Opens the device's screen by clicking its serial in the list, then the overflow menu, then
     * the given item.
     */
    private static void openMenu(AppDriver driver, String dsn, String item) {
        driver.click(dsn);
        driver.menu("action_menu");
        driver.click(item);
    }

    @Test
    public void deviceInfoRenamesSetsPictureAndFrostProtection() throws Exception {
        AppDriver driver = logIn(Session.emailAccount());
        String dsn = Session.addDevice(driver, "FH-100");
        openMenu(driver, dsn, "action_edit");
        driver.click("ll_device_nick_name");
        driver.type("et_account_new_name", "Bathroom");
        driver.click("tv_confirm_name");
        assertEquals("Bathroom", driver.text("tv_device_nick_name"));
        driver.click("sw_frost_preventive");
        assertEquals(1, Cloud.device(dsn).values.get("frost_protection"));
        // A 40x30 PNG is written to a temp file and handed back as the picker result. The app must
        // then have written the cropped image at the path that
        // AccountPhotoUtils.generateTempCroppedImageUri gives for this serial.
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        driver.click("rl_device_icon");
        driver.click("btn_pick_photo");
        driver.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(new File(AccountPhotoUtils.generateTempCroppedImageUri(driver.screen(), dsn).getPath()).exists());
        driver.back();
        // Back on the list, the new nickname must appear in the row.
        assertTrue(driver.describe(), driver.describe().contains("Bathroom"));
    }

    @Test
    public void firmwareUpdateChecksUpdatesAndPollsTheNewVersion() throws Exception {
        AppDriver driver = logIn(Session.emailAccount());
        String dsn = Session.addDevice(driver, "FH-100");
        openMenu(driver, dsn, "action_edit");
        driver.click("ll_software_update");
        driver.click("tv_check_update");
        // The check runs in the background, so the test waits for the button to change to
        // "Update". A second tap and btn_ok then start the update, and after a 1 s pump the
        // cloud's version is 1.3.0.
        assertTrue(driver.until(() -> driver.text("tv_check_update").equals("Update"), 5000));
        assertEquals("Latest version: 1.3.0", driver.text("tv_check_result"));
        driver.click("tv_check_update");
        driver.click("btn_ok");
        driver.pump(1000);
        assertEquals("1.3.0", Cloud.device(dsn).values.get("version"));
        // Idling the main looper for 60 s runs the delayed tasks that come due in that time. The
        // user then leaves with home and returns with back, and after 10 s more the app must still
        // report "Update finished" and the new version on both screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // the user leaves the app while the first poll is under way, and comes back
        driver.home();
        driver.back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(driver.until(() -> driver.newToasts().contains("Update finished"), 5000));
        assertEquals("Current version: 1.3.0", driver.text("tv_software_version"));
        driver.back();
        assertEquals("1.3.0", driver.text("tv_software_version"));
    }

    @Test
    public void ownerUnbindsWithThePasswordAfterAWrongOne() throws Exception {
        AppDriver driver = logIn(Session.emailAccount());
        String dsn = Session.addDevice(driver, "AC-200");
        openMenu(driver, dsn, "action_unbind");
        unbind(driver, "Wrong1234");
        // A wrong password gives a toast, and the dialog stays open, so the password can be typed
        // into et_input again. The successful unbind clears the device's owner in the cloud.
        assertTrue(driver.newToasts().contains("Wrong password"));
        driver.type("et_input", Session.PASSWORD);
        driver.click("md_positive");
        assertTrue(driver.describe(), gone(driver, dsn));
        assertNull(Cloud.device(dsn).owner);
    }

    @Test
    public void sharedDeviceReachesTheScannedAccountWhichCanLeaveIt() throws Exception {
        // The second account is created first but not logged in. The owner shares with it by
        // scanning its email as a code, and the cloud must then hold one received share for it.
        String other = Session.emailAccount();
        AppDriver driver = logIn(Session.emailAccount());
        String dsn = Session.addDevice(driver, "FH-100");
        driver.menu("home");
        driver.click("Share devices");
        driver.click(dsn);
        driver.click("btn_share");
        driver.permissions(true);
        driver.scan(other);
        assertTrue(driver.describe(), driver.until(() -> driver.screen() instanceof MainActivity, 5000));
        assertEquals(1, received(other));

        // the owner hands the phone over: log out, the other account logs in
        driver.menu("home");
        driver.click("iv_account_icon");
        driver.click("tv_logout");
        driver.type("et_account", other);
        driver.type("et_password", Session.PASSWORD);
        driver.click("btn_login");
        // After logging in as the other account, the shared device may take up to 15 s to show.
        // Leaving it removes the received share, while the device keeps its owner.
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains(dsn), 15000));
        openMenu(driver, dsn, "action_unbind");
        unbind(driver, Session.PASSWORD);
        assertTrue(driver.describe(), gone(driver, dsn));
        assertEquals(0, received(other));
        assertNotNull(Cloud.device(dsn).owner);
    }

    @Test
    public void mainDeletesAReceivedShareWhoseDeviceIsGone() throws Exception {
        String other = Session.emailAccount();
        String token = Cloud.signIn(Session.emailAccount(), Session.PASSWORD);
        // The serial is AC000W followed by nanoTime mod 1e9, zero-padded to nine digits. For
        // example, nanoTime 12345678901234 gives 678901234, so the serial is AC000W678901234.
        String dsn = String.format("AC000W%09d", System.nanoTime() % 1000000000L);
        // The setup runs through Cloud alone: it adds and connects the device, binds it to the
        // first account, shares it with the other account, and then unbinds it. This leaves a
        // received share whose device is no longer bound, which the main screen must delete within
        // 5 s of the other account's login.
        Cloud.addDevice(dsn, "FH-100", "usmart-" + dsn);
        Cloud.connectDevice(dsn, "tk");
        Cloud.register(token, dsn, "tk");
        Cloud.createShare(token, dsn, other, "write", null, null, null);
        Cloud.unregister(token, dsn);
        assertEquals(1, received(other));
        AppDriver driver = logIn(other);
        assertTrue(driver.until(() -> received(other) == 0, 5000));
    }

    @Test
    public void lampPairsByCodeAndUnpairs() throws Exception {
        AppDriver driver = logIn(Session.emailAccount());
        // Two lamps are added; the first, other, is the one the second lamp pairs with.
        String other = Session.addDevice(driver, "LP-10");
        String lamp = Session.addDevice(driver, "LP-10");
        driver.click(lamp);
        driver.click("btn_lamp_pair");
        driver.permissions(true);
        // A scanned serial that pairing rejects must give "Pairing failed". Manual entry under
        // "others" then rejects "AC12345" as an invalid ID, and it accepts the first lamp's
        // serial.
        driver.scan("AC000W999999999");
        assertTrue(driver.until(() -> driver.newToasts().contains("Pairing failed"), 5000));
        driver.click("btn_lamp_pair");
        driver.click("others");
        driver.type("et_input", "AC12345");
        driver.click("OK");
        assertTrue(driver.newToasts().contains("Invalid device ID"));
        driver.click("others");
        driver.type("et_input", other);
        driver.click("OK");
        assertTrue(driver.until(() -> driver.text("tv_lamp_paired").equals("Paired with " + other), 5000));
        // Unpairing must bring the label back to "Not paired" within 5 s.
        driver.click("btn_lamp_unpair");
        assertTrue(driver.until(() -> driver.text("tv_lamp_paired").equals("Not paired"), 5000));
    }
}
