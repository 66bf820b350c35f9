/*
 * Generated ButterKnife binder that links APFragment's go-to-AP view to onClick and detaches it
 * again on unbind.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class APFragment_ViewBinding implements Unbinder {
  private APFragment target;

  private View tvGoToAp;

  @UiThread
  public APFragment_ViewBinding(APFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the message names the onClick
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.tv_go_to_ap, "method 'onClick'");
    tvGoToAp = view;
    // The debouncing listener ignores taps that arrive before the previous one has been
    // dispatched, so a quick double tap opens one screen.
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
    // Only one unbind is allowed; target doubles as the bound flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvGoToAp.setOnClickListener(null);
    tvGoToAp = null;
  }
}
