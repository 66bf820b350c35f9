/*
 * Shows and edits a device's weekly temperature schedule: a rest-mode choice plus two expandable
 * lists of time and temperature triggers, one for work days and one for rest days. The device is
 * looked up from the "device_id" extra. updateViews copies its program type and trigger lists into
 * fields, and the inner adapter reads those fields to build four fixed groups. Tapping the
 * rest-mode group or a trigger row opens a child screen. onActivityResult applies the returned
 * value and sends it to the device, and the device callback then reloads the fields. A device
 * change listener keeps the screen in step with the device and closes it when the device is
 * removed.
 */
package com.zenlavan.chiyun.nest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.ResultListener;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.beans.Trigger;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TemperatureTimeSettingsActivity extends CMActivity implements
    ExpandableListView.OnGroupClickListener,
    ExpandableListView.OnChildClickListener,
    ExpandableListView.OnGroupExpandListener,
    ExpandableListView.OnGroupCollapseListener
{
    /**
     * Request codes that tell onActivityResult whether a result came from the rest-mode picker or
     * from the single-trigger editor.
     */
    private final static int CODE_SET_RESET_MODE_REQUEST = 160;
    private final static int CODE_SET_TRIGGER_REQUEST = 161;

    private BaseDevice mDevice;
    private ExpandableAdapter mExpandableAdapter;

    /**
     * Current week program type. It is also the index into rest_mode_strings when group 0 is
     * drawn, so it must stay within that array.
     */
    private int mResetMode = 0;
    private TextView mRestModeTextView;

    /**
     * Arrow images of groups 2 and 3, captured when those group views are bound so the expand and
     * collapse callbacks can flip them without redrawing the list. Each stays null until its group
     * is first drawn.
     */
    private ImageView mWorkDaysGroupIndicator;
    private ImageView mRestDaysGroupIndicator;

    /**
     * Trigger lists shown under groups 2 and 3. updateViews replaces them wholesale, and after one
     * trigger changes the whole list is sent back to the device.
     */
    private List<Trigger> mWorkDaysTimerTriggerArray = new ArrayList<>();
    private List<Trigger> mRestDaysTimerTriggerArray = new ArrayList<>();

    /**
     * The trigger opened for editing. It is set by a child row click and cleared when its result
     * or cancellation arrives. mChangeWorkingDay records which list the trigger came from, so
     * setTimeTemp sends the right one.
     */
    private Trigger mEditTrigger = null;
    private boolean mChangeWorkingDay = true;

    private Toast mToast;
    private AylaDevice.DeviceChangeListener mDeviceChangeListener = new AylaDevice.DeviceChangeListener() {
        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            // Field and property changes reload the screen, but not while an edit is pending. This
            // keeps the lists holding the edited trigger as the ones written back when the edit
            // returns.
            if (change.getType() == Change.ChangeType.Field || change.getType() == Change.ChangeType.Property) {
                if (mEditTrigger == null) {
                  updateViews();
                }
            } else if (((ListChange)change).getRemovedIdentifiers().contains(mDevice.getDevice().getDsn())) {
                finish();
            }
        }
        @Override
        public void deviceError(AylaDevice device, AylaError error) {

        }
        @Override
        public void deviceLanStateChanged(AylaDevice device, boolean b, AylaError error) {

        }

    };
    @Override
    protected void onMyCreate(@Nullable Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_time_settings);

        // Order matters here. initData sets mDevice, initViews creates the adapter, and
        // updateViews needs both before it can fill the fields and notify the adapter.
        initData();
        initViews();
        updateViews();
    }
    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.temp_time_settings);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // Balances the addListener call in initData so the destroyed screen no longer receives
        // device changes.
        mDevice.getDevice().removeListener(mDeviceChangeListener);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceDsn = intent.getStringExtra("device_id");
            mDevice = BaseDevice.getDeviceByDsn(deviceDsn);
            mDevice.getDevice().addListener(mDeviceChangeListener);
        } else {
            finish();
        }
    }

    private void initViews() {
        if (mDevice != null) {
            ExpandableListView expandableListView = findViewById(R.id.el_temp_time_settings);
            expandableListView.setGroupIndicator(null);
            mExpandableAdapter = new ExpandableAdapter(this);
            expandableListView.setAdapter(mExpandableAdapter);
            expandableListView.setOnGroupClickListener(this);
            expandableListView.setOnChildClickListener(this);
            expandableListView.setOnGroupExpandListener(this);
            expandableListView.setOnGroupCollapseListener(this);
        }
    }

    private void updateViews() {
        if (mDevice != null) {
            // Copies the device's current state into the fields the adapter reads, then redraws.
            // Nothing happens while the device is unknown.
            mResetMode = mDevice.getWeekProgramType();
            mWorkDaysTimerTriggerArray = mDevice.getWeekdayTempTriggers();
            mRestDaysTimerTriggerArray = mDevice.getWeekendTempTriggers();
            mExpandableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves all state unchanged, except that it ends any trigger
        // edit, so device change events refresh the views again.
        if (resultCode == RESULT_CANCELED) {
            mEditTrigger = null;
            return;
        }

        switch (requestCode) {
            case CODE_SET_RESET_MODE_REQUEST:
                // Only a mode that differs from the current one is shown at once and sent to the
                // device. The array lookup uses the new mode as an index.
                if (data!= null && data.hasExtra("rest_mode")) {
                    int newMode = data.getIntExtra("rest_mode", mResetMode);
                    if (newMode != mResetMode) {
                        String[] restModeArray = getResources().getStringArray(R.array.rest_mode_strings);
                        mRestModeTextView.setText(restModeArray[newMode]);
                        setRestMode(newMode);
                    }
                }
                break;

            case CODE_SET_TRIGGER_REQUEST:
                if (data != null) {
                    // Each missing extra falls back to zero.
                    int hour = data.hasExtra("trigger_time_hour") ? data.getIntExtra("trigger_time_hour", 0): 0;
                    int minute = data.hasExtra("trigger_time_minutes") ? data.getIntExtra("trigger_time_minutes", -1): 0;
                    float temp = data.hasExtra("trigger_temp") ? data.getFloatExtra("trigger_temp", 5.0f): 0.0f;
                    CMLog.e("setWeekdayTempTriggers", "hour:" + hour);
                    CMLog.e("setWeekdayTempTriggers", "minute:" + minute);
                    CMLog.e("setWeekdayTempTriggers", "temp:" + temp);
                    CMLog.e("setWeekdayTempTriggers", "111 : " + mDevice.getTriggerValue(mWorkDaysTimerTriggerArray));
                    // Trigger time is kept as minutes after midnight: 7 h 30 min gives 7 * 60 + 30
                    // = 450. The edit is made in place on the trigger inside its list, so that
                    // list already carries the change when setTimeTemp sends it.
                    mEditTrigger.setTime(hour * 60 + minute);
                    mEditTrigger.setTemperature(temp);
                    CMLog.e("setWeekdayTempTriggers", "222 : " + mDevice.getTriggerValue(mWorkDaysTimerTriggerArray));

                    // Redraws the edited row right away, before the device answers.
                    mExpandableAdapter.notifyDataSetChanged();
                    setTimeTemp();
                    // Clearing the edit lets device change events refresh the views again.
                    mEditTrigger = null;
                }
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Group 0 is the rest-mode row and opens the mode picker with the current mode. Returning
        // false leaves expanding and collapsing to the list, which is what opens groups 2 and 3.
        if (groupPosition == 0) {
            Intent intent = new Intent(TemperatureTimeSettingsActivity.this, RestModeActivity.class);
            intent.putExtra("rest_mode", mResetMode);
            this.startActivityForResultRILO(intent, CODE_SET_RESET_MODE_REQUEST);
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        List<Trigger> triggerArray = null;
        // Only groups 2 and 3 have trigger rows. Clicks anywhere else are consumed and do nothing.
        if (groupPosition == 2) {
            mChangeWorkingDay = true;
            triggerArray = mWorkDaysTimerTriggerArray;
        } else if (groupPosition == 3) {
            mChangeWorkingDay = false;
            triggerArray = mRestDaysTimerTriggerArray;
        } else {
            return true;
        }

        // The trigger is remembered so the returned time and temperature can be written into it.
        mEditTrigger = triggerArray.get(childPosition);
        Trigger lastTrigger = null;
        if (childPosition - 1 > 0) {
            lastTrigger = triggerArray.get(childPosition - 1);
        }
        Trigger nextTrigger = null;
        if (childPosition + 1 < triggerArray.size()) {
            nextTrigger = triggerArray.get(childPosition +1);
        }
        Intent intent = new Intent(TemperatureTimeSettingsActivity.this, DayTimeTempSettingActivity.class);
        // The editor receives the trigger's hour, minute and temperature, plus the device's
        // allowed temperature range, step and unit.
        intent.putExtra("support_switch", mDevice.supportTimerSwitch());
        intent.putExtra("trigger_index", childPosition);
        intent.putExtra("trigger_time_hour", getTriggerHour(mEditTrigger));
        intent.putExtra("trigger_time_minutes", getTriggerMinute(mEditTrigger));
        intent.putExtra("trigger_temp", mEditTrigger.getTemperature());
        intent.putExtra("trigger_temp_min", mDevice.getMinSetTemp());
        intent.putExtra("trigger_temp_max", mDevice.getMaxSetTemp());
        intent.putExtra("trigger_temp_step", mDevice.getTempStep());
        intent.putExtra("trigger_temp_unit", mDevice.getTempUnit());
        startActivityForResult(intent, CODE_SET_TRIGGER_REQUEST);

        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Keeps the arrow of the work-day or rest-day group in step with its state. The null
        // checks cover a group whose view has not been bound yet.
        if (groupPosition == 2) {
            if (mWorkDaysGroupIndicator != null) {
                mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
            }
        } else if (groupPosition == 3) {
            if (mRestDaysGroupIndicator != null) {
                mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
            }
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (groupPosition == 2) {
            if (mWorkDaysGroupIndicator != null) {
                mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
            }
        } else if (groupPosition == 3) {
            if (mRestDaysGroupIndicator != null) {
                mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
            }
        }
    }

    /**
     * One Toast is reused, so repeated messages replace the text rather than queue up.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void setRestMode(int mode) {
        // Whatever the outcome, the callback reloads from the device. After a failure the shown
        // mode therefore returns to the device's value, and a message appears.
        mDevice.setWeekProgramType(mode, new ResultListener() {
            @Override
            public void onResult(boolean success) {
                updateViews();
                if (!success) {
                    showToast(getString(R.string.set_time_temp_failed));
                }
            }
        });
    }

    private void setTimeTemp() {
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(boolean success) {
                updateViews();
                if (!success) {
                    showToast(getString(R.string.set_time_temp_failed));
                }
            }
        };

        // Sends the whole list the edited trigger came from, chosen by the mChangeWorkingDay flag
        // that onChildClick set.
        if (mChangeWorkingDay) {
            mDevice.setWeekdayTempTriggers(mWorkDaysTimerTriggerArray, listener);
        } else {
            mDevice.setWeekendTempTriggers(mRestDaysTimerTriggerArray, listener);
        }
    }

    private int getTriggerHour(Trigger trigger) {
        int hour = 0;
        // Splits minutes after midnight into whole hours: 450 gives 7. A null trigger or a time of
        // 0 gives 0.
        if (trigger != null && trigger.getTime() != 0) {
            hour = trigger.getTime() / 60;
        }

        return hour;
    }

    private int getTriggerMinute(Trigger trigger) {
        int minute = 0;
        // Remainder after whole hours: 450 gives 30. A null trigger gives 0.
        if (trigger != null && trigger.getTime() != 0) {
            minute = trigger.getTime() % 60;
        }

        return minute;
    }

    /**
     * Builds four fixed groups from the activity's fields: 0 is the rest-mode row, 1 a description
     * row, 2 the work-day triggers and 3 the rest-day triggers. Only groups 2 and 3 have children,
     * one per trigger.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private final LayoutInflater mInflater;

        public ExpandableAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getGroupCount() {
            return 4;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            if (groupPosition == 2) {
                count = mWorkDaysTimerTriggerArray.size();
            } else if (groupPosition == 3) {
                count = mRestDaysTimerTriggerArray.size();
            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // No backing objects are returned. Views are built from the activity fields by
            // position instead.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled views are reused, so every branch below sets the visibility of all three
            // sections.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.item_temp_time_group, parent, false);
            }

            LinearLayout linearLayoutResetMode = v.findViewById(R.id.ll_reset_mode);
            TextView textViewDescription = v.findViewById(R.id.tv_time_temp_des);
            TextView textViewValue = v.findViewById(R.id.tv_time_temp_value);
            LinearLayout linearLayoutTimeTemp = v.findViewById(R.id.ll_time_temp);

            if (groupPosition == 0) {
                linearLayoutResetMode.setVisibility(View.VISIBLE);
                textViewDescription.setVisibility(View.GONE);
                linearLayoutTimeTemp.setVisibility(View.GONE);

                String[] modes = getResources().getStringArray(R.array.rest_mode_strings);
                // Re-fetched on each bind so onActivityResult writes to the text view currently on
                // screen.
                mRestModeTextView = v.findViewById(R.id.tv_reset_mode_value);
                mRestModeTextView.setText(modes[mResetMode]);
            } else if (groupPosition == 1) {
                linearLayoutResetMode.setVisibility(View.GONE);
                textViewDescription.setVisibility(View.VISIBLE);
                linearLayoutTimeTemp.setVisibility(View.GONE);
            } else {
                linearLayoutResetMode.setVisibility(View.GONE);
                textViewDescription.setVisibility(View.GONE);
                linearLayoutTimeTemp.setVisibility(View.VISIBLE);

                if (groupPosition == 2) {
                    textViewValue.setText(R.string.work_days);
                    // Captured here so onGroupExpand and onGroupCollapse can change this arrow
                    // later.
                    mWorkDaysGroupIndicator = v.findViewById(R.id.iv_group_indicator);
                    if (isExpanded) {
                        mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
                    } else {
                        mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
                    }
                }
                else if (groupPosition == 3) {
                    textViewValue.setText(R.string.rest_days);
                    mRestDaysGroupIndicator = v.findViewById(R.id.iv_group_indicator);
                    if (isExpanded) {
                        mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
                    } else {
                        mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
                    }
                }
            }


            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LogUtil.e("getChildView groupPosition:" + groupPosition + " childPosition:" + childPosition + " mRestDaysTimerTriggerArray size:" + mRestDaysTimerTriggerArray.size() +" mWorkDaysTimerTriggerArray size:"
            + mWorkDaysTimerTriggerArray.size());
            View v = convertView;
            if (convertView == null) {
                v = mInflater.inflate(R.layout.item_temp_time_child, parent, false);
            }
            String[] dayTimeArray = getResources().getStringArray(R.array.day_time_temp_strings);
            TextView textViewDescription= v.findViewById(R.id.tv_day_time_des);
            TextView textViewTime = v.findViewById(R.id.tv_day_time);
            TextView textViewTemp = v.findViewById(R.id.tv_day_temp);

            Trigger trigger = null;
            // Bounds checks guard against a row index that no longer fits a list replaced by
            // updateViews. Such a row is returned without its text being set.
            if (groupPosition == 2 && childPosition < mWorkDaysTimerTriggerArray.size()) {
                trigger = mWorkDaysTimerTriggerArray.get(childPosition);
            } else if (groupPosition == 3 && childPosition < mRestDaysTimerTriggerArray.size()) {
                trigger = mRestDaysTimerTriggerArray.get(childPosition);
            } else {
                LogUtil.e("getChildView groupPosition:" + groupPosition + " childPosition:" + childPosition + " mRestDaysTimerTriggerArray size:" + mRestDaysTimerTriggerArray.size() +" mWorkDaysTimerTriggerArray size:"
                        + mWorkDaysTimerTriggerArray.size());
                return v;
            }

            // Same split as getTriggerHour and getTriggerMinute, but without the null check,
            // because trigger is known to be set here.
            int hour = trigger.getTime() / 60;
            int minute = trigger.getTime() % 60;
            // The last row takes the last label from day_time_temp_strings, and earlier rows take
            // the label at their own index. An index past the array leaves the label as it was.
            if (isLastChild) {
                textViewDescription.setText(dayTimeArray[dayTimeArray.length -1]);
            } else {
                if (childPosition < dayTimeArray.length) {
                    textViewDescription.setText(dayTimeArray[childPosition]) ;
                } else {
                    LogUtil.e("getChildView groupPosition:" + groupPosition + " childPosition:" + childPosition + " ERROR!");
                }
            }
            textViewTime.setText(String.format(TemperatureTimeSettingsActivity.this.getResources().getString(R.string.time_format), hour, minute));
            float temp = trigger.getTemperature();
            // A temperature below the device's minimum setpoint is shown as OFF. Otherwise it
            // shows one decimal place plus the unit: 21.5 with unit "°C" gives "21.5 °C".
            // Locale.US keeps a dot as the decimal separator.
            if (temp < mDevice.getMinSetTemp()) {
                textViewTemp.setText("OFF");
            } else {
                textViewTemp.setText(String.format(Locale.US, "%.1f %s", trigger.getTemperature(), mDevice.getTempUnit()));
            }

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows must be selectable for onChildClick to receive taps on trigger rows.
            return true;
        }


    }
}
