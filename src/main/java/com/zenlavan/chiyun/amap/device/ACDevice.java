/*
 * Air-conditioner model built on BaseDevice that reads and writes device properties by name
 * through PropertyUtils and setDatapoint. Most capability flags are fixed. The towel program
 * follows the towel_active property, and tuyere temperature follows whether tuyere_temp exists.
 * Control mode and fan speed are read with defaults and written asynchronously, and each write
 * reports success to an optional ResultListener. The relay indicator reflects cooling from
 * work_state, and warnings are filtered by the current mode.
 */
package com.zenlavan.chiyun.amap.device;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.aylanetworks.agilelink.framework.ViewModel;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.error.AylaError;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.PropertyUtils;
import com.zenlavan.chiyun.amap.ResultListener;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.chiyun.nest.GeneralDeviceActivity;
import com.zenlavan.chiyun.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调
 */
public class ACDevice extends BaseDevice {

    /**
     * Property keys looked up by exact name on the device; a key the device lacks makes the
     * related getters fall back to their defaults.
     */
    private static final String PROPERTY_CONTROL_MODE = "app_control_mode";
    private static final String PROPERTY_WORK_STATE = "work_state";
    private static final String PROPERTY_FAN_SPEED = "fun_speed";

    private static final String PROPERTY_TOWEL_ACTIVE = "towel_active";

    public ACDevice(AylaDevice device) {
        super(device);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.bindViewHolder(viewHolder);
    }

    @Override
    public String defaultDeviceTypeName() {
        return AppApplication.getInstance().getString(R.string.device_type_air_condition);
    }

    @Override
    public Class<? extends Activity> getDetailsActivity() {
        return GeneralDeviceActivity.class;
    }

    @Override
    public boolean supportWeekProgram() {
        // Week programs are offered but single-day programs are not.
        return true;
    }

    @Override
    public boolean supportOneDayProgram() {
        return false;
    }

    @Override
    public boolean supportPowerSetting() {
        return true;
    }

    @Override
    public boolean supportPowerConsumption() {
        return true;
    }

    @Override
    public boolean supportTowelProgram() {
        // Enabled when towel_active is non-zero; a missing, null or non-numeric value reads as 0
        // and disables it.
        return PropertyUtils.getInt(this, PROPERTY_TOWEL_ACTIVE, 0) != 0;
    }

    @Override
    public boolean supportTimerSwitch() {
        return super.supportTimerSwitch();
    }

    @Override
    public boolean supportTuyereTemp() {
        // Depends only on whether the device exposes tuyere_temp, not on its value.
        return PropertyUtils.hasProperty(this, "tuyere_temp");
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
        return false;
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
     * Order here is the order offered to the user; MODE_AUTO matches the default that
     * getControlMode uses when the property is absent.
     */
    @Override
    public List<Integer> getControlModeList() {
        List<Integer> list = new ArrayList<>();
        list.add(MODE_AUTO);
        list.add(MODE_COOL);
        list.add(MODE_FAN);
        return list;
    }

    @Override
    public int getControlMode() {
        // A missing or unparsable app_control_mode reads as MODE_AUTO, the first entry of
        // getControlModeList.
        return PropertyUtils.getInt(this, PROPERTY_CONTROL_MODE, MODE_AUTO);
    }

    @Override
    public void setControlMode(int controlMode, final ResultListener listener) {
        // The anonymous listener logs the outcome, lets the base completion handler run, then
        // reports error == null to the listener if one was given.
        setDatapoint(PROPERTY_CONTROL_MODE, controlMode, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint newDatapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setControlMode success");
                } else {
                    LogUtil.e("setControlMode error : " + error.getMessage());
                }
                // Runs before the caller is notified, so the base completion handling happens even
                // when listener is null.
                super.setDatapointComplete(newDatapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    @Override
    public boolean getRelayState() {
        // For this device the relay indicator is the cooling state read from work_state.
        return isCoolWork();
    }

    @Override
    public int getRelayDescription() {
        // Returns a string resource id: cooling while work_state is 1, constant otherwise.
        return getRelayState() ? R.string.device_cooling : R.string.device_constant;
    }

    /**
     * True only when work_state holds 1; a missing property or null value reads as not cooling.
     * Unlike the PropertyUtils getters, the value is cast straight to int rather than parsed from
     * its text.
     */
    public boolean isCoolWork() {
        boolean coolWork = false;
        AylaProperty property = getProperty(PROPERTY_WORK_STATE);
        if (property != null && property.getValue() != null) {
            coolWork = (int) property.getValue() == 1;
        }
        return coolWork;
    }

    @Override
    public boolean hasWarning() {
        // Warnings are reported only in cool and auto modes; in fan mode the base warning is
        // suppressed.
        int mode = getControlMode();
        return super.hasWarning() && (mode == MODE_COOL || mode == MODE_AUTO);
    }

    @Override
    public int getFanSpeed() {
        // A missing or unparsable speed reads as FAN_LOW.
        return PropertyUtils.getInt(this, PROPERTY_FAN_SPEED, FAN_LOW);
    }

    @Override
    public void setFanSpeed(int speed, final ResultListener listener) {
        // Same flow as setControlMode: log, run base completion, then onResult(error == null) if a
        // listener was given.
        setDatapoint(PROPERTY_FAN_SPEED, speed, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint newDatapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setFanSpeed success");
                } else {
                    LogUtil.e("setFanSpeed error : " + error.getMessage());
                }
                super.setDatapointComplete(newDatapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    @Override
    @DrawableRes
    public int getDefaultIcon() {
        return R.drawable.ic_device_default;
    }

    @Override
    public int getItemViewType() {
        // View type 1; the other device classes use 0 (floor heating), 2 (lamp) and 3
        // (all-in-one).
        return 1;
    }
}
