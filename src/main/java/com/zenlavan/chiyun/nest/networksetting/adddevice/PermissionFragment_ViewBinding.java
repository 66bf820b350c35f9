/*
 * Wires PermissionFragment to its layout: it finds four views under the source view, stores three
 * of them as PermissionBtnView fields on the fragment, and sends clicks on all four to the
 * fragment's single onClick through debouncing listeners. The constructor must run on the UI
 * thread once the layout exists, and unbind undoes each step a single time.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.PermissionBtnView;

public class PermissionFragment_ViewBinding implements Unbinder {
  private PermissionFragment target;

  /**
   * Each bound view is kept here, apart from the target's fields, so unbind can still detach its
   * listener after those fields are nulled.
   */
  private View locationView;

  private View wifiView;

  private View blueToothView;

  private View startSearchView;

  @UiThread
  public PermissionFragment_ViewBinding(final PermissionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, so a layout missing any
    // of the four views fails at bind time rather than on the first click.
    view = Utils.findRequiredView(source, R.id.pbv_location, "field 'mLocationPBView' and method 'onClick'");
    target.mLocationPBView = Utils.castView(view, R.id.pbv_location, "field 'mLocationPBView'", PermissionBtnView.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pbv_wifi, "field 'mWifiPBView' and method 'onClick'");
    target.mWifiPBView = Utils.castView(view, R.id.pbv_wifi, "field 'mWifiPBView'", PermissionBtnView.class);
    wifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pbv_blue_tooth, "field 'mBlueToothPBView' and method 'onClick'");
    target.mBlueToothPBView = Utils.castView(view, R.id.pbv_blue_tooth, "field 'mBlueToothPBView'", PermissionBtnView.class);
    blueToothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The start-search view only gets a click handler; no field on the fragment receives it.
    view = Utils.findRequiredView(source, R.id.tv_start_search_in_permission, "method 'onClick'");
    startSearchView = view;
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
    PermissionFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocationPBView = null;
    target.mWifiPBView = null;
    target.mBlueToothPBView = null;

    locationView.setOnClickListener(null);
    locationView = null;
    wifiView.setOnClickListener(null);
    wifiView = null;
    blueToothView.setOnClickListener(null);
    blueToothView = null;
    startSearchView.setOnClickListener(null);
    startSearchView = null;
  }
}
