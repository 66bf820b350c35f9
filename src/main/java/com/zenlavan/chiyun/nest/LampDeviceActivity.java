/*
 * Looks up the lamp by the device_id extra and closes at once when it is unknown, so the handlers
 * set up later can rely on mDevice being set. The power switch writes to the device and, if that
 * fails, goes back to the device's reported state. Pairing, unpairing and the first query for the
 * partner all end in updatePaired, which redraws the partner text from mDevice.pairedDevice().
 * Pairing and unbinding run as child screens whose results arrive in onActivityResult.
 */
package com.zenlavan.chiyun.nest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.device.LampDevice;
import com.zenlavan.chiyun.base.CMActivity;

/**
 * A friendship lamp: switch it, see which lamp it is paired with, pair it with another lamp by
 * scanning or typing that lamp's code, unpair it, or unbind it. The lamp is found by the
 * "device_id" extra.
 */
public class LampDeviceActivity extends CMActivity {
    private static final int REQUEST_PAIR = 0xb1;
    private static final int REQUEST_UNBIND_DEVICE = 0xb2;

    private LampDevice mDevice;
    private TextView mPairedTv;
    private CompoundButton mPowerSw;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp_device);
        mDevice = BaseDevice.getDeviceByDsn(getIntent().getStringExtra("device_id"));
        if (mDevice == null) {
            finish();
            return;
        }
        mPairedTv = findViewById(R.id.tv_lamp_paired);
        mPowerSw = findViewById(R.id.sw_lamp_power);
        mPowerSw.setChecked(mDevice.getPowerState());
        // The listener is added after the first setChecked, so showing the current state does not
        // send a command to the lamp.
        mPowerSw.setOnCheckedChangeListener((button, checked) -> mDevice.setPowerState(checked, success -> {
            if (!success) {
                Toast.makeText(this, R.string.set_device_failed, Toast.LENGTH_SHORT).show();
                mPowerSw.setChecked(mDevice.getPowerState());
            }
        }));
        findViewById(R.id.btn_lamp_pair).setOnClickListener(v ->
                startActivityForResultRILO(new Intent(this, PairScanActivity.class), REQUEST_PAIR));
        findViewById(R.id.btn_lamp_unpair).setOnClickListener(v -> {
            getDialogHelper().showProgress();
            mDevice.unpairDevice(success -> {
                getDialogHelper().hideProgress();
                Toast.makeText(this, success ? R.string.lamp_unpair_success : R.string.lamp_unpair_failed, Toast.LENGTH_SHORT).show();
                updatePaired();
            });
        });
        findViewById(R.id.btn_lamp_unbind).setOnClickListener(v -> {
            Intent intent = new Intent(this, UnBindDeviceActivity.class);
            intent.putExtra("device_type", mDevice.getDevice().getModel());
            intent.putExtra("device_id", mDevice.getDsn());
            startActivityForResultRILO(intent, REQUEST_UNBIND_DEVICE);
        });
        // Shows the known pairing at once, then asks the device for its current partner and
        // redraws when the answer arrives, whether or not the query succeeded.
        updatePaired();
        mDevice.getPairedDevice(success -> updatePaired());
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_back_default);
        // mDevice is null when the lamp was not found, so the title is set only for a known lamp.
        if (mDevice != null) {
            setTitle(mDevice.getDeviceNick());
        }
    }

    private void updatePaired() {
        String paired = mDevice.pairedDevice();
        // With no partner the not-paired text is shown; otherwise the partner's value fills the
        // lamp_paired_with format.
        mPairedTv.setText(paired == null ? getString(R.string.lamp_not_paired) : getString(R.string.lamp_paired_with, paired));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen is ignored, whichever request it answers.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_UNBIND_DEVICE) {
            // Once the lamp is unbound there is nothing left to control here, so this screen
            // closes as well.
            finish();
        } else if (requestCode == REQUEST_PAIR && data != null) {
            getDialogHelper().showProgress();
            // SCAN_RESULT carries the other lamp's code, whether it was scanned or typed, and is
            // passed to pairDevice unchanged.
            mDevice.pairDevice(data.getStringExtra("SCAN_RESULT"), success -> {
                getDialogHelper().hideProgress();
                Toast.makeText(this, success ? R.string.lamp_pair_success : R.string.lamp_pair_failed, Toast.LENGTH_SHORT).show();
                updatePaired();
            });
        }
    }
}
