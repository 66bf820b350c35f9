/*
 * Runs the account screens under Robolectric: sign-up, login rules, auto-login from the splash
 * screen, password reset and logout. AppDriver finds views by id name or text and starts each
 * screen. Each sign-up uses a new account from newPhone or Session.newEmail, so repeated runs do
 * not reuse accounts. The form helper handles both sign-up and reset and must end back on the
 * login screen with the account filled in. Every test starts its own driver.
 */
package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenlavan.chiyun.nest.AccountManagerActivity;
import com.zenlavan.chiyun.nest.LoginActivity;
import com.zenlavan.chiyun.nest.MainActivity;
import com.zenlavan.chiyun.nest.SplashActivity;
import com.zenlavan.chiyun.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.Cloud;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static String newPhone() {
        // Builds "139" plus eight zero-padded digits taken from microseconds mod 10^8. For
        // example, 1234 gives "13900001234": eleven digits, different on each call.
        return String.format(Locale.US, "139%08d", System.nanoTime() / 1000 % 100000000);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AppDriver loginScreen() throws Exception {
        StandIns.start();
        AppDriver driver = new AppDriver();
        driver.start(LoginActivity.class);
        return driver;
    }

    /** Fills the sign-up (or reset) form from the login screen; ends back on the login screen. */
    private static void form(AppDriver driver, String link, String account, String password) {
        driver.click(link);
        driver.type("et_account_id", account);
        driver.type("et_set_pwd", password);
        driver.type("et_confirm_pwd", password);
        driver.click("login_request_code_btn");
        String label = string(R.string.get_verification_code);
        // The code request counts as done once the button no longer shows the
        // get_verification_code label. Only then is the code typed.
        assertTrue(driver.until(() -> !driver.text("login_request_code_btn").equals(label), 5000));
        // StandIns.code returns the verification code for this account.
        driver.type("et_ver_code", StandIns.code(account));
        driver.click("tv_register_finish");
        assertTrue(account, driver.until(() -> driver.screen() instanceof LoginActivity, 5000));
        // After a successful form, the login field is prefilled with the account.
        assertEquals(account, driver.text("et_account"));
    }

    private static String phoneAccount(AppDriver driver) {
        String phone = newPhone();
        form(driver, "tv_sign", phone, Session.PASSWORD);
        return phone;
    }

    private static void logIn(AppDriver driver, String password) {
        driver.type("et_password", password);
        driver.click("btn_login");
        assertTrue(driver.describe(), driver.until(() -> driver.screen() instanceof MainActivity, 10000));
    }

    @Test
    public void signUpWithEmailAndPhone() throws Exception {
        AppDriver driver = loginScreen();
        String email = Session.newEmail();
        form(driver, "tv_sign", email, Session.PASSWORD);
        assertTrue(driver.newToasts().contains(string(R.string.sign_success)));
        assertNotNull(Cloud.signIn(email, Session.PASSWORD));
        phoneAccount(driver);
        assertTrue(driver.newToasts().contains(string(R.string.sign_success)));
        // This account is "0371-" plus the last eight digits of a new phone number. form asserts
        // the same return to the login screen, so this format must also complete sign-up.
        form(driver, "tv_sign", "0371-" + newPhone().substring(3), Session.PASSWORD);
    }

    @Test
    public void logInWithEmailAndPhone() throws Exception {
        Session.logIn(Session.emailAccount(), Session.PASSWORD);
        AppDriver driver = loginScreen();
        phoneAccount(driver);
        logIn(driver, Session.PASSWORD);
    }

    @Test
    public void logInRulesAndWrongPassword() throws Exception {
        AppDriver driver = loginScreen();
        String email = Session.emailAccount();
        String phone = phoneAccount(driver);
        // Each case is account, password and expected toast. A null toast means only the count of
        // one is checked, not the text.
        List<String[]> cases = Arrays.asList(
                new String[] {"", Session.PASSWORD, string(R.string.account_empty_error)},
                new String[] {email, "", string(R.string.password_empty_error)},
                new String[] {email, "Abc1234", string(R.string.password_short_error)},
                new String[] {"12345678901", Session.PASSWORD, string(R.string.account_format_error)},
                new String[] {email, "Wrongpass1", null},
                new String[] {phone, "Wrongpass1", null});
        for (String[] c : cases) {
            // The result is discarded so the next newToasts call covers only this attempt.
            driver.newToasts();
            driver.type("et_account", c[0]);
            driver.type("et_password", c[1]);
            driver.click("btn_login");
            // Waits for the login button to be enabled again, then pumps 300 ms so the toast has
            // time to appear.
            assertTrue(c[0], driver.until(() -> driver.view("btn_login").isEnabled(), 5000));
            driver.pump(300);
            List<String> toasts = driver.newToasts();
            assertEquals(c[0], 1, toasts.size());
            if (c[2] != null) {
                assertEquals(c[2], toasts.get(0));
            }
            assertTrue(driver.screen() instanceof LoginActivity);
        }
    }

    @Test
    public void autoLoginWhileSavedTimeIsValid() throws Exception {
        Session.logIn(Session.emailAccount(), Session.PASSWORD);
        AppDriver left = new AppDriver();
        left.start(SplashActivity.class);
        // Leaving the splash screen with back should close it, leaving no screen after two
        // seconds.
        left.back();
        left.pump(2000);
        assertNull(left.screen());
        AppDriver next = new AppDriver();
        next.start(SplashActivity.class);
        assertTrue(next.describe(), next.until(() -> next.screen() instanceof MainActivity, 10000));

        PreferenceUtil preferences = new PreferenceUtil(RuntimeEnvironment.getApplication());
        // A saved verify time 25 hours old must stop auto-login, so the splash screen shows
        // ll_login instead.
        preferences.writeLong(string(R.string.key_verify_time), System.currentTimeMillis() - 25L * 3600 * 1000);
        AppDriver later = new AppDriver();
        later.start(SplashActivity.class);
        later.pump(2000);
        assertTrue(later.screen() instanceof SplashActivity);
        assertEquals(View.VISIBLE, later.view("ll_login").getVisibility());
    }

    @Test
    public void resetPasswordByEmailAndPhone() throws Exception {
        AppDriver driver = loginScreen();
        // The array is built before the loop, so phoneAccount signs up the phone account once, on
        // the first driver.
        for (String account : new String[] {Session.emailAccount(), phoneAccount(driver)}) {
            form(driver, "tv_forget", account, "Newpass12");
            assertTrue(driver.newToasts().contains(string(R.string.reset_pwd_success)));
            logIn(driver, "Newpass12");
            // logIn ends on MainActivity, so each account needs a fresh login screen.
            driver = loginScreen();
        }
    }

    @Test
    public void logOutFromAccountScreen() throws Exception {
        String email = Session.emailAccount();
        AppDriver driver = Session.logIn(email, Session.PASSWORD);
        // Opens the navigation drawer by clicking the element labelled with that string.
        driver.click(string(R.string.navigation_drawer_open));
        driver.click("iv_account_icon");
        assertTrue(driver.screen() instanceof AccountManagerActivity);
        driver.click("tv_logout");
        assertTrue(driver.until(() -> driver.screen() instanceof LoginActivity, 5000));
        assertEquals(email, driver.text("et_account"));
        // Logout keeps the account name but clears the password field.
        assertEquals("", driver.text("et_password"));

        AppDriver next = new AppDriver();
        next.start(SplashActivity.class);
        next.pump(2000);
        // After logout, the splash screen shows the login panel instead of logging in
        // automatically.
        assertEquals(View.VISIBLE, next.view("ll_login").getVisibility());
    }
}
