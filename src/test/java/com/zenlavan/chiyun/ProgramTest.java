package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.Cloud;

/** The weekly temperature program and the towel rail program of a device. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void weeklyTemperatureProgramRestDaysAndTrigger() throws Exception {
        AppDriver d = DeviceListTest.logIn();
        String dsn = Session.addDevice(d, "FH-100");
        // The device's property map is read after each screen closes, to check what the app wrote.
        Map<String, Object> device = Cloud.device(dsn).values;
        d.click(dsn);
        d.menu("action_menu");
        d.click("action_time_temp_settings");
        // Choosing the rest days and a reset mode, then leaving the screen, must store the program
        // type.
        d.click("Saturday and Sunday");
        d.click("btn_reset_mode_one_days");
        d.back();
        assertEquals(1, device.get("prg_type"));
        d.view("Sunday");
        d.click("Workdays");
        d.click("06:00");
        // Drags are given as fractions of the view's width and height, from a start point to an
        // end point.
        d.drag("tp_hour", 0.5f, 0.7f, 0.5f, 0.7f);
        d.drag("tp_temp", 0.5f, 0.5f, 0.5f, 0.1f);
        d.back();
        // The whole workday program after the edit, as the app writes it to the device property.
        assertEquals("420,220|480,170|1020,210|1320,170", device.get("prg_weekday"));
        d.view("07:00");
        d.view("22.0 ℃");
    }

    @Test
    public void towelRailProgramRestDaysAndPeriod() throws Exception {
        AppDriver d = DeviceListTest.logIn();
        String dsn = Session.addDevice(d, "FH-100T");
        Map<String, Object> device = Cloud.device(dsn).values;
        d.click(dsn);
        d.menu("action_menu");
        d.click("action_time_towel_settings");
        d.click("Saturday and Sunday");
        d.click("btn_reset_mode_none");
        d.back();
        assertEquals(2, device.get("prg_type"));
        d.click("Workdays");
        d.click("06:00");
        d.drag("tp_hour_end", 0.5f, 0.5f, 0.5f, 0.1f);
        d.back();
        assertEquals("360,600|1080,1320", device.get("towel_weekday"));
        d.view("10:00");
    }
}
