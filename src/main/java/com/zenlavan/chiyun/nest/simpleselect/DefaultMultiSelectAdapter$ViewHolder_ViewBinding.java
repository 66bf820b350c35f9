/*
 * Finds the name label and check box in a multi-select row view and stores them in the holder's
 * fields; unbind clears them again.
 */
package com.zenlavan.chiyun.nest.simpleselect;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class DefaultMultiSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DefaultMultiSelectAdapter.ViewHolder target;

  @UiThread
  public DefaultMultiSelectAdapter$ViewHolder_ViewBinding(DefaultMultiSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing from the row or its view has another class; the quoted field
    // name goes into the message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_select_item_name, "field 'tvName'", TextView.class);
    target.ckbSelect = Utils.findRequiredViewAsType(source, R.id.ckb_select_item_selected, "field 'ckbSelect'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultMultiSelectAdapter.ViewHolder target = this.target;
    // A second unbind fails here, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ckbSelect = null;
  }
}
