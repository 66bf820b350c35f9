/*
 * Finds the name label and selection icon in a single-select row view and stores them in the
 * holder's fields; unbind clears them again.
 */
package com.zenlavan.chiyun.nest.simpleselect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class DefaultSingleSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DefaultSingleSelectAdapter.ViewHolder target;

  @UiThread
  public DefaultSingleSelectAdapter$ViewHolder_ViewBinding(DefaultSingleSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing from the row or its view has another class.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_select_item_name, "field 'tvName'", TextView.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_select_item_selected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultSingleSelectAdapter.ViewHolder target = this.target;
    // Because target is nulled below, any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivSelected = null;
  }
}
