/*
 * Generated ButterKnife binder that links AirKissFragment's go-to-AirKiss view to onClick and
 * detaches it again on unbind.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class AirKissFragment_ViewBinding implements Unbinder {
  private AirKissFragment target;

  private View tvGoToAirKiss;

  @UiThread
  public AirKissFragment_ViewBinding(AirKissFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if fragment_air_kiss lacks this id, and the message names the
    // onClick method that needed it.
    view = Utils.findRequiredView(source, R.id.tv_go_to_air_kiss, "method 'onClick'");
    tvGoToAirKiss = view;
    // The debouncing listener ignores taps that arrive before the previous one has been
    // dispatched, so a double tap opens one screen.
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
    // Only one unbind is allowed; target doubles as the bound flag, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvGoToAirKiss.setOnClickListener(null);
    tvGoToAirKiss = null;
  }
}
