/*
 * Floor-heating model on BaseDevice with a single fixed control mode and mostly constant
 * capability flags. Two properties drive its state: towel_active enables the towel program and
 * heating_state drives the relay indicator. Both are read through PropertyUtils.getInt, so a
 * missing or non-numeric value counts as 0. Unlike the air-conditioner model, it supports frost
 * protection and reports neither power setting nor consumption.
 */
package com.zenlavan.chiyun.amap.device;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import com.aylanetworks.aylasdk.AylaDevice;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.PropertyUtils;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.chiyun.nest.GeneralDeviceActivity;

import java.util.ArrayList;
import java.util.List;

public class FloorHeatDevice extends BaseDevice {

    /**
     * Keys looked up by exact name among the device's properties.
     */
    private static final String PROPERTY_HEATING_STATE = "heating_state";

    private static final String PROPERTY_TOWEL_ACTIVE = "towel_active";

    public FloorHeatDevice(AylaDevice device) {
        super(device);
    }

    @Override
    public String defaultDeviceTypeName() {
        return AppApplication.getInstance().getString(R.string.device_type_floor_temp);
    }

    @Override
    public Class<? extends Activity> getDetailsActivity() {
        return GeneralDeviceActivity.class;
    }

    @Override
    public boolean supportWeekProgram() {
        return true;
    }

    @Override
    public boolean supportOneDayProgram() {
        return false;
    }

    @Override
    public boolean supportPowerSetting() {
        return false;
    }

    @Override
    public boolean supportPowerConsumption() {
        return false;
    }

    @Override
    public boolean supportTowelProgram() {
        // A non-zero towel_active enables it; an absent or unparsable value reads as 0, so the
        // program is disabled.
        return PropertyUtils.getInt(this, PROPERTY_TOWEL_ACTIVE, 0) != 0;
    }

    @Override
    public boolean supportTimerSwitch() {
        return super.supportTimerSwitch();
    }

    @Override
    public boolean supportTuyereTemp() {
        return false;
    }

    @Override
    public boolean supportChangeTempUnit() {
        return false;
    }

    @Override
    public boolean supportChildLock() {
        return super.supportChildLock();
    }

    @Override
    public boolean supportFrost() {
        // Frost is supported here, while the air-conditioner model returns false.
        return true;
    }

    @Override
    public boolean supportHumidity() {
        return super.supportHumidity();
    }

    @Override
    public boolean supportOemInfoUrl() {
        return super.supportOemInfoUrl();
    }

    @Override
    public boolean supportBattery() {
        return false;
    }

    @Override
    public boolean supportWiFi() {
        return false;
    }

    @Override
    public boolean supportCard() {
        return false;
    }

    /**
     * Only MODE_FLOOR_HEAT exists, so the list and getControlMode always agree.
     */
    @Override
    public List<Integer> getControlModeList() {
        List<Integer> list = new ArrayList<>();
        list.add(MODE_FLOOR_HEAT);
        return list;
    }

    @Override
    public int getControlMode() {
        // Fixed regardless of device properties; there is no setter override here.
        return MODE_FLOOR_HEAT;
    }

    @Override
    public boolean getRelayState() {
        // The relay indicator follows heating_state.
        return getHeatingState();
    }

    @Override
    public int getRelayDescription() {
        // String resource id: heating while heating_state is non-zero, constant otherwise.
        return getRelayState() ? R.string.device_hotting : R.string.device_constant;
    }

    public boolean getHeatingState() {
        // Any non-zero integer counts as heating, such as 1 or 2; a missing, null or non-numeric
        // value gives the default 0 and so false.
        return PropertyUtils.getInt(this, PROPERTY_HEATING_STATE, 0) != 0;
    }

    @Override
    @DrawableRes
    public int getDefaultIcon() {
        return R.drawable.ic_device_default;
    }

    @Override
    public int getItemViewType() {
        // View type 0, the floor-heating entry among the device list types.
        return 0;
    }
}
