/*
 * Lets the user edit one daily schedule slot (an hour, a minute and a temperature) on three wheel
 * pickers and hands the chosen values back to the launching screen. initData must run before
 * initViews, because updateViews, which initViews calls last, builds each picker's list and
 * starting position from the values read out of the launching Intent. While the screen is open,
 * endSelect stores each settled pick in the mCurrent fields. Leaving by the toolbar home button or
 * by back calls makeResult, which compares those fields with the mOrigin values captured at
 * launch.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.widget.WheelView;

import java.util.ArrayList;
import java.util.Locale;

public class DayTimeTempSettingActivity extends CMActivity
        implements WheelView.OnSelectListener {
    public static int MAX_HOUR = 23;
    public static int MIN_HOUR = 0;
    public static int MAX_MINUTE = 55;
    public static int MIN_MINUTE = 0;
    public static int MINUTE_GAP = 5;

    /**
     * Set from the "support_switch" extra; when true the temperature list gets a leading "OFF"
     * entry and stops wrapping around.
     */
    private boolean supportTimerSwitch;
    private WheelView mHourPickerWheelView;
    private WheelView mMinutesPickerWheelView;
    private WheelView mTempPickerWheelView;

    private ArrayList<String> mHourString = new ArrayList<>();
    private ArrayList<String> mMinutesString = new ArrayList<>();
    private ArrayList<String> mTempString = new ArrayList<>();


    private int mEditTriggerIndex = 0;
    private int mMinHour = 0;
    private int mMaxHour = 23;
    /**
     * Neighbouring slot times from the extras; -1 means the extra was absent. A value of 0 is also
     * ignored by the checks in updateViews.
     */
    private int mPriviousHour = -1;
    private int mNextHour = -1;
    private int mOriginHour = 0;
    private int mCurrentHour = 0;
    private int mCurrentHourIndex = 0;

    private int mMinMinute = 0;
    private int mMaxMinute = 55;
    private int mPriviousMinute = -1;
    private int mNextMinute = -1;
    private int mCurrentMinute = 0;
    private int mCurrentMinuteIndex = 0;
    private int mOriginMinute = 0;

    /**
     * Temperature range, step and unit label; each can be overridden by an extra, and otherwise
     * these defaults give 5.0 to 60.0 in 0.5 steps.
     */
    private float mMinTemp = 5.0f;
    private float mMaxTemp = 60.0f;
    private float mTempStep = 0.5f;
    private String mTempUnit = "℃";
    private float mCurrentTemp = 20;
    private int mCurrentTempIndex = 0;
    /**
     * Snapshot of the launch values, which makeResult compares against to decide whether anything
     * changed.
     */
    private float mOriginTemp = 0;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_day_time_temp_setting);
        initData();
        initViews();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.temp_time_settings);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    private void initData() {
        Intent intent = getIntent();
        // Each value overrides its field default only when its extra is present, so a caller may
        // send any subset of the extras.
        if (intent != null) {
            supportTimerSwitch = intent.getBooleanExtra("support_switch", false);
            if (intent.hasExtra("trigger_index")) {
                mEditTriggerIndex = intent.getIntExtra("trigger_index", 0);
            }
            if (intent.hasExtra("trigger_time_hour")) {
                mCurrentHour = intent.getIntExtra("trigger_time_hour", 0);
                mOriginHour = mCurrentHour;
            }
            if (intent.hasExtra("trigger_time_minutes")) {
                mCurrentMinute = intent.getIntExtra("trigger_time_minutes", -1);
                mOriginMinute = mCurrentMinute;
            }

            if (intent.hasExtra("trigger_time_hour_next")) {
                mNextHour = intent.getIntExtra("trigger_time_hour_next", -1);
            }
            if (intent.hasExtra("trigger_time_minutes_next")) {
                mNextMinute = intent.getIntExtra("trigger_time_minutes_next", -1);
            }

            if (intent.hasExtra("trigger_time_hour_privious")) {
                mPriviousHour = intent.getIntExtra("trigger_time_hour_privious", -1);
            }

            if (intent.hasExtra("trigger_time_minutes_privious")) {
                mPriviousMinute = intent.getIntExtra("trigger_time_minutes_privious", -1);
            }

            if (intent.hasExtra("trigger_temp")) {
                mCurrentTemp = intent.getFloatExtra("trigger_temp", 5.0f);
                mOriginTemp = mCurrentTemp;
            }

            if (intent.hasExtra("trigger_temp_min")) {
                mMinTemp = intent.getFloatExtra("trigger_temp_min", 5.0f);
            }
            if (intent.hasExtra("trigger_temp_max")) {
                mMaxTemp = intent.getFloatExtra("trigger_temp_max", 60.0f);
            }
            if (intent.hasExtra("trigger_temp_step")) {
                mTempStep = intent.getFloatExtra("trigger_temp_step", 0.5f);
            }
            if (intent.hasExtra("trigger_temp_unit")) {
                mTempUnit = intent.getStringExtra("trigger_temp_unit");
            }
        }
    }

    private void initViews() {
        String[] time_strings_array = getResources().getStringArray(R.array.day_time_temp_strings);
        TextView textView = findViewById(R.id.tv_time_string);
        String format_string = getResources().getString(R.string.time_set);
        // trigger_index selects the slot label from day_time_temp_strings, so it must be a valid
        // index into that array.
        textView.setText(String.format(format_string, time_strings_array[mEditTriggerIndex]));
        mHourPickerWheelView = findViewById(R.id.tp_hour);
        mMinutesPickerWheelView = findViewById(R.id.tp_minutes);
        mTempPickerWheelView = findViewById(R.id.tp_temp);
        // With the "OFF" entry present, a cyclic wheel would wrap straight from the highest
        // temperature back to OFF.
        if(supportTimerSwitch){
            mTempPickerWheelView.setCyclic(false);
        }
        mHourPickerWheelView.setOnSelectListener(this);
        mMinutesPickerWheelView.setOnSelectListener(this);
        mTempPickerWheelView.setOnSelectListener(this);
        textView = findViewById(R.id.tv_temp_unit);
        textView.setText(mTempUnit);
        updateViews();
    }

    private void updateViews() {
        String[] hours_strings_array = getResources().getStringArray(R.array.hour_strings);
        String[] minutes_strings_array = getResources().getStringArray(R.array.minute_strings);
        // A next hour earlier than the current hour, or a previous hour later than it, is an
        // inconsistent schedule, so the screen logs the error and closes before any picker is
        // filled.
        if (mNextHour > 0) {
            if (mNextHour > mCurrentHour) {
                mMaxHour = mNextHour;
                mMaxMinute = MAX_MINUTE;
            } else if (mNextHour == mCurrentHour) {
                mMaxHour = mNextHour;
                // On the same hour as the next slot, the current slot stops MINUTE_GAP minutes
                // earlier. For example, a next minute of 30 gives a maximum of 25, and a next
                // minute of 0 is clamped up to 0.
                mMaxMinute = mNextMinute - MINUTE_GAP;
                if(mMaxMinute < MIN_MINUTE){
                    mMaxMinute = MIN_MINUTE;
                }
            } else {
                LogUtil.e("error next trigger hour:" + mNextHour + " current trigger hour:" + mCurrentHour);
                finish();
                return;
            }
        } else if (mCurrentHour <= MAX_HOUR) {
            mMaxHour = MAX_HOUR;
            mMaxMinute = MAX_MINUTE;
        }
        if (mPriviousHour > 0) {
            if (mPriviousHour < mCurrentHour) {
                mMinHour = mPriviousHour;
                mMinMinute = MAX_MINUTE;
            } else if (mPriviousHour == mCurrentHour) {
                mMinHour = mCurrentHour;
                mMinMinute = mPriviousMinute;
                if (mMinMinute >= MAX_MINUTE) {
                    mMinMinute = MIN_MINUTE;
                }
            } else {
                LogUtil.e("error privious trigger hour:" + mPriviousHour + " current trigger hour:" + mCurrentHour);
                finish();
                return;
            }
        }
        // The bounds are reset to the full MIN_HOUR to MAX_HOUR range here, so the window worked
        // out above only decides whether the screen finishes early.
        mMinHour = MIN_HOUR;
        mMaxHour = MAX_HOUR;

        int startHourIndex = 0;
        int endHourIndex = 23;
        for (int hourIndex = 0;
             hourIndex < hours_strings_array.length;
             hourIndex++) {

            // A single pass finds the start, the end and the current position. If the current hour
            // is not in the array, mCurrentHourIndex keeps its old value.
            int hour = Integer.valueOf(hours_strings_array[hourIndex]);
            if (hour == mMinHour) {
                startHourIndex = hourIndex;
            } else if (hour == mMaxHour) {
                endHourIndex = hourIndex;
            }

            if (hour == mCurrentHour) {
                mCurrentHourIndex = hourIndex;
            }
        }
        for (int hourIndex = startHourIndex;
             hourIndex <= endHourIndex;
             hourIndex++) {
            mHourString.add(hours_strings_array[hourIndex]);
        }


        mMinMinute = MIN_MINUTE;
        mMaxMinute = MAX_MINUTE;

        int startMinuteIndex = 0;
        // The start and end indexes keep these defaults when no entry matches the bounds. Because
        // of the else-if, one entry cannot set both.
        int endMinuteIndex = 11;
        for (int minuteIndex = 0;
             minuteIndex < minutes_strings_array.length;
             minuteIndex++) {

            int minute = Integer.valueOf(minutes_strings_array[minuteIndex]);
            if (minute == mMinMinute) {
                startMinuteIndex = minuteIndex;
            } else if (minute == mMaxMinute) {
                endMinuteIndex = minuteIndex;
            }

            if (minute == mCurrentMinute) {
                mCurrentMinuteIndex = minuteIndex;
            }
        }
        for (int minuteIndex = startMinuteIndex;
             minuteIndex <= endMinuteIndex;
             minuteIndex++) {
            mMinutesString.add(minutes_strings_array[minuteIndex]);
        }

        // temperatures are stepped in tenths of a degree
        int minTempTenth = (int) (mMinTemp * 10);
        if(supportTimerSwitch){
            mTempString.add("OFF");
        }
        // The minimum is always added before the limit is checked, so the list has at least one
        // entry even when the minimum exceeds the maximum.
        for (int index = 0; ; index++) {
            mTempString.add(String.format(Locale.US,"%.1f", minTempTenth / (float) 10));
            if (minTempTenth == (int) (mCurrentTemp * 10)) {
                mCurrentTempIndex = index;
                 if(supportTimerSwitch){
                     mCurrentTempIndex += 1;
                 }
            }
            minTempTenth = (int) (minTempTenth + mTempStep * 10);
            if (minTempTenth > mMaxTemp * 10) {
                break;
            }
        }
        // setDefault takes an index into the list just passed to setData.
        mHourPickerWheelView.setData(mHourString);
        mHourPickerWheelView.setDefault(mCurrentHourIndex);
        mMinutesPickerWheelView.setData(mMinutesString);
        mMinutesPickerWheelView.setDefault(mCurrentMinuteIndex);

        mTempPickerWheelView.setData(mTempString);
        mTempPickerWheelView.setDefault(mCurrentTempIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The result must be set before finish() so that it reaches the launching activity.
            case android.R.id.home:
                makeResult();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean handlerBackPressed() {
        // Back sets the same result as the home button before the base class handles the press.
        makeResult();
        return super.handlerBackPressed();
    }

    @Override
    public void selecting(int id, String text) {

    }

    @Override
    public void endSelect(int id, int index, String text) {
        switch (id) {
            case R.id.tp_hour:
                mCurrentHour = Integer.valueOf(text);
                break;
            case R.id.tp_minutes:
                mCurrentMinute = Integer.valueOf(text);
                break;
            case R.id.tp_temp:
                try {
                    mCurrentTemp = Float.valueOf(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mCurrentTemp = 0;
                }
                break;
        }
    }

    private void makeResult() {
        // The floats are compared exactly, and this works because both sides come from the same
        // extra or from parsed picker text. Any change returns all three values with RESULT_OK;
        // otherwise the result is RESULT_CANCELED with no data.
        if (mOriginMinute != mCurrentMinute
                || mOriginHour != mCurrentHour
                || mOriginTemp != mCurrentTemp) {
            Intent data = new Intent();
            data.putExtra("trigger_time_hour", mCurrentHour);
            data.putExtra("trigger_time_minutes", mCurrentMinute);
            data.putExtra("trigger_temp", mCurrentTemp);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    }
}
