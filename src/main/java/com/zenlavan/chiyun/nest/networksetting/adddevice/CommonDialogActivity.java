/*
 * Hosts the device setup flow in a dialog-styled activity. enter packs the config type, SSID and
 * Bluetooth MAC into intent extras; onMyCreate reads them back and, on first creation only, adds a
 * CommonDialogStep1Fragment built from them. The close button finishes the activity.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.enums.ConfigType;
import com.zenlavan.chiyun.nest.networksetting.airkiss.NetworkActivity;

public class CommonDialogActivity extends NetworkActivity implements View.OnClickListener {
  private String mSsid;
  private ConfigType mConfigType;
  private String mBlueToothMac;

  /**
   * The extra keys here must match those read in getData; callers pass null for whichever of SSID
   * and MAC does not apply to the config type.
   */
  public static void enter(@NonNull CMActivity activity, ConfigType configType, String ssid, String blueToothMac) {
    final Intent intent = new Intent(activity, CommonDialogActivity.class);
    intent.putExtra("ConfigType", configType);
    intent.putExtra("SSID", ssid);
    intent.putExtra("BLUE_TOOTH_MAC", blueToothMac);
    activity.startActivityWithAnim(intent, R.anim.fade_in, R.anim.fade_out);
  }

  @Override protected void onActivityFinishByBackPress() {
    super.onActivityFinishByBackPress();
    // Leaving by back press uses the same fade animations as enter.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override
  protected void onMyCreate(Bundle savedInstanceState) {
    super.onMyCreate(savedInstanceState);
    setContentView(R.layout.activity_wifi_dialog);
    ButterKnife.bind(this);
    // Portrait is locked on every API level except 26.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    getData();
    // A recreated activity gets its steps back from the saved state.
    if (savedInstanceState == null) {
      initView();
    }
  }

  private void getData() {
    mConfigType = (ConfigType) getIntent().getSerializableExtra("ConfigType");
    mSsid = getIntent().getStringExtra("SSID");
    mBlueToothMac = getIntent().getStringExtra("BLUE_TOOTH_MAC");
  }

  private void initView() {
    // commitNowAllowingStateLoss adds the step-1 fragment synchronously and does not throw if the
    // state was already saved.
    getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, CommonDialogStep1Fragment.newInstance(mConfigType, mSsid, mBlueToothMac)).commitNowAllowingStateLoss();
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.rl_wifi_dialog_close_btn) {
      finish();
    }
  }
}
