package com.zenlavan.chiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavan.chiyun.nest.scheduletask.ScheduleListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.Cloud;

/** A device's schedules: the list, the editor and the weekday picker. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Returns the driver, and passes the device's property map back to the caller through the
     * first slot of the array.
     */
    private static AppDriver openSchedules(Map<String, Object>[] device) throws Exception {
        AppDriver d = DeviceListTest.logIn();
        String dsn = Session.addDevice(d, "AC-200");
        device[0] = Cloud.device(dsn).values;
        d.click(dsn);
        d.menu("action_menu");
        d.click("action_schedule_task");
        return d;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addEditEnableAndDeleteSchedule() throws Exception {
        // A generic array cannot be created directly, so a raw one is used, hence the unchecked
        // warning.
        Map<String, Object>[] device = new Map[1];
        AppDriver d = openSchedules(device);
        d.click("fab_schedule_add");
        d.click("ly_repeat_mode");
        d.click("Custom");
        d.click("Sun");
        d.menu("menu_select_activity_default_confirm");
        d.click("ly_schedule_action");
        d.click("Turn off");
        d.menu("menu_schedule_save");
        // After saving a custom schedule with its action set to turn off, the property holds one
        // entry.
        assertEquals("450,319", device[0].get("schedule"));
        d.view("Mon Tue Wed Thu Fri Sat");
        // Toggling the switch changes only the second field of the entry, and editing the time
        // changes only the first.
        d.click("sw_schedule");
        assertEquals("450,63", device[0].get("schedule"));
        d.click("07:30");
        d.drag("timePicker", 0.25f, 0.5f, 0.25f, 0.3f);
        d.menu("menu_schedule_save");
        assertEquals("510,63", device[0].get("schedule"));
        d.longClick("08:30");
        d.click("Delete");
        // Deleting the only schedule leaves an empty property, and the list shows its add button
        // again.
        assertEquals("", device[0].get("schedule"));
        d.view("fab_schedule_add");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fifteenSchedulesAtMostAndNoTwoAtTheSameTimeAndDay() throws Exception {
        Map<String, Object>[] device = new Map[1];
        AppDriver d = openSchedules(device);
        // Builds 15 entries at 450, 510 and so on up to 1290, each 60 apart with the same second
        // field.
        StringBuilder tasks = new StringBuilder("450,415");
        for (int i = 1; i < 15; i++) {
            tasks.append('|').append(450 + 60 * i).append(",415");
        }
        // The list is written straight to the device; leaving the list and reopening it after a
        // short pump makes the app load it.
        device[0].put("schedule", tasks.toString());
        d.back();
        d.pump(600);
        d.menu("action_menu");
        d.click("action_schedule_task");
        // Drains older toasts, so the next check sees only the one raised by the add attempt.
        d.newToasts();
        d.menu("menu_schedule_add");
        assertEquals("[A device holds at most 15 schedules]", d.newToasts().toString());
        assertTrue(d.screen() instanceof ScheduleListActivity);
        d.longClick("08:30");
        d.click("Delete");
        d.menu("menu_schedule_add");
        // After one schedule is deleted, adding is allowed again; saving the editor's default is
        // then refused as a duplicate of an existing time and day.
        d.menu("menu_schedule_save");
        assertEquals("[A schedule at this time already exists]", d.newToasts().toString());
        // Expected: the original list minus its second entry (510), the one deleted by the long
        // press.
        assertEquals(tasks.toString().replace("|510,415", ""), device[0].get("schedule"));
    }
}
