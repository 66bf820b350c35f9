/*
 * Checks the information pages the app shows: privacy and terms on first start, about from the
 * drawer, and help from the add-device screen. string() reads resources from the Robolectric
 * application, so expected texts follow the current locale. page() finds the asset URL in the
 * screen description, opens that asset and returns the text of its title tag, so the tests compare
 * page titles rather than URLs.
 */
package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavan.chiyun.nest.AboutActivity;
import com.zenlavan.chiyun.nest.AboutDesActivity;
import com.zenlavan.chiyun.nest.DisplayWebUrlActivity;
import com.zenlavan.chiyun.nest.HelpListActivity;
import com.zenlavan.chiyun.nest.LoginActivity;
import com.zenlavan.chiyun.nest.PrivacyActivity;
import com.zenlavan.chiyun.nest.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Privacy and terms, about and help: the pages the app shows. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The title of the asset page the screen's web view shows. */
    private static String page(AppDriver driver) throws Exception {
        Matcher m = Pattern.compile("\\[web page: file:///android_asset/(.*)]").matcher(driver.describe());
        assertTrue(driver.describe(), m.find());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(m.group(1))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The +7 skips "<title>" itself, so "<title>Device offline</title>" gives "Device
            // offline"; both tags must be present in the page.
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }

    @Test
    public void firstStartInChinaShowsTermsAndPrivacyUntilAccepted() throws Exception {
        // Starts StandIns and the app directly rather than through Session.logIn, because the
        // screens under test come before login. The locale is set before start so the splash sees
        // Locale.CHINA.
        StandIns.start();
        AppDriver driver = new AppDriver();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            driver.start(SplashActivity.class);
            // The pump gives the splash screen time to move on before tv_privacy is clicked.
            driver.pump(1200);
            driver.click("tv_privacy");
            assertTrue(driver.screen() instanceof PrivacyActivity);
            assertEquals("用户协议", page(driver));
            driver.click(string(R.string.privacy_title_privacy));
            assertEquals("隐私政策 / Privacy Policy", page(driver));
            // Denying and then cancelling must keep PrivacyActivity; only btn_accept leads on to
            // LoginActivity.
            driver.click("btn_deny");
            driver.click(string(R.string.cancel));
            assertTrue(driver.screen() instanceof PrivacyActivity);
            driver.click("btn_accept");
            assertTrue(driver.screen() instanceof LoginActivity);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aboutFromTheDrawerShowsVersionAndWhatTheAppDoes() throws Exception {
        AppDriver driver = ProfileTest.allow(Session.logIn(Session.emailAccount(), Session.PASSWORD));
        // The drawer is opened by clicking the text of R.string.navigation_drawer_open; the about
        // screen must then show version "1.0".
        driver.click(string(R.string.navigation_drawer_open));
        driver.click("nav_about");
        assertTrue(driver.screen() instanceof AboutActivity);
        assertEquals("1.0", driver.text("tv_about_soft_ver"));
        driver.click("rl_about");
        assertTrue(driver.screen() instanceof AboutDesActivity);
        assertTrue(driver.describe().contains(string(R.string.about_des)));
    }

    @Test
    public void helpFromAddDeviceOpensTheAnswerPage() throws Exception {
        AppDriver driver = ProfileTest.allow(Session.logIn(Session.emailAccount(), Session.PASSWORD));
        driver.menu("action_add");
        // allow is applied again after action_add, before that screen's help menu is used.
        ProfileTest.allow(driver);
        driver.menu("action_help_list");
        assertTrue(driver.screen() instanceof HelpListActivity);
        driver.click(string(R.string.list_help_question_5));
        assertTrue(driver.screen() instanceof DisplayWebUrlActivity);
        assertTrue(driver.describe().contains(string(R.string.list_help_web_title_5)));
        // The answer page must be the asset whose title is "Device offline".
        assertEquals("Device offline", page(driver));
    }
}
