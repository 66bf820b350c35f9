/*
 * Starts the app at its splash screen under Robolectric, checks that the login row is visible,
 * then clicks login and expects the login screen to be current.
 */
package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenlavan.chiyun.nest.LoginActivity;
import com.zenlavan.chiyun.nest.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsLoginRowAndOpensLogin() throws Exception {
        StandIns.start();
        AppDriver driver = new AppDriver();
        driver.start(SplashActivity.class);
        assertEquals(View.VISIBLE, driver.screen().findViewById(R.id.ll_login).getVisibility());
        driver.click("login");
        // The click must leave a LoginActivity as the current screen; any other activity fails the
        // test.
        assertTrue(driver.screen() instanceof LoginActivity);
    }
}
