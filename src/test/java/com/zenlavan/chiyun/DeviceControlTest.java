/*
 * Checks a device's control screen from end to end. Each test logs in with DeviceListTest.logIn,
 * adds devices with Session.addDevice and opens one by clicking its serial. Taps, drags and menu
 * items go through AppDriver. Assertions read the values map that Cloud holds for the device next
 * to the texts on screen, so each change must have reached the cloud by the time it is checked.
 */
package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenlavan.chiyun.nest.DisplayWebUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.Cloud;

/** One device's screen (GeneralDeviceActivity) and its power settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    @Test
    public void floorHeatingTemperatureHeatingModeChildLockAndMakerPage() throws Exception {
        AppDriver d = DeviceListTest.logIn();
        String dsn = Session.addDevice(d, "FH-100");
        // The map is kept and read after each action, so the assertions see the cloud's current
        // values rather than a copy taken at the start.
        Map<String, Object> device = Cloud.device(dsn).values;
        d.click(dsn);
        d.click("btn_temp_increase");
        d.click("btn_temp_increase");
        // The pump gives the two taps time to reach the cloud. Afterwards set_temp is 230 and the
        // label shows "23.0", so the cloud holds tenths of a degree.
        d.pump(600);
        assertEquals(230, device.get("set_temp"));
        assertEquals("23.0", d.text("tv_set_temp"));
        // A drag that starts and ends at the same point near the top of the arc lands on 200.
        // Dragging down to near the bottom gives 45, which the label shows as OFF instead of a
        // number.
        d.drag("seekArc", 0.5f, 0.05f, 0.5f, 0.05f);
        assertEquals(200, device.get("set_temp"));
        d.drag("seekArc", 0.5f, 0.05f, 0.45f, 0.95f);
        assertEquals(45, device.get("set_temp"));
        assertEquals("OFF", d.text("tv_set_temp"));
        d.click("btn_heating_mode_auto");
        assertEquals(0, device.get("mode_type"));
        d.menu("action_menu");
        // Child lock writes child_lock 1 and shows the lock icon. After a pump, the about item
        // must open DisplayWebUrlActivity on the vendor's about page.
        d.click("action_child_lock");
        assertEquals(1, device.get("child_lock"));
        assertTrue(d.view("iv_child_lock").isShown());
        d.pump(600);
        d.menu("action_menu");
        d.click("action_about");
        assertTrue(d.screen() instanceof DisplayWebUrlActivity);
        assertEquals("https://www.vendor.example/about",
                shadowOf((WebView) d.view("web_help_center")).getLastLoadedUrl());
    }

    @Test
    public void airConditionerAndAllInOneModeAndFanSpeed() throws Exception {
        AppDriver d = DeviceListTest.logIn();
        String ac = Session.addDevice(d, "AC-200");
        String aio = Session.addDevice(d, "AIO-300");
        // no humidity sensor, and the outlet temperature not read yet
        Cloud.device(ac).values.remove("humidity");
        Cloud.device(ac).values.put("tuyere_temp", 9200);
        d.click(ac);
        d.click("fab_mode");
        // Choosing this mode writes app_control_mode 1, shows "Fan", and disables the temperature
        // increase button.
        d.click("fab_right#0");
        assertEquals(1, Cloud.device(ac).values.get("app_control_mode"));
        assertEquals("Fan", d.text("tv_current_mode"));
        assertFalse(d.view("btn_temp_increase").isEnabled());
        Cloud.device(ac).values.put("tuyere_temp", 190);
        d.click("btn_fan_high");
        assertEquals(3, Cloud.device(ac).values.get("fun_speed"));
        assertEquals("19.0", d.text("tv_status_left"));
        d.back();
        d.click(aio);
        d.click("fab_mode");
        d.click("fab_left#0");
        assertEquals(0x1F0000, Cloud.device(aio).values.get("ctrl_mode"));
        assertEquals("Cool", d.text("tv_current_mode"));
        // This device keeps its fan speed under the key fan_speed, while the air conditioner above
        // uses fun_speed; both are written by the fan buttons, high giving 3 and mid giving 2.
        d.click("btn_fan_mid");
        assertEquals(2, Cloud.device(aio).values.get("fan_speed"));
    }

    @Test
    public void powerSettingChangesConsumption() throws Exception {
        AppDriver d = DeviceListTest.logIn();
        String ac = Session.addDevice(d, "AC-200");
        d.click(ac);
        d.menu("action_menu");
        d.click("action_power_setting");
        // The consumption figures scale with power_unit: 1200 W shows 2.40 kWh a day, and after
        // 1500 is entered the day figure becomes 3.00 kWh.
        assertEquals("1200 W", d.text("tv_power_setting"));
        assertEquals("2.40 kWh", d.text("tv_consumption_day"));
        assertEquals("600.00 kWh", d.text("tv_consumption_total"));
        d.click("ll_power_setting");
        d.type("et_input", "1500");
        d.click("md_positive");
        assertEquals(1500, Cloud.device(ac).values.get("power_unit"));
        assertEquals("3.00 kWh", d.text("tv_consumption_day"));
        // Exactly one toast, the save message, is expected as the toasts not yet read.
        assertEquals("[Power saved]", d.newToasts().toString());
    }
}
