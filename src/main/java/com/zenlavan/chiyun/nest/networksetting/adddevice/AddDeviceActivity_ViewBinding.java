/*
 * Generated ButterKnife binder for AddDeviceActivity. It finds the four tab views and routes each
 * click through a debouncing listener to the activity's single onClick, which branches on the view
 * id. On unbind it removes those listeners and drops its references, so the views and the activity
 * can be released.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  private AddDeviceActivity target;

  private View llTabAutoFind;

  private View llTabAirKiss;

  private View llTabApMode;

  private View llTabQrCode;

  @UiThread
  public AddDeviceActivity_ViewBinding(AddDeviceActivity target) {
    // The activity form binds against the window's decor view, so the tab ids are searched across
    // the whole content set by setContentView; ButterKnife.bind(this) in the activity reaches this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView throws if its id is absent, so the layout must contain all four tabs
    // or binding fails during onMyCreate.
    view = Utils.findRequiredView(source, R.id.ll_tab_auto_find, "method 'onClick'");
    llTabAutoFind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_tab_air_kiss, "method 'onClick'");
    llTabAirKiss = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_tab_ap_mode, "method 'onClick'");
    llTabApMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_tab_qr_code, "method 'onClick'");
    llTabQrCode = view;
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
    // target doubles as the bound flag, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners cuts the path from each tab view back to the activity that the
    // anonymous listeners hold through target.
    llTabAutoFind.setOnClickListener(null);
    llTabAutoFind = null;
    llTabAirKiss.setOnClickListener(null);
    llTabAirKiss = null;
    llTabApMode.setOnClickListener(null);
    llTabApMode = null;
    llTabQrCode.setOnClickListener(null);
    llTabQrCode = null;
  }
}
