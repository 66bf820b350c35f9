package com.zenlavan.chiyun;

import static org.junit.Assert.assertTrue;

import com.aylanetworks.aylasdk.AylaUser;
import com.zenlavan.chiyun.nest.MainActivity;
import com.zenlavan.chiyun.nest.SplashActivity;

import standin.Cloud;

import java.util.concurrent.atomic.AtomicInteger;

/** Accounts for the tests, and a log-in as a user does it. */
public final class Session {

    public static final String PASSWORD = "Abcdefg1";
    private static final AtomicInteger COUNT = new AtomicInteger();

    private Session() {
    }

    /** An e-mail address no other test uses. */
    public static String newEmail() {
        return "user" + COUNT.incrementAndGet() + "x" + System.nanoTime() % 100000 + "@example.com";
    }

    /** A confirmed e-mail account, made in the cloud stand-in. */
    public static String emailAccount() throws Exception {
        StandIns.start();
        String email = newEmail();
        AylaUser user = new AylaUser();
        user.setEmail(email);
        user.setPassword(PASSWORD);
        user.setFirstname(email);
        user.setLastname("**");
        Cloud.signUp(user, "confirm");
        Cloud.confirm(StandIns.code(email));
        return email;
    }

    /**
     * Puts a new device of a model of stubs/device-models.json on hand, joined to the cloud, and
     * registers it to the logged-in account the way the app does (MsgGenerator.bind, as after a
     * QR scan); returns its DSN once the main list shows it.
     */
    public static String addDevice(AppDriver driver, String model) {
        String dsn = String.format(java.util.Locale.US, "AC000W%09d", COUNT.incrementAndGet() * 1000 + System.nanoTime() % 1000);
        String token = "tk" + COUNT.incrementAndGet();
        Cloud.addDevice(dsn, model, "usmart-" + dsn.substring(3));
        Cloud.connectDevice(dsn, token);
        boolean[] done = new boolean[1];
        com.zenlavan.chiyun.net.MsgHelper.getInstance().getGenerator().bind(null, dsn, token, false,
                device -> done[0] = true, error -> {
                    throw new AssertionError(error);
                });
        assertTrue(driver.until(() -> done[0], 10000));
        assertTrue(driver.describe(), driver.until(() -> driver.describe().contains(dsn), 5000));
        return dsn;
    }

    /** Starts the app and logs in from the splash screen, ending on the main screen. */
    public static AppDriver logIn(String account, String password) throws Exception {
        StandIns.start();
        AppDriver driver = new AppDriver();
        driver.start(SplashActivity.class);
        driver.click("login");
        driver.type("et_account", account);
        driver.type("et_password", password);
        driver.click("btn_login");
        assertTrue(driver.describe(), driver.until(() -> driver.screen() instanceof MainActivity, 15000));
        return driver;
    }
}
