package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlavan.chiyun.nest.AccountActivity;
import com.zenlavan.chiyun.nest.DemoDialogActivity;
import com.zenlavan.chiyun.nest.MainActivity;
import com.zenlavan.chiyun.nest.SelectDeviceTypeActivity;
import com.zenlavan.chiyun.nest.TestBTActivity;
import com.zenlavan.chiyun.nest.onboarding.ExitConfigModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Cloud;

/** The older local onboarding (SmartConfig, bind by ID) and the test screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

    @Test
    public void smartConfigOnboardingBindsTheDevice() throws Exception {
        AppDriver driver = Session.logIn(Session.emailAccount(), Session.PASSWORD);
        driver.permissions(true);
        // The phone is put on this network before the flow starts, so the Wi-Fi step can fill in
        // the network name that the next assertion checks.
        StandIns.wifi("HomeNet");
        String dsn = StandIns.newDsn();

        driver.start(SelectDeviceTypeActivity.class);
        driver.click("cv_handwheel");
        driver.click("btn_next");
        driver.click("btn_no");
        driver.click("btn_next");
        assertEquals("HomeNet", driver.text("et_name"));
        driver.type("et_password", "pässwort 1");
        driver.click("btn_next");
        // no device listens in the first window; the user tries again at once and puts it in setup mode
        configuringWindow(driver);
        driver.click("btn_try_again");
        // The device is put into setup mode only after the first window has ended in the retry
        // layout, so the second window is the only one that can succeed.
        StandIns.smartConfigDevice().setUp(dsn, "FH-100");
        configuringWindow(driver);
        assertEquals("pässwort 1", StandIns.smartConfigDevice().getPassword());
        driver.click("btn_next");
        // Cancelling here must land on the main list, and the list must now show the new DSN.
        driver.click("btn_cancel");
        assertTrue(driver.screen() instanceof MainActivity);
        assertTrue(driver.describe(), driver.describe().contains(dsn));
    }

    /** The 45 s configuring window, at a faster pace, until it ends in the next step or the retry layout. */
    private static void configuringWindow(AppDriver driver) {
        // At most 90 rounds of 500 ms of main-looper time cover the 45 s window; the loop stops
        // early once the flow moves to ExitConfigModeActivity or shows the retry button.
        for (int i = 0; i < 90 && !(driver.screen() instanceof ExitConfigModeActivity)
                && !driver.screen().findViewById(R.id.btn_try_again).isShown(); i++) {
            driver.pump(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void bindByIdBindsADeviceOnTheNetwork() throws Exception {
        AppDriver driver = Session.logIn(Session.emailAccount(), Session.PASSWORD);
        driver.permissions(true);
        String dsn = StandIns.newDsn();
        // The device is made in the cloud and connected with a token, so a lookup by its ID finds
        // it online.
        Cloud.addDevice(dsn, "AC-200", "usmart-" + dsn);
        Cloud.connectDevice(dsn, "tk" + dsn);

        driver.start(SelectDeviceTypeActivity.class);
        driver.click("cv_square");
        driver.type("et_id", dsn);
        driver.click("btn_action");
        driver.click("btn_action");
        // The expected message is built from the app's own format string with the DSN filled in,
        // so the check does not depend on the wording.
        String bound = driver.screen().getString(R.string.action_bind_success, dsn);
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains(bound), 5000));
        driver.click("btn_cancel");
        driver.back();
        assertTrue(driver.screen() instanceof MainActivity);
        assertTrue(driver.describe(), driver.describe().contains(dsn));
    }

    @Test
    public void testScreensOpen() throws Exception {
        StandIns.start();
        AppDriver driver = new AppDriver();
        assertTrue(driver.start(TestBTActivity.class).findViewById(R.id.btn_scan).isShown());
        assertTrue(driver.start(DemoDialogActivity.class).findViewById(R.id.ll_fragment).isShown());
        assertTrue(driver.start(AccountActivity.class).findViewById(R.id.et_nick_name).isShown());
    }
}
