/*
 * Shows a device's daily and total consumption and its power setting, and lets the user change the
 * power setting through a numeric input dialog. onMyCreate looks up the device from the
 * "device_id" intent extra, and if none matches the activity finishes before any view is wired.
 * Tapping the power-setting row opens the dialog. Its confirm button parses the typed value and
 * sends it to the device, and the device's callback shows a result toast and refreshes all three
 * text views.
 */
package com.zenlavan.chiyun.nest;

import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.base.CMActivity;

import java.util.Locale;

public class PowerSettingsActivity extends CMActivity {
    private TextView mDayTv;
    private TextView mTotalTv;
    private TextView mPowerTv;
    private BaseDevice mDevice;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_power_settings);
        initData();
        // initData has already called finish() when no device matched, but finish() does not stop
        // this method, so returning here keeps initViews and updateViews from dereferencing a null
        // mDevice.
        if (mDevice == null) {
            return;
        }
        initViews();
        updateViews();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.device_power_setting_title);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    private void initData() {
        mDevice = BaseDevice.getDeviceByDsn(getIntent().getStringExtra("device_id"));
        if (mDevice == null) {
            finish();
        }
    }

    private void initViews() {
        mDayTv = findViewById(R.id.tv_consumption_day);
        mTotalTv = findViewById(R.id.tv_consumption_total);
        mPowerTv = findViewById(R.id.tv_power_setting);

        findViewById(R.id.ll_power_setting).setOnClickListener(v -> showPowerSettingDialog());
    }

    private void updateViews() {
        String consumptionF = getString(R.string.device_consumption_format);
        String powerSettingF = getString(R.string.device_power_format);
        // All three values are formatted with Locale.US, so digits and decimal separators stay the
        // same whatever the device locale is.
        mDayTv.setText(String.format(Locale.US, consumptionF, mDevice.getDayConsumption()));
        mTotalTv.setText(String.format(Locale.US, consumptionF, mDevice.getTotalConsumption()));
        mPowerTv.setText(String.format(Locale.US, powerSettingF, mDevice.getPowerSetting()));
    }

    private void showPowerSettingDialog() {
        // The dialog is shown first and the input field is then looked up inside it, so the hint,
        // input type and prefilled value below are applied to the view actually on screen.
        EditText editText = getDialogHelper().getDialogBuilder()
                .title(R.string.device_power_setting_tips)
                .customView(R.layout.dialog_edit_with_title, false)
                .customTitle(R.id.tv_edt_title, R.id.tv_edt_title, 0)
                .negativeText(R.string.device_power_setting_confirm_cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .positiveText(R.string.device_power_setting_confirm_ok)
                .onPositive((dialog, which) -> {
                    EditText editInput = dialog.findViewById(R.id.et_input);
                    InputMethodManager imm = (InputMethodManager) editInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
                    }
                    try {
                        // The text is parsed as a Float and then truncated with intValue, so
                        // "12.7" becomes 12 and "-3.9" becomes -3. Empty or non-numeric text
                        // throws NumberFormatException, which is only logged, so no request is
                        // sent.
                        Float value = Float.valueOf(editInput.getText().toString());
                        // The boolean ret chooses the success or failure toast, and updateViews
                        // then rereads the device's values.
                        mDevice.setPowerSetting(value.intValue(), ret -> {
                            // show result
                            Toast.makeText(PowerSettingsActivity.this, ret? R.string.device_power_setting_success: R.string.device_power_setting_failed, Toast.LENGTH_SHORT).show();
                            updateViews();
                        });
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed on both paths, whether parsing succeeded or failed.
                    dialog.dismiss();
                }).show().findViewById(R.id.et_input);
        editText.setHint(R.string.device_power_setting_pwd_hint);
        // The signed numeric keyboard allows a leading minus sign, and the field starts with the
        // current setting.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setText(String.valueOf(mDevice.getPowerSetting()));
    }
}
