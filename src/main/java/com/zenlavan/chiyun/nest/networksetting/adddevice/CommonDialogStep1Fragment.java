/*
 * Collects the Wi-Fi network name and password and hands them to the second step of the chosen
 * device-setup mode. newInstance packs the mode, and optionally a device SSID and a Bluetooth MAC,
 * into arguments that onCreate reads back. onCreateView builds the form and requests the two
 * location permissions. onResume and the permission result both run the Wi-Fi check, which fills
 * the SSID field and the BSSID or else shows a prompt leading to system Wi-Fi settings. Pressing
 * next reads the password and replaces the content of ll_fragment with the step for the mode,
 * using the ssid, bssid and password fields as the shared state each step receives.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.enums.ConfigType;
import com.zenlavan.chiyun.nest.networksetting.BaseDialogFragment;
import com.zenlavan.chiyun.nest.networksetting.airkiss.AirKissDialogStep2Fragment;
import com.zenlavan.chiyun.nest.networksetting.ap.APDialogStep2Fragment;
import com.zenlavan.chiyun.nest.networksetting.ap.APDialogStep3Fragment;
import com.zenlavan.chiyun.nest.networksetting.bluetooth.BTDialogStep2Fragment;
import com.zenlavan.chiyun.util.WifiConnectService;

public class CommonDialogStep1Fragment extends BaseDialogFragment implements View.OnClickListener {
    private View mRootView;
    private EditText mSSIDEdt;
    private EditText mPassWordEdt;
    private RelativeLayout mChangeWifiLayout;
    private ImageView mVisibleIv;
    private String ssid;
    private String password;
    /**
     * False until the first tap on the eye icon reveals the password; each later tap flips it back
     * and forth.
     */
    private boolean visible;
    /**
     * Set only by checkWifiAndShowDialog and passed on only to the Bluetooth step.
     */
    private String bssid;
    private ConfigType mConfigType;
    /**
     * Built once on first need and reused, so repeated Wi-Fi checks show the same prompt rather
     * than stacking new ones.
     */
    private Dialog dialog;
    /**
     * Stays null when the one-argument newInstance was used; it is forwarded only to the auto AP
     * step.
     */
    private String mDeviceSsid;
    private TextView mNextTv;
    private WifiConnectService mWifiConnectService;
    private String mBlueToothMac;

    public static CommonDialogStep1Fragment newInstance(ConfigType configType) {
        CommonDialogStep1Fragment commonDialogStep1Fragment = new CommonDialogStep1Fragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads; the mode is stored as a Serializable.
        args.putSerializable("ConfigType", configType);
        commonDialogStep1Fragment.setArguments(args);
        return commonDialogStep1Fragment;
    }

    /**
     * Same as the one-argument form, plus the device SSID and Bluetooth MAC under the keys
     * onCreate reads.
     */
    public static CommonDialogStep1Fragment newInstance(ConfigType configType, String ssid, String blueToothMac) {
        CommonDialogStep1Fragment commonDialogStep1Fragment = new CommonDialogStep1Fragment();
        Bundle args = new Bundle();
        args.putSerializable("ConfigType", configType);
        args.putString("SSID", ssid);
        args.putString("BLUE_TOOTH_MAC", blueToothMac);
        commonDialogStep1Fragment.setArguments(args);
        return commonDialogStep1Fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mConfigType = (ConfigType) getArguments().getSerializable("ConfigType");
            // getString returns null for these two keys when they were never put, as with the
            // one-argument newInstance.
            mDeviceSsid = getArguments().getString("SSID");
            mBlueToothMac = getArguments().getString("BLUE_TOOTH_MAC");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ap_dialog_step1, null);
        ButterKnife.bind(this, mRootView);
        // initData runs before initView.
        initData();
        initView();

        if (getContext() != null) {
            int fineLocation = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocation = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            // Both location permissions are requested if either is missing; request code 1 is the
            // value onRequestPermissionsResult checks for.
            if (fineLocation != PackageManager.PERMISSION_GRANTED ||
                    coarseLocation != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getCMActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
        return mRootView;
    }

    private void initData() {
        mWifiConnectService = new WifiConnectService(getCMActivity());
    }

    private void initView() {
        setDialogTitle(mRootView, getString(R.string.add_device_common_dialog_step1_title));
        setCloseBtn(mRootView);
        mSSIDEdt = mRootView.findViewById(R.id.et_ssid);
        mPassWordEdt = mRootView.findViewById(R.id.et_password);
        mChangeWifiLayout = mRootView.findViewById(R.id.change_wifi);
        mNextTv = mRootView.findViewById(R.id.btn_next);
        mChangeWifiLayout.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        mVisibleIv = mRootView.findViewById(R.id.iv_visible);
        // Switching the transformation method moves the cursor, so setSelection to the text length
        // puts it back at the end in both branches.
        mVisibleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!visible) {
                    mPassWordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassWordEdt.setSelection(mPassWordEdt.getText().length());
                    mVisibleIv.setImageResource(R.drawable.ic_add_device_psw_see);
                    visible = !visible;
                } else {
                    mPassWordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassWordEdt.setSelection(mPassWordEdt.getText().length());
                    mVisibleIv.setImageResource(R.drawable.ic_add_device_psw_no_see);
                    visible = !visible;
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the system Wi-Fi settings refreshes the SSID and
        // dismisses the prompt once Wi-Fi is connected.
        checkWifiAndShowDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is read, which is fine location given the order of the
            // request; a denial finishes the whole host activity.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWifiAndShowDialog();
            } else {
                getCMActivity().finish();
            }
        }
    }


    /**
     * @return true : wifi已连接
     */
    private boolean checkWifiAndShowDialog() {
        // Only this method sets ssid. The text in mSSIDEdt is never read back, so the next step
        // receives the connected network's name even if the user edited the field.
        if (getNetworkActivity().isWifiConnected()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ssid = getNetworkActivity().getWifiSSID(getCMActivity());
            bssid = getNetworkActivity().getWifiBSSID(getCMActivity());
            mSSIDEdt.setText(ssid);
            return true;
        }
        showWifiConnectDialog();
        return false;
    }

    private void showWifiConnectDialog() {
        // The dialog is created lazily; later calls only show it again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.connect_wifi)
                    .setMessage(R.string.connect_wifi_tips)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel just closes the prompt; it comes back on the next resume if
                            // Wi-Fi is still not connected.
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.go_connecting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .create();
        }
        // This guard stops a second show call while the prompt is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the prompt here keeps it from outliving the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.btn_next:
                // The password is read at click time, while ssid and bssid keep the values from
                // the last Wi-Fi check.
                password = mPassWordEdt.getText().toString();
                // Only these four modes are handled; any other value makes the next button do
                // nothing.
                switch (mConfigType) {
                    case HAND_AP:
                        gotoHandAPStep2();
                        break;
                    case AIR_KISS:
                        gotoAirKissStep2();
                        break;
                    case AUTO_AP:
                        gotoAutoAPStep2();
                        break;
                    case BLUE_TOOTH:
                        gotoBlueToothStep2();
                        break;
                }
                break;
        }
    }

    private void checkAndEnterHandAPStep2() {
        if (checkWifiAndShowDialog()) {
            gotoHandAPStep2();
        }
    }


    /**
     * Each goto method replaces the content of ll_fragment and adds a named back stack entry, so
     * Back returns to this form.
     */
    private void gotoHandAPStep2() {
        getCMActivity().getSupportFragmentManager().
                beginTransaction().
                replace(R.id.ll_fragment, APDialogStep2Fragment.newInstance(ssid, password))
                .addToBackStack("handAP2")
                .commit();
    }

    private void gotoAirKissStep2() {
        getCMActivity().getSupportFragmentManager().
                beginTransaction().
                replace(R.id.ll_fragment, AirKissDialogStep2Fragment.newInstance(ssid, password))
                .addToBackStack("airKiss2")
                .commit();
    }

    /**
     * The auto AP mode goes straight to APDialogStep3Fragment, passing the device SSID from the
     * arguments and the mode itself.
     */
    private void gotoAutoAPStep2() {
        getCMActivity().getSupportFragmentManager().
                beginTransaction().
                replace(R.id.ll_fragment, APDialogStep3Fragment.newInstance(ssid, password, mDeviceSsid, ConfigType.AUTO_AP))
                .addToBackStack("autoAP2")
                .commit();
    }

    /**
     * Only the Bluetooth step also receives the BSSID and the Bluetooth MAC.
     */
    private void gotoBlueToothStep2() {
        getCMActivity().getSupportFragmentManager().
                beginTransaction().
                replace(R.id.ll_fragment, BTDialogStep2Fragment.newInstance(ssid, bssid, password, mBlueToothMac))
                .addToBackStack("blueTooth2")
                .commit();
    }

}
