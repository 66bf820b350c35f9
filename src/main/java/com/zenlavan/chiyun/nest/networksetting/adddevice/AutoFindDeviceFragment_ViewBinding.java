/*
 * Binds AutoFindDeviceFragment's three views by ID and routes search-button clicks to its onClick.
 * The constructor fails at once through Utils when a required view is missing, and unbind clears
 * the fields and the click listener, throwing if it is called a second time.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;

public class AutoFindDeviceFragment_ViewBinding implements Unbinder {
  private AutoFindDeviceFragment target;

  private View searchBtnView;

  @UiThread public AutoFindDeviceFragment_ViewBinding(final AutoFindDeviceFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_find_device_list, "field 'recyclerView'", EmptyRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_start_search_in_auto, "field 'mSearchBtn' and method 'onClick'");
    target.mSearchBtn = Utils.castView(view, R.id.tv_start_search_in_auto, "field 'mSearchBtn'", Button.class);
    searchBtnView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before onClick is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mDeviceSearchIv = Utils.findRequiredViewAsType(source, R.id.iv_auto_find_device_search, "field 'mDeviceSearchIv'", ImageView.class);
  }

  @Override @CallSuper public void unbind() {
    AutoFindDeviceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes a repeated unbind hit the check above.
    this.target = null;

    target.recyclerView = null;
    target.mSearchBtn = null;
    target.mDeviceSearchIv = null;

    // The listener holds the fragment, so removing it releases that reference from the view.
    searchBtnView.setOnClickListener(null);
    searchBtnView = null;
  }
}
