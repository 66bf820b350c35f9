/*
 * Shows and edits a device's towel heating schedule in a four-group expandable list: group 0 picks
 * the rest mode, group 1 is a plain title, and groups 2 and 3 hold the weekday and weekend time
 * triggers. updateViews pulls the mode and both trigger lists from the BaseDevice named by the
 * "device_id" extra, and the inner adapter draws rows straight from those activity fields. Tapping
 * group 0 or a trigger row starts another activity for a result. onActivityResult writes the
 * chosen mode or the edited start and end minutes back, then pushes them to the device, whose
 * callback refreshes the lists again. A device listener, added in onMyCreate and removed in
 * onMyDestroy, refreshes the views unless a trigger edit is pending and closes the screen when the
 * device is removed.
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
import com.zenlavan.chiyun.beans.TowelTrigger;
import com.zenlavan.chiyun.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TowelTimeSettingsActivity extends CMActivity implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener {
    /**
     * Request codes let onActivityResult tell a rest mode result from a trigger edit result.
     */
    private static final int CODE_SET_RESET_MODE_REQUEST = 160;
    private static final int CODE_SET_TRIGGER_REQUEST = 161;
    private ImageView mRestDaysGroupIndicator;
    private ImageView mWorkDaysGroupIndicator;
    private ExpandableAdapter mExpandableAdapter;
    private TextView mRestModeTextView;
    private Toast mToast;
    /**
     * Used as an index into R.array.rest_mode_strings when the group 0 row is drawn, so it must
     * stay within that array's bounds.
     */
    private int mResetMode = 0;
    /**
     * Both lists are replaced, not updated in place, by each updateViews call. The adapter reads
     * these fields directly, so they must be reassigned before notifyDataSetChanged runs.
     */
    private List<TowelTrigger> mWorkDaysTimerTriggerArray = new ArrayList<>();
    private List<TowelTrigger> mRestDaysTimerTriggerArray = new ArrayList<>();
    /**
     * The list element being edited in TowelSettingActivity. While it is non-null, device field
     * and property changes skip updateViews. That keeps this reference inside the list that
     * setTimeTowel later sends, instead of a list that has already been replaced.
     */
    private TowelTrigger mEditTrigger = null;
    /**
     * Set by onChildClick; it tells setTimeTowel whether to send the weekday list or the weekend
     * list.
     */
    private boolean mChangeWorkingDay = true;
    private BaseDevice mDevice;
    private AylaDevice.DeviceChangeListener mDeviceChangeListener = new AylaDevice.DeviceChangeListener() {
        @Override
        public void deviceChanged(AylaDevice aylaDevice, Change change) {
            // Field and property changes only refresh the lists. Any other change type falls to
            // the else branch and is cast to ListChange.
            if (change.getType() == Change.ChangeType.Field || change.getType() == Change.ChangeType.Property) {
                if(mEditTrigger == null)
                    updateViews();
            } else {
                ListChange deviceChange = (ListChange) change;
                if (deviceChange.getRemovedIdentifiers().contains(mDevice.getDevice().getDsn())) {
                    //设备已经被删除。
                    TowelTimeSettingsActivity.this.finish();
                }
            }
        }

        @Override
        public void deviceError(AylaDevice aylaDevice, AylaError aylaError) {
        }

        @Override
        public void deviceLanStateChanged(AylaDevice aylaDevice, boolean b, AylaError aylaError) {

        }
    };

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_time_settings);
        if (getIntent() != null) {
            // The device is looked up by the DSN in the "device_id" extra. Every later use of
            // mDevice assumes this lookup found a device.
            mDevice = BaseDevice.getDeviceByDsn(getIntent().getStringExtra("device_id"));
        }
        // initViews must come first, because updateViews calls notifyDataSetChanged on the adapter
        // created there.
        initViews();
        updateViews();
        mDevice.getDevice().addListener(mDeviceChangeListener);
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.towel_time_settings);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // Removing the listener stops device changes from reaching this activity after it is
        // destroyed.
        mDevice.getDevice().removeListener(mDeviceChangeListener);
    }

    private void initViews() {
        ExpandableListView expandableListView = findViewById(R.id.el_temp_time_settings);
        // The default arrow is hidden because groups 2 and 3 draw their own arrows, using the
        // iv_group_indicator image in the group layout.
        expandableListView.setGroupIndicator(null);
        mExpandableAdapter = new ExpandableAdapter(this);
        expandableListView.setAdapter(mExpandableAdapter);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupExpandListener(this);
        expandableListView.setOnGroupCollapseListener(this);
    }

    private void updateViews() {
        mResetMode = mDevice.getWeekProgramType();
        mWorkDaysTimerTriggerArray = mDevice.getWeekdayTowelTriggers();
        mRestDaysTimerTriggerArray = mDevice.getWeekendTowelTriggers();
        mExpandableAdapter.notifyDataSetChanged();
    }

    /**
     * The cancel check comes first; a cancelled trigger edit clears mEditTrigger, so device
     * refreshes are no longer held back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //放弃了还是返回了。
        if (resultCode == RESULT_CANCELED) {
            mEditTrigger = null;
            return;
        }
        switch (requestCode) {
            case CODE_SET_RESET_MODE_REQUEST:
                // A missing or unchanged mode does nothing. Only a different mode updates the
                // label and is sent to the device.
                if (data != null && data.hasExtra("rest_mode")) {

                    int resetMode = data.getIntExtra("rest_mode", mResetMode);
                    if (resetMode != mResetMode) {

                        String[] day_time_arrays = getResources().getStringArray(R.array.rest_mode_strings);
                        // mRestModeTextView is the label captured in getGroupView when the group 0
                        // row was drawn.
                        mRestModeTextView.setText(day_time_arrays[resetMode]);
                        setRestMode(resetMode);
                    }
                }
                break;
            case CODE_SET_TRIGGER_REQUEST:
                if (data != null) {
                    // Any time extra that is absent stays 0, which means midnight.
                    int triggerHour = 0, triggerMinute = 0, toTriggerHour = 0, toTriggerMinute = 0;

                    if (data.hasExtra("trigger_time_hour")) {
                        triggerHour = data.getIntExtra("trigger_time_hour", 0);
                    }

                    if (data.hasExtra("trigger_time_minutes")) {
                        triggerMinute = data.getIntExtra("trigger_time_minutes", 0);
                    }

                    if (data.hasExtra("trigger_time_hour_end")) {
                        toTriggerHour = data.getIntExtra("trigger_time_hour_end", 0);
                    }

                    if (data.hasExtra("trigger_time_minutes_end")) {
                        toTriggerMinute = data.getIntExtra("trigger_time_minutes_end", 0);
                    }

                    // Times are stored as minutes since midnight, so 7:30 to 22:15 becomes start
                    // 450 and end 1335. mEditTrigger came from triggerList.get, so changing it
                    // here also changes the list that setTimeTowel sends.
                    mEditTrigger.setStart(triggerHour * 60 + triggerMinute);
                    mEditTrigger.setEnd(toTriggerHour * 60 + toTriggerMinute);
                    mExpandableAdapter.notifyDataSetChanged();
                    setTimeTowel();
                    // Clearing this after the send lets later device changes refresh the lists
                    // again.
                    mEditTrigger = null;
                }
                break;
        }

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Only group 0 opens the mode picker. Returning false leaves the default expand and
        // collapse handling in place, which is what opens groups 2 and 3.
        if (groupPosition == 0) {
            Intent intent = new Intent(this, RestModeActivity.class);
            intent.putExtra("rest_mode", mResetMode);
            startActivityForResult(intent, CODE_SET_RESET_MODE_REQUEST);
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        List<TowelTrigger> triggerList;
        // Only the weekday (2) and weekend (3) groups have children. For any other group the click
        // is consumed with no further action.
        if (groupPosition == 2) {
            // --- 工作日
            mChangeWorkingDay = true;
            triggerList = mWorkDaysTimerTriggerArray;
        } else if (groupPosition == 3) {
            // --- 休息日
            mChangeWorkingDay = false;
            triggerList = mRestDaysTimerTriggerArray;
        } else {
            return true;
        }
        mEditTrigger = triggerList.get(childPosition);
        TowelTrigger previousTrigger = childPosition - 1 > 0 ? triggerList.get(childPosition - 1) : null;
        TowelTrigger nextTrigger = childPosition + 1 < triggerList.size() ? triggerList.get(childPosition + 1) : null;
        Intent intent = new Intent(this, TowelSettingActivity.class);
        // The trigger's current start and end are split into hour and minute extras.
        // TowelSettingActivity returns them under the same keys.
        intent.putExtra("trigger_index", childPosition);

        intent.putExtra("trigger_time_hour", getStartHour(mEditTrigger));
        intent.putExtra("trigger_time_minutes", getStartMin(mEditTrigger));
        intent.putExtra("trigger_time_hour_end", getEndHour(mEditTrigger));
        intent.putExtra("trigger_time_minutes_end", getEndMin(mEditTrigger));
        startActivityForResultRILO(intent, CODE_SET_TRIGGER_REQUEST);
        return true;
    }

    @Override
    public void onGroupCollapse(int i) {
        // Only groups 2 and 3 have arrows. The null checks cover a group whose row has not yet
        // been drawn, since the indicator fields are set only in getGroupView.
        if (i == 2) {
            if (mWorkDaysGroupIndicator != null) {
                mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
            }
        } else if (i == 3) {
            if (mRestDaysGroupIndicator != null) {
                mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
            }
        }
    }

    @Override
    public void onGroupExpand(int i) {
        if (i == 2) {
            if (mWorkDaysGroupIndicator != null) {
                mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
            }
        } else if (i == 3) {
            if (mRestDaysGroupIndicator != null) {
                mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
            }
        }
    }

    public class ExpandableAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private final LayoutInflater mInflater;

        public ExpandableAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getGroupCount() {
            // The group count is fixed at four: mode, title, weekdays, rest days.
            return 4;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child counts follow the current trigger lists, so they change after each
            // updateViews.
            if (groupPosition == 2) {
                return mWorkDaysTimerTriggerArray.size();
            } else if (groupPosition == 3) {
                return mRestDaysTimerTriggerArray.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            // No group or child objects are returned. The row views read the activity's fields by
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
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Every group shares one recycled layout. Each branch therefore sets the visibility of
            // all three sections, or a reused view would keep the previous group's layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_temp_time_group, parent, false);
            }


            LinearLayout resetModeLayout = convertView.findViewById(R.id.ll_reset_mode);
            TextView titleTextView = convertView.findViewById(R.id.tv_time_temp_des);
            TextView tempDay = convertView.findViewById(R.id.tv_time_temp_value);
            LinearLayout timeTempLayout = convertView.findViewById(R.id.ll_time_temp);

            if (groupPosition == 0) {
                resetModeLayout.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                timeTempLayout.setVisibility(View.GONE);

                String[] resets = getResources().getStringArray(R.array.rest_mode_strings);
                // The label is saved so that onActivityResult can change its text before the
                // device confirms the new mode.
                mRestModeTextView = convertView.findViewById(R.id.tv_reset_mode_value);
                mRestModeTextView.setText(resets[mResetMode]);
            } else if (groupPosition == 1) {
                resetModeLayout.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.time_towel_settings);
                timeTempLayout.setVisibility(View.GONE);
            } else {
                resetModeLayout.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                timeTempLayout.setVisibility(View.VISIBLE);
                if (groupPosition == 2) {
                    tempDay.setText(R.string.work_days);

                    // The indicator field tracks the view most recently bound for this group, so
                    // the expand and collapse callbacks reach the arrow that is on screen.
                    mWorkDaysGroupIndicator = convertView.findViewById(R.id.iv_group_indicator);
                    // Expanded shows arrow_up and collapsed arrow_down, as onGroupExpand and
                    // onGroupCollapse set them.
                    if (isExpanded) {
                        mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
                    } else {
                        mWorkDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
                    }
                } else if (groupPosition == 3) {
                    tempDay.setText(R.string.rest_days);

                    mRestDaysGroupIndicator = convertView.findViewById(R.id.iv_group_indicator);
                    if (isExpanded) {
                        mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_up);
                    } else {
                        mRestDaysGroupIndicator.setImageResource(R.drawable.arrow_down);
                    }
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            LogUtil.e("getChildView groupPosition:" + groupPosition + " childPosition:" + childPosition + " mRestDaysTimerTriggerArray size:" + mRestDaysTimerTriggerArray.size() + " mWorkDaysTimerTriggerArray size:" + mWorkDaysTimerTriggerArray.size());

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_temp_time_child, parent, false);
            }
            // Row labels are matched to triggers by child position. A trigger beyond the label
            // array only logs an error and keeps whatever label the recycled view held.
            String[] day_time_arrays = getResources().getStringArray(R.array.day_time_towel_strings);
            TextView timeDesTextView = convertView.findViewById(R.id.tv_day_time_des);
            TextView timeTextView = convertView.findViewById(R.id.tv_day_time);
            TextView tempDesTextView = convertView.findViewById(R.id.tv_day_temp_des);
            TextView tempTextView = convertView.findViewById(R.id.tv_day_temp);
            TowelTrigger trigger = null;
            // The bounds checks leave trigger null for out-of-range positions. Such a row is only
            // logged and returned with its old content.
            if (groupPosition == 2) {
                if (childPosition < mWorkDaysTimerTriggerArray.size())
                    trigger = mWorkDaysTimerTriggerArray.get(childPosition);
            } else if (groupPosition == 3) {
                if (childPosition < mRestDaysTimerTriggerArray.size())
                    trigger = mRestDaysTimerTriggerArray.get(childPosition);
            }
            if (trigger != null) {

                // The minute count is split into hour and minute. For example, a start of 450
                // gives 450 / 60 = 7 and 450 % 60 = 30, which is then formatted with time_format.
                int startTime_hour = trigger.getStart() / 60;
                int startTime_min = trigger.getStart() % 60;

                int endTime_hour = trigger.getEnd() / 60;
                int endTime_min = trigger.getEnd() % 60;

                if (childPosition < day_time_arrays.length) {
                    timeDesTextView.setText(day_time_arrays[childPosition]);
                } else {
                    LogUtil.e("getChildView groupPosition:" + groupPosition + " childPosition:" + childPosition + " ERROR!");
                }
                tempDesTextView.setText(R.string.towel_set_to);
                String timeStartStr = String.format(getResources().getString(R.string.time_format), startTime_hour,
                        startTime_min);
                timeTextView.setText(timeStartStr);


                // The end time goes into the second value field, beside the towel_set_to label.
                String timeText = String.format(getResources().getString(R.string.time_format), endTime_hour,
                        endTime_min);
                tempTextView.setText(timeText);
            } else {
                LogUtil.e("getChildView groupPosition:" + groupPosition + " childPosition:" + childPosition + " mRestDaysTimerTriggerArray size:" + mRestDaysTimerTriggerArray.size() + " mWorkDaysTimerTriggerArray size:" + mWorkDaysTimerTriggerArray.size());
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * One Toast is reused. A new message replaces the text of the one already showing instead of
     * queuing another toast.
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

    private void setRestMode(int type) {
        // The callback refreshes from the device whether or not the call succeeded. After a
        // failure the label falls back to the device's actual mode, and a toast reports the error.
        mDevice.setWeekProgramType(type, new ResultListener() {
            @Override
            public void onResult(boolean succeed) {
                updateViews();
                if (!succeed) {
                    showToast(getString(R.string.set_time_temp_failed));
                }
            }
        });
    }

    /**
     * Sends the whole list for whichever side was last edited. On success or failure, the callback
     * reloads both lists from the device.
     */
    private void setTimeTowel() {
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onResult(boolean succeed) {
                updateViews();
                if (!succeed) {
                    showToast(getString(R.string.set_time_temp_failed));
                }

            }
        };
        if (mChangeWorkingDay) {
            mDevice.setWeekdayTowelTriggers(mWorkDaysTimerTriggerArray, resultListener);
        } else {
            mDevice.setWeekendTowelTriggers(mRestDaysTimerTriggerArray, resultListener);
        }
    }

    /**
     * A null trigger or a start of 0 gives 0. Otherwise the result is the whole hours in the
     * minute count, for example 1335 / 60 = 22.
     */
    private int getStartHour(TowelTrigger trigger) {
        if (trigger == null || trigger.getStart() == 0) {
            return 0;
        } else {
            return trigger.getStart() / 60;
        }
    }

    /**
     * Gives the minutes left after whole hours, for example 1335 % 60 = 15. A null trigger or a
     * start of 0 gives 0.
     */
    private int getStartMin(TowelTrigger trigger) {
        if (trigger == null || trigger.getStart() == 0) {
            return 0;
        } else {
            return trigger.getStart() % 60;
        }
    }

    /**
     * Works like getStartHour but reads the end minute count, so an end of 1335 gives 22.
     */
    private int getEndHour(TowelTrigger trigger) {
        if (trigger == null || trigger.getEnd() == 0) {
            return 0;
        } else {
            return trigger.getEnd() / 60;
        }
    }

    /**
     * Works like getStartMin but reads the end minute count, so an end of 450 gives 30.
     */
    private int getEndMin(TowelTrigger trigger) {
        if (trigger == null || trigger.getEnd() == 0) {
            return 0;
        } else {
            return trigger.getEnd() % 60;
        }
    }


}
