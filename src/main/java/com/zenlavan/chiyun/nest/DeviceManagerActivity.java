/*
 * Shows one device's details (nickname, icon, type, ID, versions and a frost-prevention switch)
 * and opens sub-screens to change the icon, the nickname or the software. The device is looked up
 * from the "device_id" extra in onMyCreate. initViews fills the fixed fields once, and updateViews
 * redraws the changing ones. A device change listener is registered at create and removed at
 * destroy, and it keeps the screen current. Sub-screen results arrive in onActivityResult. Leaving
 * by home or back returns the current nickname and frost state to the caller as RESULT_OK.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.ResultListener;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.util.AccountPhotoUtils;
import com.zenlavan.chiyun.util.DeviceBitmapCache;

import java.io.FileNotFoundException;

public class DeviceManagerActivity extends CMActivity implements View.OnClickListener {

    private static final String TAG = "DeviceManagerActivity";

    /**
     * Request codes for the three sub-screens opened from onClick. onActivityResult tells their
     * results apart by these values, so they must stay distinct.
     */
    private static final int REQUEST_SET_ICON = 0x0000A1;
    private static final int REQUEST_UPDATE = 0x00000A2;
    private static final int REQUEST_SET_NICK_NAME = 0x0000A3;


    /**
     * Device serial number from the "device_id" extra. It is the lookup key for BaseDevice and is
     * also passed to the icon and nickname screens and used to find this device's cropped icon
     * file.
     */
    private String mDeviceId;
    private BaseDevice mModel;
    /**
     * Last nickname shown. It is refreshed from the model by updateDeviceNickName or from the
     * nickname screen's result, and it is handed back to the caller on exit.
     */
    private String mDeviceNickName;
    private String mDeviceModel;
    /**
     * Version number passed to the update screen. It is only ever set from that screen's
     * "device_version" result, so until then it holds 0.
     */
    private int mDeviceVersion;


    private TextView mNickNameTextView;
    private TextView mDeviceTypeTextView;
    private ImageView mDeviceIconImageView;
    private TextView mDeviceIdTextView;
    private TextView mHardwareVersionTextView;
    private TextView mSoftwareVersionTextView;
    private int mDeviceType;
    Switch mFrostPreventSwitcher;

    /**
     * Field and property changes redraw the whole screen. Any other change is treated as a list
     * change: if this device's DSN is among the removed identifiers, the screen jumps to
     * MainActivity and closes. The error and LAN-state callbacks do nothing.
     */
    private AylaDevice.DeviceChangeListener mDeviceChangeListener = new AylaDevice.DeviceChangeListener() {
        /**
         * Callback indicating the device has received a change to one of its properties
         *
         * @param device The device that was changed
         * @param change List&lt;change&gt; for the device changes
         */
        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            if (change.getType() == Change.ChangeType.Field || change.getType() == Change.ChangeType.Property) {
                updateViews();
            } else {
                if (((ListChange) change).getRemovedIdentifiers().contains(mModel.getDevice().getDsn())) {
                    startActivity(new Intent(DeviceManagerActivity.this, MainActivity.class));
                    finish();
                }
            }
        }

        /**
         * Callback indicating an error was returned as a result of a device operation
         *
         * @param device The device the operation was performed on
         * @param error  An AylaError containing the error returned
         */
        @Override
        public void deviceError(AylaDevice device, AylaError error) {

        }

        /**
         * Callback indicating the device LAN mode state has changed.
         *
         * @param device            The device that was changed.
         * @param isLanModeActive   Current LAN mode active status
         * @param error             An AylaError, if any
         */
        @Override
        public void deviceLanStateChanged(AylaDevice device, boolean isLanModeActive, AylaError error) {

        }
    };

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        if (getIntent() != null) {
            mDeviceId = getIntent().getStringExtra("device_id");
            // The lookup result is used with no null check, so the caller must pass the ID of a
            // device BaseDevice already knows.
            mModel = BaseDevice.getDeviceByDsn(mDeviceId);
            mDeviceType = mModel.getItemViewType();
            mDeviceModel = mModel.getDevice().getModel();
        }
        // initViews must run before updateViews, which writes into the views it finds. The
        // listener is added last, so a change callback never reaches unset view fields.
        initViews();
        updateViews();
        mModel.getDevice().addListener(mDeviceChangeListener);
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.device_info);
        setAppNavigationAsBack(R.drawable.ic_back_default);   // 返回左侧icon图标
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // Drops the listener added in onMyCreate so device changes stop calling into this closed
        // screen.
        mModel.getDevice().removeListener(mDeviceChangeListener);
    }

    private void initViews() {
        mNickNameTextView = findViewById(R.id.tv_device_nick_name);
        mDeviceTypeTextView = findViewById(R.id.tv_device_type);
        mDeviceIconImageView = findViewById(R.id.iv_device_icon);
        mDeviceIdTextView = findViewById(R.id.tv_device_id);
        mHardwareVersionTextView = findViewById(R.id.tv_hardware_version);
        mSoftwareVersionTextView = findViewById(R.id.tv_software_version);
        LinearLayout preventLayout = findViewById(R.id.ll_frost_preventive);
        mFrostPreventSwitcher = findViewById(R.id.sw_frost_preventive);
        // ID and type name do not change for a device, so they are set once here rather than in
        // updateViews. The frost row is hidden entirely when the model reports no frost support.
        mDeviceIdTextView.setText(mDeviceId);
        mDeviceTypeTextView.setText(mModel.getDeviceTypeName());
        preventLayout.setVisibility(mModel.supportFrost() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every sub-screen gets the device ID. The icon and nickname screens also get a type flag
        // of 1 and go through the base class's RILO start. The update screen gets the current
        // software version, model and version number and uses the plain startActivityForResult.
        switch (v.getId()) {
            case R.id.rl_device_icon:
                Intent intent = new Intent(this, AccountIconActivity.class);
                intent.putExtra("set_icon_type", 1);
                intent.putExtra("device_id", mDeviceId);
                startActivityForResultRILO(intent, REQUEST_SET_ICON);
                break;
            case R.id.ll_device_nick_name:
                intent = new Intent(this, SetNickNameActivity.class);
                intent.putExtra("nick_name", mDeviceNickName);
                intent.putExtra("device_id", mDeviceId);
                intent.putExtra("set_nickname_type", 1);
                startActivityForResultRILO(intent, REQUEST_SET_NICK_NAME);
                break;
            case R.id.ll_software_update:
                intent = new Intent(this, SoftwareUpdateActivity.class);
                intent.putExtra("device_software_version", mModel.getDevice().getSwVersion());
                intent.putExtra("device_id", mDeviceId);
                intent.putExtra("device_model", mDeviceModel);
                intent.putExtra("device_version", mDeviceVersion);
                startActivityForResult(intent, REQUEST_UPDATE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns the latest nickname and frost state as RESULT_OK before closing.
        // handlerBackPressed sets the same result for the back key, so the caller sees the same
        // data either way.
        switch (item.getItemId()) {
            case android.R.id.home:
                // home的返回
                Intent intent = new Intent();
                intent.putExtra("nick_name", mDeviceNickName);
                intent.putExtra("frost_preventive", mModel.getFrostState());
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean handlerBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("nick_name", mDeviceNickName);
        intent.putExtra("frost_preventive", mModel.getFrostState());
        setResult(RESULT_OK, intent);
        return super.handlerBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen changes nothing here, and in that case the base class's
        // onActivityResult is not called either.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // New icon: redraw it from the cropped file, remove this DSN's cached bitmap so it is
            // not shown stale, then raise a "myIcon" property change on the device, marked as from
            // the cloud, so the device's change listeners can refresh.
            case REQUEST_SET_ICON:
                updateAccountPhoto();
                DeviceBitmapCache.getInstance(AppApplication.getInstance()).remove(mModel.getDevice().getDsn());
                mModel.getDevice().notifyDeviceChanged(new PropertyChange<>("myIcon"), AylaDevice.DataSource.CLOUD);
                break;
            case REQUEST_UPDATE:
                // Only a result that carries the new version string updates the label. The version
                // number keeps its current value if "device_version" is absent.
                if (data != null && data.hasExtra("device_software_version")) {
                    String currentVersion = data.getStringExtra("device_software_version");
                    mSoftwareVersionTextView.setText(currentVersion);
                    mDeviceVersion = data.getIntExtra("device_version", mDeviceVersion);
                }

                break;
            case REQUEST_SET_NICK_NAME:
                // The nickname is taken from the result rather than re-read from the model, and it
                // is kept in mDeviceNickName so that home or back return it.
                if (data != null && data.hasExtra("nick_name")) {
                    mDeviceNickName = data.getStringExtra("nick_name");
                    mNickNameTextView.setText(mDeviceNickName);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws every device-driven part of the screen. It runs at create and on each field or
     * property change.
     */
    private void updateViews() {
        updateAccountPhoto();
        updateDeviceNickName();
        updateVersion();
        updateFreezeState();
    }

    private void updateDeviceNickName() {
        // The model's nickname overwrites any value set from a nickname result, so the next device
        // change shows whatever the model then holds.
        mDeviceNickName = mModel.getDeviceNick();
        mNickNameTextView.setText(mDeviceNickName);
    }

    /**
     * The hardware-version row is always hidden, yet its label is still filled with the device
     * model string.
     */
    public void updateVersion() {
        LinearLayout rlDeviceVersion = findViewById(R.id.rl_device_hardware_version);
        rlDeviceVersion.setVisibility(View.GONE);
        mSoftwareVersionTextView.setText(mModel.getDevSwVersion());
        mHardwareVersionTextView.setText(mModel.getDevice().getModel());

    }

    /**
     * 获取账户头像并对其进行显示
     */
    public void updateAccountPhoto() {
        // Prefers the cropped icon image for this device ID. If no URI is produced, the file
        // cannot be opened, or the decode yields null, bitmap stays null and the model's default
        // icon is shown instead.
        Uri tempUri = AccountPhotoUtils.generateTempCroppedImageUri(this, mDeviceId);
        Bitmap bitmap = null;
        if (tempUri != null) {
            try {
                bitmap = AccountPhotoUtils.getBitmapFromUri(this, tempUri);
                mDeviceIconImageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "get photo from uri :" + tempUri + " failed Exception:" + e);
            }
        }
        if (bitmap == null) {
            mDeviceIconImageView.setImageResource(mModel.getDefaultIcon());
        }
    }

    /**
     * The listener is detached while setChecked mirrors the model, so this programmatic update
     * does not fire a new write to the device.
     */
    final void updateFreezeState() {
        mFrostPreventSwitcher.setOnCheckedChangeListener(null);
        mFrostPreventSwitcher.setChecked(mModel.getFrostState());
        mFrostPreventSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The switch is disabled until the write reports back. Then updateFreezeState re-reads
            // the model, so after success or failure the switch shows the state the model holds.
            mFrostPreventSwitcher.setEnabled(false);
            mModel.setFrostState(isChecked, new ResultListener() {
                @Override
                public void onResult(boolean success) {
                    mFrostPreventSwitcher.setEnabled(true);
                    updateFreezeState();
                }
            });
        });
    }
}
