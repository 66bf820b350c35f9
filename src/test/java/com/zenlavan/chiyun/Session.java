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
