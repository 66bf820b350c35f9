/*
 * Tests the main screen after login. Device state is changed directly in Cloud, and the screen is
 * checked in three ways: by the order of serials in driver.describe(), by row views addressed as
 * id@serial, and by toasts. The weather tests set the phone's place with StandIns.place before
 * permissions are granted. One of them also changes the JVM-wide default locale and restores it in
 * a finally block. logIn here is reused by other test classes.
 */
package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.zenlavan.chiyun.nest.MainActivity;
import com.zenlavan.chiyun.nest.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Locale;

import standin.Cloud;

/** The main screen: the device list, switching devices, the weather header. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Logs in with the account from Session.emailAccount and answers the permission request with
     * allow, so callers start on the main screen.
     */
    static AppDriver logIn() throws Exception {
        AppDriver driver = Session.logIn(Session.emailAccount(), Session.PASSWORD);
        driver.permissions(true);
        return driver;
    }

    @Test
    public void listShowsTemperaturesFaultAndOnlineDevicesFirst() throws Exception {
        AppDriver d = logIn();
        String heater = Session.addDevice(d, "FH-100");
        String ac = Session.addDevice(d, "AC-200");
        // Both changes are made in the cloud before AIO-300 is added. The order check then needs
        // the faulted AC first, the online AIO next and the offline heater last in the
        // description.
        Cloud.device(heater).connected = false;
        Cloud.device(ac).values.put("fault_type", 1);
        String aio = Session.addDevice(d, "AIO-300");
        String screen = d.describe();
        assertTrue(screen, screen.indexOf(ac) < screen.indexOf(aio) && screen.indexOf(aio) < screen.indexOf(heater));
        // Row views are addressed as id@serial; the AIO row shows room and set temperatures with
        // one decimal and a checked power switch.
        assertEquals("Room: 23.0 ℃", d.text("tv_item_device_temp@" + aio));
        assertEquals("Set: 24.0 ℃", d.text("tv_item_device_temp_set@" + aio));
        assertTrue(((android.widget.Switch) d.view("sw_item_device@" + aio)).isChecked());
        // The offline heater's switch is disabled, so it cannot be toggled from the list.
        assertFalse(d.view("sw_item_device@" + heater).isEnabled());
        // fault_type 1 puts "E0 sensor fault" where the room temperature would be, and tapping the
        // warning icon reveals the R.string.device_fault_tips text in the row.
        assertEquals("Room: E0 sensor fault", d.text("tv_item_device_temp@" + ac));
        d.click("iv_item_device_warn@" + ac);
        assertEquals(d.screen().getString(R.string.device_fault_tips), d.text("tv_item_device_warn@" + ac));
    }

    @Test
    public void rowSwitchTurnsDeviceOffUnlessRemoteLocked() throws Exception {
        AppDriver d = logIn();
        String heater = Session.addDevice(d, "FH-100");
        String locked = Session.addDevice(d, "AC-200");
        d.click("sw_item_device@" + heater);
        // An unlocked device's row switch writes power_state 0 to the cloud.
        assertEquals(0, Cloud.device(heater).values.get("power_state"));
        Cloud.device(locked).values.put("remote_lock", 1);
        // newToasts is read first so that only the toast from the next tap is compared. The locked
        // device must keep power_state 1 and a checked switch.
        d.newToasts();
        d.click("sw_item_device@" + locked);
        assertEquals("[The device is locked]", d.newToasts().toString());
        assertEquals(1, Cloud.device(locked).values.get("power_state"));
        assertTrue(((android.widget.Switch) d.view("sw_item_device@" + locked)).isChecked());
    }

    @Test
    public void multiSelectTurnsChosenDevicesOff() throws Exception {
        AppDriver d = logIn();
        String heater = Session.addDevice(d, "FH-100");
        String ac = Session.addDevice(d, "AC-200");
        String aio = Session.addDevice(d, "AIO-300");
        // action_oprt shows a checkbox per row. Only the heater and AIO are ticked, so btn_all_off
        // turns exactly those two off, leaves the AC at 1, and hides the ly_power panel.
        d.menu("action_oprt");
        d.click("cb_device@" + heater);
        d.click("cb_device@" + aio);
        d.newToasts();
        d.click("btn_all_off");
        assertEquals("[2 devices switched, 0 failed]", d.newToasts().toString());
        assertEquals(0, Cloud.device(heater).values.get("power_state"));
        assertEquals(1, Cloud.device(ac).values.get("power_state"));
        assertEquals(0, Cloud.device(aio).values.get("power_state"));
        assertEquals(View.GONE, d.screen().findViewById(R.id.ly_power).getVisibility());
    }

    @Test
    public void weatherHeaderShowsWeatherWhereThePhoneIs() throws Exception {
        AppDriver d = Session.logIn(Session.emailAccount(), Session.PASSWORD);
        // The place is set before permissions are granted, so the first location fix the app
        // receives is this one.
        StandIns.place(51.51, -0.13);
        d.permissions(true);
        assertTrue(d.describe(), d.until(() -> d.text("tv_location").equals("London"), 5000));
        assertEquals("Light rain", d.text("tv_weather"));
        assertEquals("9.4℃", d.text("tv_temp_now"));
        assertEquals("40%", d.text("tv_humidity_now"));
        assertEquals("2", d.text("tv_wind_now"));
        // opened again with no new fix: the second request replaces the first one's wait for a fix
        AppDriver again = new AppDriver();
        again.start(SplashActivity.class);
        assertTrue(again.describe(), again.until(() -> again.screen() instanceof MainActivity, 10000));
        assertTrue(again.describe(), again.until(() -> again.text("tv_location").equals("London"), 5000));
        LocationManager location = (LocationManager) again.screen().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    public void weatherInChinaComesByCityCode() throws Exception {
        AppDriver d = Session.logIn(Session.emailAccount(), Session.PASSWORD);
        StandIns.place(39.95, 116.3);
        Locale locale = Locale.getDefault();
        // With Locale.CHINA as the default, the place and the weather text must come back in
        // Chinese. The locale is restored even if the wait fails, so later tests are unaffected.
        Locale.setDefault(Locale.CHINA);
        try {
            d.permissions(true);
            assertTrue(d.describe(), d.until(() -> d.text("tv_location").equals("北京市"), 5000));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("14℃", d.text("tv_temp_now"));
        assertEquals("晴", d.text("tv_weather"));
    }
}
