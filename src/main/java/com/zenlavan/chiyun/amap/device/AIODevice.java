/*
 * All-in-one device model that adds only a type name, a details screen, an icon and a view type to
 * BaseDevice; it overrides no capability or property getter and inherits them all.
 */
package com.zenlavan.chiyun.amap.device;

import android.app.Activity;

import com.aylanetworks.aylasdk.AylaDevice;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.chiyun.nest.GeneralDeviceActivity;

/**
 * 集成设备
 */
public class AIODevice extends BaseDevice {

    public AIODevice(AylaDevice device) {
        super(device);
    }

    @Override
    public String defaultDeviceTypeName() {
        return AppApplication.getInstance().getString(R.string.device_type_all_in_one_device);
    }

    @Override
    public Class<? extends Activity> getDetailsActivity() {
        return GeneralDeviceActivity.class;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.ic_device_default;
    }

    @Override
    public int getItemViewType() {
        // View type 3, distinct from the 0, 1 and 2 used by the floor-heating, air-conditioner and
        // lamp classes.
        return 3;
    }
}
