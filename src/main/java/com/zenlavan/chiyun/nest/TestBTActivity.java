/*
 * A Bluetooth test screen that drives the BTUtils singleton through a provisioning sequence:
 * request location permissions, scan, connect to the first device found, then send a region, a
 * setup token and Wi-Fi credentials. Every button except the permission one starts disabled, and
 * onRequestPermissionGranted enables them together. The scan callbacks and the connect button
 * share firstDeviceMac. The activity registers with EventBus in onMyCreate and unregisters in
 * onMyDestroy.
 */
package com.zenlavan.chiyun.nest;

import android.Manifest;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.util.BTUtils;
import com.zenlavan.chiyun.util.permission.RationWatcher;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestBTActivity extends MyBaseActivity {
    public static final String TAG = "TestBTActivity";

    /**
     * MAC of the first device seen in the current scan. Each scan resets it to null, and the
     * connect button refuses to act while it is null.
     */
    private String firstDeviceMac;
    private boolean isConnected;

    private Button mPermissonBtn;
    private Button mScanBtn;
    private Button mConnectBtn;
    private Button mSetRegionBtn;
    private Button mSetTokenBtn;
    private Button mSetWifiBtn;

    private TextView mScanResult;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);

        setContentView(R.layout.activity_bt_test);

        EventBus.getDefault().register(this);

        mPermissonBtn = findViewById(R.id.btn_request_permission);
        mScanBtn = findViewById(R.id.btn_scan);
        mConnectBtn = findViewById(R.id.btn_connect);
        mSetRegionBtn = findViewById(R.id.btn_set_region);
        mSetTokenBtn = findViewById(R.id.btn_set_setup_token);
        mSetWifiBtn = findViewById(R.id.btn_set_wifi);
        mScanResult = findViewById(R.id.tv_scan_result);

        // These buttons stay disabled until onRequestPermissionGranted reports that fine location
        // was granted.
        mScanBtn.setEnabled(false);
        mConnectBtn.setEnabled(false);
        mSetRegionBtn.setEnabled(false);
        mSetTokenBtn.setEnabled(false);
        mSetWifiBtn.setEnabled(false);


        mPermissonBtn.setOnClickListener(v -> {
            // Both location permissions are requested in one call; the grant handler below looks
            // only for fine location.
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        });

        mScanBtn.setOnClickListener(v -> {
            mScanResult.setText("");
            firstDeviceMac = null;
            BTUtils.getInstance().enable(true);
            // The first callback receives the final success flag and device list; the second fires
            // once per device as it is found.
            BTUtils.getInstance()
                    .scan((success, bleDeviceList) -> {
                                Toast.makeText(this, "扫描" +
                                        (success ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
                                StringBuilder builder = new StringBuilder();
                                // A null or empty final list keeps whatever MAC the progress
                                // callback stored. A non-empty list overrides it with its own
                                // first entry.
                                if (bleDeviceList != null && !bleDeviceList.isEmpty()) {
                                    firstDeviceMac = bleDeviceList.get(0).getMac();
                                    Stream.of(bleDeviceList).forEach(bleDevice -> {
                                        builder.append(bleDevice.getName());
                                        builder.append("\n");
                                    });
                                }
                                // Replaces the names appended during progress with the full list,
                                // one name per line.
                                mScanResult.setText(builder);
                            }
                            , (bleDevice, progress) -> {
                                mScanResult.append("\n" + bleDevice.getName());
                                // Only the first device reported during progress is kept as the
                                // connect target.
                                if (firstDeviceMac == null) {
                                    firstDeviceMac = bleDevice.getMac();
                                }
                            });
        });

        mConnectBtn.setOnClickListener(v -> {
            if (firstDeviceMac != null) {
                // The running scan is cancelled before connecting.
                BTUtils.getInstance().cancelScan();
                // Only a successful connection shows a message; a failed one gives no feedback.
                BTUtils.getInstance().connect(firstDeviceMac, (isConnected, dsn, oemId, oemModel) -> {
                    if (isConnected) {
                        Toast.makeText(this, String.format(Locale.getDefault(),
                                "连接成功！dsn:%s, oemId:%s, oemModel:%s", dsn, oemId, oemModel), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Toast.makeText(this, "没有扫描到设备，请重新扫描", Toast.LENGTH_LONG).show();
            }
        });

        mSetRegionBtn.setOnClickListener(v -> {
            BTUtils.getInstance().setRegion("CN", success -> {
                Toast.makeText(this, "设置区域" + (success ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
            });
        });

        mSetTokenBtn.setOnClickListener(v -> {
            BTUtils.getInstance().setSetupToken("xxxxxxxxx", success -> {
                Toast.makeText(this, "设置SetupToken" + (success ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
            });
        });

        final EditText ssidEdit = findViewById(R.id.edt_ssid);
        final EditText bssidEdit = findViewById(R.id.edt_bssid);
        final EditText pswdEdit = findViewById(R.id.edt_pswd);
        // The fields are read when the button is clicked. The toast reads them again when the
        // callback runs, so edits made in between show up in the message.
        mSetWifiBtn.setOnClickListener(v -> {
            BTUtils.getInstance().setWifi(ssidEdit.getText().toString(),
                    bssidEdit.getText().toString(), pswdEdit.getText().toString(),
                    success -> {
                        Toast.makeText(this, "设置Wifi,SSID:" + ssidEdit.getText() + " /BSSID:"
                                + bssidEdit.getText() + " /密码:" + pswdEdit.getText() + (success ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
                    });
        });
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();

        // Matches the register call in onMyCreate so EventBus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleConnectedChanged(BTUtils.BleConnectedChangedEvent event) {
    }

    @Override
    protected void onRequestPermissionGranted(int requestCode, List<String> pers) {
        // Coarse location alone leaves every button disabled.
        if (pers.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            mScanBtn.setEnabled(true);
            mConnectBtn.setEnabled(true);
            mSetRegionBtn.setEnabled(true);
            mSetTokenBtn.setEnabled(true);
            mSetWifiBtn.setEnabled(true);
        }
    }

    @Override
    protected void onRequestPermissionRationale(int requestCode, RationWatcher watcher) {
        // On cancel, the pending request is dropped from permissionMap before onRationCancel is
        // called. On resume, onRationConfirm is called so the request can continue.
        getDialogHelper().getDialogBuilder()
                .content(R.string.permission_scan_tips)
                .autoDismiss(true)
                .negativeText(R.string.permission_cancel)
                .onNegative((dialog, which) -> {
                    if (permissionMap != null) {
                        permissionMap.remove(requestCode);
                    }
                    watcher.onRationCancel();
                })
                .positiveText(R.string.permission_resume)
                .onPositive((dialog, which) -> watcher.onRationConfirm())
                .show();
    }
}
