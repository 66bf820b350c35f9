/*
 * Second AP setup step, shown as a dialog fragment. It keeps the home Wi-Fi name and password from
 * its arguments and waits for the phone to join a network whose name ends in a dash followed by 12
 * hex digits. On resume, the first matching SSID is stored in uSmartSSID and the fragment is
 * replaced by APDialogStep3Fragment, which gets the home network details, that SSID and
 * ConfigType.HAND_AP. The settings link clears uSmartSSID before opening the Wi-Fi settings, so
 * the next resume can move on again.
 */
package com.zenlavan.chiyun.nest.networksetting.ap;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.enums.ConfigType;
import com.zenlavan.chiyun.nest.networksetting.BaseDialogFragment;

import java.util.regex.Pattern;

/**
 * AP 配网第二步：引导用户连接设备热点
 */
public class APDialogStep2Fragment extends BaseDialogFragment implements View.OnClickListener {

    private View mRootView;
    private TextView mNextTv;
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_SSID = "ssid";
    private String password;
    private String ssid;
    /**
     * SSID of the matching network that already led to step 3; null until then, and null again
     * after the settings link is tapped.
     */
    private String uSmartSSID;

    public static Fragment newInstance(String ssid, String password) {
        APDialogStep2Fragment fragment = new APDialogStep2Fragment();
        Bundle argument = new Bundle();
        argument.putString(KEY_SSID, ssid);
        argument.putString(KEY_PASSWORD, password);
        fragment.setArguments(argument);
        return fragment;
    }

    public static final String ACTION_FINISH = "com.zenlavan.chiyun.nest.onboading.APConnectWifiStep3Activity.finish";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ssid = getArguments().getString(KEY_SSID);
            password = getArguments().getString(KEY_PASSWORD);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ap_dialog_step2, null);
        ButterKnife.bind(this, mRootView);
        initView();
        return mRootView;
    }

    private void initView() {
        setDialogTitle(mRootView, getString(R.string.add_device_ap_dialog_step2_title));
        setCloseBtn(mRootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This local variable shadows the field: it holds the network connected now, while
        // this.ssid is the one from the arguments.
        String ssid = getNetworkActivity().getWifiSSID(getCMActivity());
        // Back from step 3 resumes this step on the same hotspot: it moves on again only after the
        // user has been to the Wi-Fi settings.
        if (uSmartSSID == null && validSSID(ssid)) {
            uSmartSSID = ssid;
            getCMActivity().getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.ll_fragment, APDialogStep3Fragment.newInstance(this.ssid, password, uSmartSSID, ConfigType.HAND_AP))
                    .addToBackStack("23")
                    .commit();
        }
    }

    /**
     * The last dash must sit 13 characters from the end, which leaves exactly 12 characters after
     * it. A 19-character name with its last dash at index 6 passes (19 - 13 = 6), and the 12
     * characters from index 7 are then matched. With no dash, lastIndexOf gives -1, so only a
     * 12-character name passes, and it is checked whole.
     */
    private boolean validSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        int lastIndex = ssid.lastIndexOf("-");
        if (lastIndex != ssid.length() - 13) {
            return false;
        }
        // 12 位十六进制（MAC）正则
        String regex ="^([0-9a-fA-F]{12})$";
        String mac = ssid.substring(lastIndex + 1);
        return Pattern.compile(regex).matcher(mac).matches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.tv_ap_go_to_wifi_setting)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ap_go_to_wifi_setting) {
            uSmartSSID = null;
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
