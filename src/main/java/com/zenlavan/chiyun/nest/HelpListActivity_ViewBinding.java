/*
 * Looks up rv_help_list in the given root view (the activity's decor view by default) and stores
 * it in the activity's recyclerView field, failing if the view is missing or is not an
 * EmptyRecyclerView; unbind sets that field and the target to null, so a second unbind throws.
 */
package com.zenlavan.chiyun.nest;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;

public class HelpListActivity_ViewBinding implements Unbinder {
    private HelpListActivity target;

    @UiThread
    public HelpListActivity_ViewBinding(HelpListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HelpListActivity_ViewBinding(HelpListActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_help_list, "field 'recyclerView'", EmptyRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HelpListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
