/*
 * Wires the settings link in APDialogStep2Fragment's view to its onClick through a debouncing
 * listener, and removes that wiring on unbind.
 */
package com.zenlavan.chiyun.nest.networksetting.ap;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class APDialogStep2Fragment_ViewBinding implements Unbinder {
  private APDialogStep2Fragment target;

  private View goToWifiSettingView;

  @UiThread
  public APDialogStep2Fragment_ViewBinding(final APDialogStep2Fragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this view; the string names the bound method in that error.
    view = Utils.findRequiredView(source, R.id.tv_ap_go_to_wifi_setting, "method 'onClick'");
    goToWifiSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails at once; clearing target and the listener lets the fragment and its
    // view be released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    goToWifiSettingView.setOnClickListener(null);
    goToWifiSettingView = null;
  }
}
