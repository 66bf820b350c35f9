/*
 * Lets the user edit the start and end time of day for one trigger entry using four wheel pickers,
 * then returns the edited times to the caller. initData copies the intent extras into paired
 * Origin and Current fields. initViews sets the title and wheel listeners, and updateViews builds
 * the hour and minute option lists and the starting positions. endSelect updates the Current
 * fields as wheels settle. On back, makeResult compares them with the Origin fields to decide the
 * result.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.widget.WheelView;

import java.util.ArrayList;

public class TowelSettingActivity extends CMActivity implements WheelView.OnSelectListener {

    /**
     * Limits on which entries of the hour_strings and minute_strings arrays the wheels offer;
     * updateViews copies them into mMinHour, mMaxHour, mMinMinute and mMaxMinute.
     */
    public static int MAX_HOUR = 23;
    public static int MAX_MINUTE = 55;
    public static int MIN_HOUR = 0;
    public static int MIN_MINUTE = 0;
    public static int MINUTE_GAP = 5;
    private WheelView mStartHourPickerWheelView;
    private WheelView mStartMinutesPickerWheelView;
    private WheelView mEndHourPickerWheelView;
    private WheelView mEndMinutesPickerWheelView;

    private ArrayList<String> mHourString = new ArrayList<>();
    private ArrayList<String> mMinutesString = new ArrayList<>();


    /**
     * Position in the day_time_towel_strings array that names the edited trigger in the title; it
     * must be within that array.
     */
    private int mEditTriggerIndex = 0;

    private int mMinHour = 0;
    private int mMaxHour = 23;
    /**
     * Origin fields keep the values received, and Current fields follow the wheels. Any extra that
     * is absent stays 0 in both, so an absent time starts at 0:00 and counts as unchanged.
     */
    private int mOriginStartHour = 0 ;
    private int mCurrentStartHour = 0;
    /**
     * Index fields hold positions in the full resource arrays; updateViews matches them by value.
     */
    private int mCurrentStartHourIndex = 0;
    private int mOriginEndHour = 0;
    private int mCurrentEndHour = 0;
    private int mCurrentEndHourIndex = 0;

    private int mMinMinute = 0;
    private int mMaxMinute = 55;

    private int mCurrentStartMinute = 0;
    private int mCurrentStartMinuteIndex = 0;
    private int mOriginStartMinute = 0;
    private int mCurrentEndMinute = 0;
    private int mCurrentEndMinuteIndex = 0;
    private int mOriginEndMinute = 0;

    @Override
    protected void onMyCreate(@Nullable Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_day_time_towel_setting);

        initData();
        initViews();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);

        setTitle(R.string.towel_time_settings);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }


    private void initData() {
        Intent intent = getIntent();

        if (null != intent) {
            if(intent.hasExtra("trigger_index")) {
                mEditTriggerIndex = intent.getIntExtra("trigger_index", 0);
            }
            if(intent.hasExtra("trigger_time_hour")) {
                mCurrentStartHour =intent.getIntExtra("trigger_time_hour", 0);
                mOriginStartHour = mCurrentStartHour;
            }
            if(intent.hasExtra("trigger_time_minutes")) {
                mCurrentStartMinute =intent.getIntExtra("trigger_time_minutes", -1);
                mOriginStartMinute = mCurrentStartMinute;
            }
            if(intent.hasExtra("trigger_time_hour_end")){
                mCurrentEndHour = intent.getIntExtra("trigger_time_hour_end", 0);
                mOriginEndHour = mCurrentEndHour;
            }
            if(intent.hasExtra("trigger_time_minutes_end")){
                mCurrentEndMinute = intent.getIntExtra("trigger_time_minutes_end", -1);
                mOriginEndMinute = mCurrentEndMinute;
            }
        }
    }

    private void initViews() {
        String[] triggerStrings = getResources().getStringArray(R.array.day_time_towel_strings);

        TextView titleTextview = findViewById(R.id.tv_time_string);
        // The time_set string is formatted with the trigger's name as its argument.
        titleTextview.setText(String.format(getResources().getString(R.string.time_set), triggerStrings[mEditTriggerIndex]));

        mStartHourPickerWheelView = findViewById(R.id.tp_hour);
        mStartMinutesPickerWheelView = findViewById(R.id.tp_minutes);
        mEndHourPickerWheelView = findViewById(R.id.tp_hour_end);
        mEndMinutesPickerWheelView = findViewById(R.id.tp_minutes_end);

        mStartHourPickerWheelView.setOnSelectListener(this);
        mStartMinutesPickerWheelView.setOnSelectListener(this);
        mEndHourPickerWheelView.setOnSelectListener(this);
        mEndMinutesPickerWheelView.setOnSelectListener(this);

        updateViews();
    }

    private void updateViews() {
        String[] hourStirngs = getResources().getStringArray(R.array.hour_strings);
        String[] minuteString = getResources().getStringArray(R.array.minute_strings);
        getResources().getStringArray(R.array.temp_strings);

        mMinHour = MIN_HOUR;
        mMaxHour = MAX_HOUR;

        int i;
        int minHourIndex = 0;
        int maxHourIndex = 23;
        // A single pass records where the hour bounds sit and where the current start and end
        // hours sit. Entries are compared as parsed integers, so if the array held "00" to "23", a
        // start hour of 7 would match "07" at position 7. A value with no match leaves its index
        // at its previous value, 0 at first.
        for (i = 0; i < hourStirngs.length; i++){
            int targetHour =  Integer.valueOf(hourStirngs[i]);
            if(targetHour == mMinHour){
                minHourIndex = i;
            } else if(targetHour == mMaxHour){
                maxHourIndex = i;
            }
            if(targetHour == mCurrentEndHour){
                mCurrentEndHourIndex = i;
            }
            if(targetHour == mCurrentStartHour){
                mCurrentStartHourIndex = i;
            }
        }
        // Copies the inclusive slice between the bounds. If a bound is not found, 0 or 23 is used.
        // Positions found above count from the array start, so they match wheel positions only
        // when the slice starts at 0.
        for (i = minHourIndex ; i <= maxHourIndex; i++){
            mHourString.add(hourStirngs[i]);
        }

        mMinMinute = MIN_MINUTE;
        mMaxMinute = MAX_MINUTE;
        int m;
        int minMinuteIndex = 0;
        int maxMinuteIndex = 11;

        // The same matching is used for minutes, with a default upper index of 11.
        for (m = 0; m < minuteString.length; m++){
            int targetMinute = Integer.valueOf(minuteString[m]);
            if(targetMinute == mMinMinute){
                minMinuteIndex = m;
            } else if(targetMinute == mMaxMinute){
                maxMinuteIndex = m;
            }

            if(targetMinute == mCurrentEndMinute){
                mCurrentEndMinuteIndex = m;
            }
            if(targetMinute == mCurrentStartMinute){
                mCurrentStartMinuteIndex = m;
            }
        }

        // The lists are only appended to and never cleared, so this building step depends on
        // updateViews running once, from initViews.
        for (m = minMinuteIndex; m <= maxMinuteIndex; m++){
            mMinutesString.add(minuteString[m]);
        }

        // Both hour wheels share one list object, and both minute wheels share the other.
        mStartHourPickerWheelView.setData(mHourString);
        mStartHourPickerWheelView.setDefault(mCurrentStartHourIndex);

        mEndHourPickerWheelView.setData(mHourString);
        mEndHourPickerWheelView.setDefault(mCurrentEndHourIndex);


        mStartMinutesPickerWheelView.setData(mMinutesString);
        mStartMinutesPickerWheelView.setDefault(mCurrentStartMinuteIndex);

        mEndMinutesPickerWheelView.setData(mMinutesString);
        mEndMinutesPickerWheelView.setDefault(mCurrentEndMinuteIndex);
    }

    @Override
    protected boolean handlerBackPressed() {
        // The result is set before the base class handles back, so it is in place when the
        // activity finishes.
        makeResult();
        return super.handlerBackPressed();
    }

    @Override
    public void selecting(int id, String text) {

    }

    @Override
    public void endSelect(int id, int index, String text) {
        // Only the text is used. It is parsed back to an int, and the wheel id selects which
        // Current field changes.
        switch (id){
            case R.id.tp_hour:
                mCurrentStartHour = Integer.valueOf(text);
                break;
            case R.id.tp_minutes:
                mCurrentStartMinute = Integer.valueOf(text);
                break;
            case R.id.tp_hour_end:
                mCurrentEndHour = Integer.valueOf(text);
                break;
            case R.id.tp_minutes_end:
                mCurrentEndMinute = Integer.valueOf(text);
                break;
        }
    }

    private void makeResult(){
        // Only when all four values equal their originals is RESULT_CANCELED set, and no data is
        // returned. Otherwise all four are sent back. For example, moving the start from 7:00 to
        // 7:05 returns hour 7 and minutes 5 together with the unchanged end time.
        if(mOriginStartMinute == mCurrentStartMinute && mOriginStartHour == mCurrentStartHour &&
                mOriginEndMinute == mCurrentEndMinute && mOriginEndHour ==mCurrentEndHour){
            //未改变, 直接back
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();

            intent.putExtra("trigger_time_hour", mCurrentStartHour);
            intent.putExtra("trigger_time_minutes", mCurrentStartMinute);
            intent.putExtra("trigger_time_hour_end", mCurrentEndHour);
            intent.putExtra("trigger_time_minutes_end", mCurrentEndMinute);

            setResult(RESULT_OK, intent);
        }
    }
}
