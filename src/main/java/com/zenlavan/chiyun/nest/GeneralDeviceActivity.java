/*
 * Shows and controls one device, found through the "device_id" intent extra. The screen covers its
 * current and set temperature, its control mode, fan speed, floor-heating manual/auto mode, status
 * readings and a popup menu of device actions. A device-change listener is registered after the
 * views exist, and it calls refreshView, which re-reads every value from the BaseDevice and
 * repaints. While the user is dragging or stepping the set temperature, the listener only flags
 * needRefreshView instead of repainting. User edits are shown on the views first, then sent to the
 * device with a callback, and are rolled back by repainting from the cached mode fields if the
 * callback reports failure. Set-temperature taps are debounced through a Handler for 500 ms, and
 * modeControlable allows one fan, heating or control mode request in flight at a time.
 */
package com.zenlavan.chiyun.nest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.SimpleDeviceChangeListener;
import com.zenlavan.chiyun.amap.device.ACDevice;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.nest.scheduletask.ScheduleListActivity;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMScreenUtils;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.widget.CircleTickView;
import com.zenlavan.chiyun.widget.SeekArc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drawable.setTint and PopupWindow.setElevation, used below, need API 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GeneralDeviceActivity extends CMActivity implements View.OnClickListener {
    private static final String TAG = "GeneralDeviceActivity";
    /**
     * Resolved once in initData; when it stays null, onMyCreate finishes before any view or
     * listener is set up, which is why onMyDestroy checks it.
     */
    private BaseDevice device;

    /**
     * Created while the activity is constructed on the main thread, so setTempTask runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler();


    private CircleTickView circleTickView;
    private TextView currentTempTv;
    private TextView currentTempUnitTv;
    private SeekArc seekBar;
    private TextView setTempTv;
    private TextView setTempUnitTv;

    private View decreaseBtn;
    private View increaseBtn;
    private TextView leftStatusTv;
    private TextView rightStatusTv;
    private View childLockIv;
    private LinearLayout fanLy;
    private View fanLowBtn;
    private View fanMidBtn;
    private View fanHighBtn;
    private View fanAutoBtn;
    private LinearLayout heatingModeLy;
    private View heatingModeManuBtn;
    private View heatingModeAutoBtn;
    private FloatingActionButton modeFab;
    private TextView modeTv;
    private FloatingActionsMenu leftModeFam;
    private FloatingActionsMenu rightModeFam;
    private List<FloatingActionButton> leftModes;
    private List<FloatingActionButton> rightModes;
    private List<FloatingActionButton> modes;

    /**
     * The range fields come from the device in refreshView; minTemp is lowered by one step there
     * when the device supports an OFF setting.
     */
    private float maxTemp;
    private float minTemp;
    private float tempStep;
    private float setTemp;
    /**
     * Pending set temperature built up by the +/- buttons before the debounced send; refreshView
     * resets it to the device's value.
     */
    private float setTempCache;

    private boolean isOnline;
    private boolean isActive;
    private boolean isLocked;
    /**
     * True from the start of a drag or a +/- tap until setTempSet runs, so incoming device changes
     * don't overwrite the value being edited.
     */
    private boolean isSettingTemp;
    private boolean needRefreshView;
    private boolean controlable;
    /**
     * Cleared while a fan, heating or control mode request is pending; each setter ignores taps
     * until its callback sets it back.
     */
    private boolean modeControlable = true;

    /**
     * Last values read from the device in refreshView; they change only there, and failed requests
     * repaint from them to roll back.
     */
    private int mCtrlMode;
    private int mFanMode;
    private boolean mAutoHeating;
    private static final String TEMP_FORMAT = "%.1f";
    private static final String HUMIDITY_FORMAT = "%.1f%%";

    /**
     * Edit and power settings share this code, so either result only refreshes the title.
     */
    private static final int REQUEST_MANAGE_DEVICE = 0xa1;
    private static final int REQUEST_UNBIND_DEVICE = 0xa3;

    private AylaDevice.DeviceChangeListener listener = new SimpleDeviceChangeListener() {
        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            CMLog.i(TAG, "deviceChanged:" + change.getType().name());
            // Field and property changes repaint; any other change is treated as a list change,
            // and the screen closes when this device's DSN is among the removed identifiers.
            if (change.getType() == Change.ChangeType.Field || change.getType() == Change.ChangeType.Property) {
                // A repaint now would reset the seek arc and text to the device value mid-edit, so
                // only the flag is set.
                if (isSettingTemp) {
                    needRefreshView = true;
                } else {
                    refreshView();
                }
            } else {
                ListChange listChange = (ListChange) change;
                if (listChange.getRemovedIdentifiers().contains(device.getDsn())) {
                    finish();
                }
            }
        }
    };
    private PopupWindow popupWindow;
    private boolean supportTempSetOff;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_general_device);
        if (!initData()) {
            finish();
            return;
        }
        initView();

        device.getDevice().addListener(listener);
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(device.getDeviceNick());
        setAppNavigationAsBack(R.drawable.ic_back_default);

        setMenu(R.menu.device2);
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();

        refreshView();
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        if (device != null) {
            device.getDevice().removeListener(listener);
        }
    }

    /**
     * Returns false when no device matches the DSN passed as "device_id"; device keeps its
     * previous value in that case.
     */
    private boolean initData() {
        String device_id = getIntent().getStringExtra("device_id");
        BaseDevice baseDevice = BaseDevice.getDeviceByDsn(device_id);
        if (null != baseDevice){
            device = baseDevice;
        }
        return device != null;
    }

    private void initView() {
        circleTickView = this.findViewById(R.id.circular_tick);
        // The tick circle is display-only; user input goes through the seek arc and the +/-
        // buttons.
        circleTickView.setIsCanResetZero(false);
        circleTickView.setSeekable(false);
        currentTempTv = this.findViewById(R.id.tv_current_temp);
        currentTempUnitTv = this.findViewById(R.id.tv_current_temp_unit);
        setTempTv = this.findViewById(R.id.tv_set_temp);
        setTempUnitTv = this.findViewById(R.id.tv_set_temp_unit);
        seekBar = this.findViewById(R.id.seekArc);
        // Progress is a step count above minTemp: with minTemp 4.5, tempStep 0.5 and progress 7
        // the text reads 8.0. When OFF is supported, progress 0 is the extra OFF step.
        seekBar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                if (supportTempSetOff && progress == 0) {
                    setTempTv.setText("OFF");
                    return;
                }
                setTempTv.setText(String.format(Locale.US, TEMP_FORMAT, minTemp + progress * tempStep, device.getTempUnit()));
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                isSettingTemp = true;
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // Cancels any pending +/- send so a drag and a tap don't both go out; the dragged
                // value is sent at once.
                handler.removeCallbacks(setTempTask);
                // Progress 0 with OFF support sends the lowered minTemp, which refreshView then
                // shows as OFF.
                setTempSet(minTemp + seekArc.getProgress() * tempStep);
            }


        });
        decreaseBtn = this.findViewById(R.id.btn_temp_decrease);
        decreaseBtn.setOnClickListener(this);
        increaseBtn = this.findViewById(R.id.btn_temp_increase);
        increaseBtn.setOnClickListener(this);
        leftStatusTv = this.findViewById(R.id.tv_status_left);
        rightStatusTv = this.findViewById(R.id.tv_status_right);
        childLockIv = this.findViewById(R.id.iv_child_lock);
        fanLy = this.findViewById(R.id.ly_fan);
        fanLowBtn = this.findViewById(R.id.btn_fan_low);
        fanLowBtn.setOnClickListener(this);
        fanMidBtn = this.findViewById(R.id.btn_fan_mid);
        fanMidBtn.setOnClickListener(this);
        fanHighBtn = this.findViewById(R.id.btn_fan_high);
        fanHighBtn.setOnClickListener(this);
        fanAutoBtn = this.findViewById(R.id.btn_fan_auto);
        fanAutoBtn.setOnClickListener(this);
        heatingModeLy = this.findViewById(R.id.ly_heating_mode);
        heatingModeManuBtn = this.findViewById(R.id.btn_heating_mode_manu);
        heatingModeManuBtn.setOnClickListener(this);
        heatingModeAutoBtn = this.findViewById(R.id.btn_heating_mode_auto);
        heatingModeAutoBtn.setOnClickListener(this);
        modeFab = this.findViewById(R.id.fab_mode);
        modeFab.setOnClickListener(this);
        modeTv = this.findViewById(R.id.tv_current_mode);
        leftModeFam = this.findViewById(R.id.fab_left);
        // Both menus' own expand buttons are hidden; modeFab toggles the two menus together
        // instead.
        leftModeFam.findViewById(R.id.fab_expand_menu_button).setVisibility(View.INVISIBLE);
        rightModeFam = this.findViewById(R.id.fab_right);
        rightModeFam.findViewById(R.id.fab_expand_menu_button).setVisibility(View.INVISIBLE);
    }

    /**
     * Re-reads everything from the device and repaints. The enabled states and title are updated
     * even when offline; the readings and mode sections are updated only when online.
     */
    private void refreshView() {
        CMLog.e(TAG, "refreshView");
        mCtrlMode = device.getControlMode();
        mFanMode = device.getFanSpeed();
        mAutoHeating = device.isAutoMode();

        isOnline = device.isOnline();
        isActive = device.getPowerState();
        isLocked = device.isLocked();
        // Controls work only when the device is both online and powered on.
        controlable = isOnline && isActive;

        minTemp = device.getMinSetTemp();
        maxTemp = device.getMaxSetTemp();
        tempStep = device.getTempStep();
        supportTempSetOff = device.supportTimerSwitch();

        CMLog.e(TAG, "minTemp:" + minTemp);
        CMLog.e(TAG, "tempStep:" + tempStep);

        CMLog.e(TAG, "supportTempSetOff:" + supportTempSetOff);
        if (supportTempSetOff) { // 支持定时开关
            // One extra step below the real minimum stands for OFF. For example, minimum 5.0 and
            // step 0.5 give minTemp 4.5, and a set value of 4.5 shows as OFF.
            minTemp -= tempStep;
        }
        CMLog.e(TAG, "minTemp2:" + minTemp);

        setTemp = device.getTemperatureSet();
        // Clamping keeps the seek progress within 0..max. For example, a device value of 3.0 with
        // minTemp 4.5 becomes 4.5, which is progress 0.
        if (setTemp < minTemp) {
            setTemp = minTemp;
        } else if (setTemp > maxTemp) {
            setTemp = maxTemp;
        }
        // Discards any +/- steps not yet sent and restarts from the device's value.
        setTempCache = setTemp;

        // The set temperature can't be changed in fan mode.
        seekBar.setEnabled(controlable && mCtrlMode != BaseDevice.MODE_FAN);
        decreaseBtn.setEnabled(controlable && mCtrlMode != BaseDevice.MODE_FAN);
        increaseBtn.setEnabled(controlable && mCtrlMode != BaseDevice.MODE_FAN);

        fanLy.setEnabled(controlable);
        heatingModeLy.setEnabled(controlable);

        modeFab.setEnabled(controlable);
        leftModeFam.setEnabled(controlable);
        rightModeFam.setEnabled(controlable);

        updateTitle();
        if (isOnline) {
            updateCtrlMode(mCtrlMode);

            updateFanMode(mCtrlMode, mFanMode);
            updateHeatingMode(mCtrlMode, mAutoHeating);

            // The tick view takes longs, so temperatures are scaled by 10 to keep one decimal:
            // 22.5 becomes 225.
            circleTickView.setStartTime((long) (minTemp * 10));
            circleTickView.setMaxTime((long) (maxTemp * 10));
            circleTickView.setCurrentTime((long) (setTemp * 10));
            // A fault message replaces the current temperature, and the unit stays hidden because
            // the message is not a number.
            String warmMsg = device.getFaultMsg();
            currentTempUnitTv.setVisibility(View.GONE);
            if (warmMsg == null) {
                currentTempUnitTv.setVisibility(View.VISIBLE);
                warmMsg = String.format(Locale.US, TEMP_FORMAT,
                        device.getTemperature());
            }

            currentTempTv.setText(warmMsg);
            currentTempUnitTv.setText(device.getTempUnit());
            if(supportTempSetOff && setTemp<=minTemp){
                setTempTv.setText("OFF");
                setTempUnitTv.setVisibility(View.GONE);
            }else {
                setTempTv.setText(String.format(Locale.US, TEMP_FORMAT, setTemp));
                setTempUnitTv.setVisibility(View.VISIBLE);
                setTempUnitTv.setText(device.getTempUnit());
            }

            // Max is the number of steps in the range. For example, (30 - 4.5) / 0.5 gives 51, and
            // set 20.0 gives progress 31. The int cast drops any partial step.
            seekBar.setMax((int) ((maxTemp - minTemp) / tempStep));
            seekBar.setProgress((int) ((setTemp - minTemp) / tempStep));

            // Humidity takes priority; the tuyere temperature is shown only when supported and
            // non-null; otherwise the left status is hidden.
            if (device.supportHumidity()) {
                leftStatusTv.setVisibility(View.VISIBLE);
                leftStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_humidity_default, 0, 0, 0);
                leftStatusTv.setText(String.format(Locale.US, HUMIDITY_FORMAT, device.getHumidity()));
            } else if (device.supportTuyereTemp() && device.getTuyereTemp() != null) {
                leftStatusTv.setVisibility(View.VISIBLE);
                leftStatusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tuyere_temp, 0, 0, 0);
                leftStatusTv.setText(String.format(Locale.US, TEMP_FORMAT, device.getTuyereTemp(), device.getTempUnit()));
            } else {
                leftStatusTv.setVisibility(View.GONE);
            }
            rightStatusTv.setText(device.getRelayDescription());
            // The lock icon appears only when the device supports a child lock and it is on.
            childLockIv.setVisibility((device.supportChildLock() && device.getChildLock()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Appends status to the nickname. Offline shows the offline string. When online, a powered-on
     * locked device shows the lock string, a powered-on unlocked device shows active, and a
     * powered-off device shows not active whatever its lock state.
     */
    private void updateTitle() {
        String offline_str = getString(R.string.device_offline);
        String active_str = "";
        if (isOnline) {
            String lock_str = getString(R.string.device_lock);
            String unlock_str = isActive ? getString(R.string.device_active) : getString(R.string.device_not_active);
            active_str = isActive && isLocked ? lock_str : unlock_str;
        }
        setTitle(device.getDeviceNick() + (isOnline ? active_str : offline_str));
    }

    /**
     * Applies the same visibility rules to the toolbar menu items that initMenuView applies to the
     * popup. An offline or locked device keeps only unbind, plus edit when online, and the about
     * item depends only on supportOemInfoUrl.
     */
    private void updateMenu() {
        if (!isOnline) {
            setMenuItemVisible(R.id.action_unbind, true);
            setMenuItemVisible(R.id.action_edit, false);
            setMenuItemVisible(R.id.action_time_temp_settings, false);
            setMenuItemVisible(R.id.action_time_towel_settings, false);
            setMenuItemVisible(R.id.action_power_setting, false);
            setMenuItemVisible(R.id.action_child_lock, false);
            setMenuItemVisible(R.id.action_schedule_task, false);
        } else if (isLocked) {
            setMenuItemVisible(R.id.action_unbind, true);
            setMenuItemVisible(R.id.action_edit, true);
            setMenuItemVisible(R.id.action_time_temp_settings, false);
            setMenuItemVisible(R.id.action_time_towel_settings, false);
            setMenuItemVisible(R.id.action_power_setting, false);
            setMenuItemVisible(R.id.action_child_lock, false);
            setMenuItemVisible(R.id.action_schedule_task, false);
        } else {
            setMenuItemVisible(R.id.action_unbind, true);
            setMenuItemVisible(R.id.action_edit, true);
            setMenuItemVisible(R.id.action_time_temp_settings, device.supportWeekProgram());
            setMenuItemVisible(R.id.action_time_towel_settings, device.supportTowelProgram());
            setMenuItemVisible(R.id.action_power_setting, device.supportPowerSetting());
            setMenuItemVisible(R.id.action_child_lock, device.supportChildLock());
            setMenuItemVisible(R.id.action_schedule_task, device.supportScheduleTask());
        }
        setMenuItemVisible(R.id.action_about, device.supportOemInfoUrl());
        if (device.supportChildLock()) {
            setMenuItemTitle(R.id.action_child_lock, device.getChildLock() ? R.string.disable_child_lock :
                    R.string.enable_child_lock);
        }
    }


    /**
     * Puts ctrlMode's icon and name on the main button, rebuilds the mini buttons when their count
     * no longer matches, then assigns each mini button one of the other modes.
     */
    private void updateCtrlMode(int ctrlMode) {
        List<Integer> ctrlModes = device.getControlModeList();
        if (!ctrlModes.isEmpty()) {
            Drawable drawable = getCtrlModeDrawable(ctrlMode);
            if (drawable != null) {
                drawable.setTint(Color.WHITE);
                modeFab.setIconDrawable(drawable);
            }
            modeTv.setText(getCtrlModeText(ctrlMode));

            // Buttons are reused across refreshes and rebuilt only when the device reports a
            // different number of modes.
            if (modes == null || modes.size() != ctrlModes.size() - 1) { // 那个当前模式不算;
                if (modes == null) {
                    modes = new ArrayList<>();
                }
                modes.clear();
                if (leftModes == null) {
                    leftModes = new ArrayList<>();
                }
                if (rightModes == null) {
                    rightModes = new ArrayList<>();
                }
                // Old buttons are removed from their menus before the lists are cleared, otherwise
                // stale buttons would stay on screen.
                for (FloatingActionButton fab : leftModes) {
                    leftModeFam.removeButton(fab);
                }
                leftModes.clear();
                for (FloatingActionButton fab : rightModes) {
                    rightModeFam.removeButton(fab);
                }
                rightModes.clear();
                for (int i = 0; i < ctrlModes.size() - 1; i++) {
                    FloatingActionButton modeItemBtn = new FloatingActionButton(this);
                    modeItemBtn.setColorNormal(getResources().getColor(R.color.color_white));
                    modeItemBtn.setColorPressed(getResources().getColor(R.color.colorPrimary));
                    modeItemBtn.setStrokeVisible(false);
                    modeItemBtn.setSize(FloatingActionButton.SIZE_MINI);
                    modeItemBtn.setColorPressed(getResources().getColor(R.color.color_white_light));
                    // callOnClick goes through onClick, which toggles both menus closed, and the
                    // tag set below picks the mode to send.
                    modeItemBtn.setOnClickListener(v -> {
                        modeFab.callOnClick();
                        if (v.getTag() instanceof Integer) {
                            setControlMode(((int) v.getTag()));
                        }
                    });
                    modes.add(modeItemBtn);
                    // Splits the buttons between the menus. With 5 modes, buttons 0 and 1 go left
                    // and 2 and 3 go right; with 4 modes, 0 and 1 go left and 2 goes right.
                    if (i < ctrlModes.size() / 2) {
                        leftModes.add(modeItemBtn);
                        leftModeFam.addButton(modeItemBtn);
                    } else {
                        rightModes.add(modeItemBtn);
                        rightModeFam.addButton(modeItemBtn);
                    }
                }

            }
        }

        if (modes != null) {
            // The mode shown on the main fab, ctrlMode, is skipped here. The tag tells each button
            // which mode to send, and the index guard stops at the number of buttons that exist.
            int currentMode = ctrlMode;
            int color = CMResourceUtils.resolveColor(this, R.attr.colorAccent, getResources().getColor(R.color.colorAccent));
            // For example, modes [COOL, HEAT, FAN, AUTO] with HEAT current tag the three buttons
            // COOL, FAN and AUTO. If ctrlMode isn't in the list, the first three modes fill the
            // buttons and AUTO gets none.
            for (int i = 0, index = 0; i < ctrlModes.size(); i++) {
                int mode = ctrlModes.get(i);
                if(mode == currentMode || index >= modes.size()){
                    continue;
                }
                FloatingActionButton fab = modes.get(index++);
                Drawable modeDrawable = getCtrlModeDrawable(mode);
                if(modeDrawable != null){
                    modeDrawable.setTint(color);
                    fab.setIconDrawable(modeDrawable);
                }
                fab.setTag(mode);

            }
        }
    }


    /**
     * Returns null for modes with no icon, and callers then leave the existing icon. mutate()
     * gives a drawable with its own state, so tinting it doesn't recolour other uses of the same
     * resource.
     */
    private Drawable getCtrlModeDrawable(int ctrlMode) {
        int drawableId;
        switch (ctrlMode) {
            case BaseDevice.MODE_COOL:
                drawableId = R.drawable.ic_ctrl_cool;
                break;
            case BaseDevice.MODE_FAN:
                drawableId = R.drawable.ic_ctrl_fan;
                break;
            case BaseDevice.MODE_HEAT:
                drawableId = R.drawable.ic_ctrl_heat;
                break;
            case BaseDevice.MODE_FLOOR_HEAT:
                drawableId = R.drawable.ic_ctrl_floor;
                break;
            case BaseDevice.MODE_HEAT_FLOOR_HEAT:
                drawableId = R.drawable.ic_ctrl_heat_floor;
                break;
            case BaseDevice.MODE_AUTO:
                drawableId = R.drawable.ic_ctrl_auto;
                break;
            default:
                return null;
        }
        return getResources().getDrawable(drawableId).mutate();
    }

    /**
     * An unknown mode leaves strId at 0 and yields an empty label.
     */
    private String getCtrlModeText(int ctrlMode) {
        int strId = 0;
        switch (ctrlMode) {
            case BaseDevice.MODE_COOL:
                strId = R.string.device_mode_cool;
                break;
            case BaseDevice.MODE_FAN:
                strId = R.string.device_mode_fan;
                break;
            case BaseDevice.MODE_HEAT:

                strId = R.string.device_mode_heat;
                break;
            case BaseDevice.MODE_FLOOR_HEAT:
                strId = R.string.device_mode_floor;
                break;
            case BaseDevice.MODE_HEAT_FLOOR_HEAT:
                strId = R.string.device_mode_heat_floor;
                break;
            case BaseDevice.MODE_AUTO:
                strId = R.string.device_mode_auto;
                break;

        }
        return strId == 0 ? "" : getResources().getString(strId);
    }


    /**
     * Shows the selected fan speed for the given control mode, which may be a mode still being
     * sent rather than mCtrlMode. The fan row is hidden in floor-heat mode.
     */
    private void updateFanMode(int ctrlMode, int fanMode) {
        if (ctrlMode == BaseDevice.MODE_FLOOR_HEAT) {
            fanLy.setVisibility(View.GONE);
            return;
        }

        // Reads the step straight from the device rather than the cached tempStep, which
        // refreshView may not have set yet on this path.
        boolean isAcFan = device instanceof ACDevice && device.getTempStep() == 0;
        // Auto fan isn't offered in fan mode, so it is displayed as low; in auto control mode the
        // fan is always displayed as auto.
        if (ctrlMode == BaseDevice.MODE_FAN && fanMode == BaseDevice.FAN_AUTO) {
            fanMode = BaseDevice.FAN_LOW;
        }
        if (ctrlMode == BaseDevice.MODE_AUTO) {
            fanMode = BaseDevice.FAN_AUTO;
        }
        if (isAcFan) {
            fanMode = 4;
        }
        fanLy.setVisibility(View.VISIBLE);
        fanLowBtn.setSelected(fanMode == BaseDevice.FAN_LOW);
        fanMidBtn.setSelected(fanMode == BaseDevice.FAN_MID);
        fanHighBtn.setSelected(fanMode == BaseDevice.FAN_HIGH);
        fanAutoBtn.setSelected(fanMode == BaseDevice.FAN_AUTO);
        // Low, mid and high are locked in auto control mode and auto is locked in fan mode,
        // matching the display rules above; all four are locked for the isAcFan case.
        fanLowBtn.setEnabled(controlable && !isAcFan && ctrlMode != BaseDevice.MODE_AUTO);
        fanMidBtn.setEnabled(controlable && !isAcFan && ctrlMode != BaseDevice.MODE_AUTO);
        fanHighBtn.setEnabled(controlable && !isAcFan && ctrlMode != BaseDevice.MODE_AUTO);
        fanAutoBtn.setEnabled(controlable && !isAcFan && ctrlMode != BaseDevice.MODE_FAN);
    }

    /**
     * The manual/auto row exists only in floor-heat mode. Without week or one-day programs, auto
     * is disabled and manual is shown as selected.
     */
    private void updateHeatingMode(int ctrlMode, boolean autoHeating) {
        if (ctrlMode != BaseDevice.MODE_FLOOR_HEAT) {
            heatingModeLy.setVisibility(View.GONE);
            return;
        }
        heatingModeAutoBtn.setEnabled(controlable);
        heatingModeManuBtn.setEnabled(controlable);
        if (!device.supportWeekProgram() && !device.supportOneDayProgram()) {
            heatingModeAutoBtn.setEnabled(false);
            autoHeating = false;
        }
        heatingModeLy.setVisibility(View.VISIBLE);
        heatingModeManuBtn.setSelected(!autoHeating);
        heatingModeAutoBtn.setSelected(autoHeating);
    }

    @Override
    public void onClick(View v) {
        // Fan and heating taps go through guarded setters, the +/- taps go through the debounce,
        // and the mode button opens or closes both mode menus.
        switch (v.getId()) {
            case R.id.btn_fan_auto:
                setFanMode(BaseDevice.FAN_AUTO);
                break;
            case R.id.btn_fan_high:
                setFanMode(BaseDevice.FAN_HIGH);
                break;
            case R.id.btn_fan_low:
                setFanMode(BaseDevice.FAN_LOW);
                break;
            case R.id.btn_fan_mid:
                setFanMode(BaseDevice.FAN_MID);
                break;
            case R.id.btn_heating_mode_auto:
                setHeatingMode(true);
                break;
            case R.id.btn_heating_mode_manu:
                setHeatingMode(false);
                break;
            case R.id.btn_temp_decrease:
                decreaseTempSet();
                break;
            case R.id.btn_temp_increase:
                increaseTempSet();
                break;
            case R.id.fab_mode:
                leftModeFam.toggle();
                rightModeFam.toggle();
                break;
        }
    }

    /**
     * Steps the pending value down, clamped at minTemp: 5.0 with step 0.5 and minTemp 4.5 becomes
     * 4.5, which is progress 0, the OFF step when supported.
     */
    private void decreaseTempSet() {
        isSettingTemp = true;
        setTempCache = Math.max(minTemp, setTempCache - tempStep);
        seekBar.setProgress((int) ((setTempCache - minTemp) / tempStep));
        // Each tap restarts the 500 ms timer, so taps from 20.0 to 21.5 within that window send
        // only 21.5.
        handler.removeCallbacks(setTempTask);
        handler.postDelayed(setTempTask, 500);
    }

    private void increaseTempSet() {
        isSettingTemp = true;
        setTempCache = Math.min(maxTemp, setTempCache + tempStep);
        seekBar.setProgress((int) ((setTempCache - minTemp) / tempStep));
        handler.removeCallbacks(setTempTask);
        handler.postDelayed(setTempTask, 500);
    }

    /**
     * Sends whatever the +/- taps left in setTempCache once the debounce expires.
     */
    private Runnable setTempTask = () -> {
        CMLog.e(TAG, "setTempSet");
        setTempSet(setTempCache);
    };

    /**
     * Ends the edit, then locks the temperature controls until the device answers. On failure it
     * shows a toast and repaints from the device, undoing the displayed value.
     */
    private void setTempSet(float tempSet) {
        CMLog.e(TAG, "setTempSet:" + tempSet);
        isSettingTemp = false;
        increaseBtn.setEnabled(false);
        decreaseBtn.setEnabled(false);
        seekBar.setEnabled(false);
        device.setTemperatureSet(tempSet, success -> {
            increaseBtn.setEnabled(true);
            decreaseBtn.setEnabled(true);
            seekBar.setEnabled(true);
            if (!success) {
                CMToast.toast(GeneralDeviceActivity.this, R.string.set_device_failed);
                refreshView();
            }
        });
    }

    /**
     * Does nothing while another mode request is pending or when the speed already matches
     * mFanMode. The new speed is shown at once; on failure the display returns to mFanMode, and on
     * success mFanMode updates only with the next refreshView.
     */
    private void setFanMode(int fanMode) {
        if (modeControlable) {
            if (fanMode != mFanMode) {
                modeControlable = false;
                updateFanMode(mCtrlMode, fanMode);
                device.setFanSpeed(fanMode, success -> {
                    modeControlable = true;
                    if (!success) {
                        toastResult(false);
                        updateFanMode(mCtrlMode, mFanMode);
                    }
                });
            }
        }
    }

    /**
     * Same pattern as setFanMode for floor-heating manual/auto, rolling back to mAutoHeating on
     * failure.
     */
    private void setHeatingMode(boolean auto) {
        if (modeControlable) {
            if (auto != mAutoHeating) {
                modeControlable = false;
                updateHeatingMode(mCtrlMode, auto);
                device.setMode(auto, success -> {
                    modeControlable = true;
                    if (!success) {
                        toastResult(false);
                        updateHeatingMode(mCtrlMode, mAutoHeating);
                    }
                });
            }
        }
    }

    /**
     * All three sections are repainted for the new mode because the fan row and heating row
     * visibility depend on the control mode; on failure each is repainted for mCtrlMode.
     */
    private void setControlMode(int mode) {
        if (modeControlable) {
            if (mode != mCtrlMode) {
                modeControlable = false;
                updateCtrlMode(mode);
                updateFanMode(mode, mFanMode);
                updateHeatingMode(mode, mAutoHeating);
                device.setControlMode(mode, success -> {
                    modeControlable = true;
                    if (!success) {
                        toastResult(false);
                        updateCtrlMode(mCtrlMode);
                        updateFanMode(mCtrlMode, mFanMode);
                        updateHeatingMode(mCtrlMode, mAutoHeating);
                    }
                });
            }
        }
    }


    /**
     * Only failures produce a toast.
     */
    private void toastResult(boolean succ) {
        if (!succ) {
            CMToast.toast(this, R.string.set_device_failed);
        }
    }


    @Override
    protected boolean onMenuItemClick(int itemId) {
        if (itemId == R.id.action_menu) {
            // A tap that has just dismissed the popup by touching outside it won't reopen it
            // within 500 ms.
            if (SystemClock.elapsedRealtime() - popupWindowDismissTime > 500) {
                showPopupMenu();
            }
            return true;
        } else if (itemId == R.id.action_unbind) {
            gotoUnbind();
            return true;
        } else if (itemId == R.id.action_time_temp_settings) {
            gotoWeekProgram();
            return true;
        } else if (itemId == R.id.action_time_towel_settings) {
            gotoTowelProgram();
            return true;
        } else if (itemId == R.id.action_edit) {
            gotoEditDevice();
            return true;
        } else if (itemId == R.id.action_child_lock) {
            // Sent with no callback; the new state reaches the screen through the device listener,
            // and the popup reads getChildLock again when next built.
            device.setChildLock(!device.getChildLock(), null);
            return true;
        } else if (itemId == R.id.action_about) {
            gotoAbout();
            return true;
        } else if (itemId == R.id.action_power_setting) {
            gotoPowerSettings();
            return true;
        } else if (itemId == R.id.action_schedule_task) {
            gotoScheduleTask();
            return true;
        }
        return super.onMenuItemClick(itemId);
    }

    /**
     * Time of the last popup dismissal on the elapsedRealtime clock; it starts at 0, so the first
     * open passes the check.
     */
    private long popupWindowDismissTime;

    /**
     * A new window and content view are built on each open, so item visibility reflects the
     * current online, lock and feature state. The window is anchored under fake_btn, raised 4 dp,
     * and closes on outside touches.
     */
    private void showPopupMenu() {
        popupWindow = new PopupWindow(initMenuView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setElevation(CMScreenUtils.dp2px(4));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(findViewById(R.id.fake_btn), 0, CMScreenUtils.dp2px(-4));
        popupWindow.setOnDismissListener(() -> popupWindowDismissTime = SystemClock.elapsedRealtime());
    }

    /**
     * Dismisses the popup before dispatching by view id, so screens launched from it don't leave
     * it showing.
     */
    private void onMenuViewClicked(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        onMenuItemClick(v.getId());
    }

    /**
     * Inflates the popup menu and wires every item to onMenuViewClicked. Visibility follows the
     * same online, locked and feature rules as updateMenu, and the child-lock label offers the
     * opposite of the current state.
     */
    private View initMenuView() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_device_menu, null);
        View unbindView = contentView.findViewById(R.id.action_unbind);
        View editView = contentView.findViewById(R.id.action_edit);
        View weekTempView = contentView.findViewById(R.id.action_time_temp_settings);
        View towelView = contentView.findViewById(R.id.action_time_towel_settings);
        View powerView = contentView.findViewById(R.id.action_power_setting);
        View childLockView = contentView.findViewById(R.id.action_child_lock);
        View scheduleView = contentView.findViewById(R.id.action_schedule_task);
        View aboutView = contentView.findViewById(R.id.action_about);
        TextView childLockTextView = contentView.findViewById(R.id.tv_action_child_lock);
        unbindView.setOnClickListener(v -> onMenuViewClicked(v));
        editView.setOnClickListener(v -> onMenuViewClicked(v));
        weekTempView.setOnClickListener(v -> onMenuViewClicked(v));
        towelView.setOnClickListener(v -> onMenuViewClicked(v));
        powerView.setOnClickListener(v -> onMenuViewClicked(v));
        childLockView.setOnClickListener(v -> onMenuViewClicked(v));
        scheduleView.setOnClickListener(v -> onMenuViewClicked(v));
        aboutView.setOnClickListener(v -> onMenuViewClicked(v));
        if (!isOnline) {
            unbindView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            weekTempView.setVisibility(View.GONE);
            towelView.setVisibility(View.GONE);
            powerView.setVisibility(View.GONE);
            childLockView.setVisibility(View.GONE);
            scheduleView.setVisibility(View.GONE);
        } else if (isLocked) {
            unbindView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            weekTempView.setVisibility(View.GONE);
            towelView.setVisibility(View.GONE);
            powerView.setVisibility(View.GONE);
            childLockView.setVisibility(View.GONE);
            scheduleView.setVisibility(View.GONE);
        } else {
            unbindView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            weekTempView.setVisibility(device.supportWeekProgram() ? View.VISIBLE : View.GONE);
            towelView.setVisibility(device.supportTowelProgram() ? View.VISIBLE : View.GONE);
            powerView.setVisibility(device.supportPowerSetting() ? View.VISIBLE : View.GONE);
            childLockView.setVisibility(device.supportChildLock() ? View.VISIBLE : View.GONE);
            scheduleView.setVisibility(device.supportScheduleTask() ? View.VISIBLE : View.GONE);
        }
        aboutView.setVisibility(device.supportOemInfoUrl() ? View.VISIBLE : View.GONE);
        if (device.supportChildLock()) {
            childLockTextView.setText(device.getChildLock() ? R.string.disable_child_lock :
                    R.string.enable_child_lock);
        }
        return contentView;
    }

    /**
     * Passes the model and DSN; a RESULT_OK reply closes this screen in onActivityResult.
     */
    private void gotoUnbind() {
        Intent intent = new Intent(GeneralDeviceActivity.this, UnBindDeviceActivity.class);
        intent.putExtra("device_type", device.getDevice().getModel());
        intent.putExtra("device_id", device.getDsn());
        startActivityForResultRILO(intent, REQUEST_UNBIND_DEVICE);
    }

    /**
     * Opens the weekly temperature program for this DSN; no result is expected.
     */
    private void gotoWeekProgram() {
        Intent intent = new Intent(this, TemperatureTimeSettingsActivity.class);
        intent.putExtra("device_id", device.getDsn());
        startActivityRILO(intent);
    }

    /**
     * Opens the towel program for this DSN; no result is expected.
     */
    private void gotoTowelProgram() {
        Intent intent = new Intent(this, TowelTimeSettingsActivity.class);
        intent.putExtra("device_id", device.getDsn());
        startActivityRILO(intent);
    }

    /**
     * A RESULT_OK reply refreshes the title, since the nickname may have changed.
     */
    private void gotoEditDevice() {
        Intent intent = new Intent(this, DeviceManagerActivity.class);
        intent.putExtra("device_id", device.getDsn());
        startActivityForResultRILO(intent, REQUEST_MANAGE_DEVICE);
    }

    /**
     * Opens the device's about URL in a web page screen, titled with the about_company string.
     */
    private void gotoAbout() {
        Intent intent = new Intent(this, DisplayWebUrlActivity.class);
        intent.putExtra("title", getString(R.string.about_company));
        intent.putExtra("url", device.getAboutUrl());
        startActivityRILO(intent);
    }

    /**
     * Shares REQUEST_MANAGE_DEVICE, so a RESULT_OK reply only refreshes the title.
     */
    private void gotoPowerSettings() {
        Intent intent = new Intent(this, PowerSettingsActivity.class);
        intent.putExtra("device_id", device.getDsn());
        startActivityForResultRILO(intent,REQUEST_MANAGE_DEVICE);
    }

    /**
     * Opens the scheduled task list for this DSN; no result is expected.
     */
    private void gotoScheduleTask(){
        Intent intent = new Intent(this, ScheduleListActivity.class);
        intent.putExtra("device_id", device.getDsn());
        startActivityRILO(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MANAGE_DEVICE:
                    updateTitle();
                    break;
                case REQUEST_UNBIND_DEVICE:
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
