/*
 * Fills DeviceSearchAdapter.ViewHolder's icon and name fields from a row view, and nulls them
 * again in unbind.
 */
package com.zenlavan.chiyun.nest.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class DeviceSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceSearchAdapter.ViewHolder target;

  @UiThread
  public DeviceSearchAdapter$ViewHolder_ViewBinding(DeviceSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type; the quoted field
    // name appears in that error message.
    target.deviceIv = Utils.findRequiredViewAsType(source, R.id.iv_device_search, "field 'deviceIv'", ImageView.class);
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.tv_device_search_name, "field 'deviceNameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSearchAdapter.ViewHolder target = this.target;
    // target is nulled just below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceIv = null;
    target.deviceNameTv = null;
  }
}
