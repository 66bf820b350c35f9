/*
 * Fills ScheduleListActivity's four bound view fields from a root view by id, and nulls them again
 * in unbind. Each lookup fails at bind time if the id is missing from the layout or the view has
 * the wrong type.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;

public class ScheduleListActivity_ViewBinding implements Unbinder {
    private ScheduleListActivity target;

    @UiThread
    public ScheduleListActivity_ViewBinding(ScheduleListActivity target) {
        // Without an explicit root, the activity window's decor view is searched, so
        // setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScheduleListActivity_ViewBinding(ScheduleListActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", EmptyRecyclerView.class);
        target.srScheduleTask = Utils.findRequiredViewAsType(source, R.id.sr_schedule_task, "field 'srScheduleTask'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", FrameLayout.class);
        target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fab_schedule_add, "field 'fabAdd'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScheduleListActivity target = this.target;
        // unbind works once per binding: it clears target, and a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.srScheduleTask = null;
        target.emptyView = null;
        target.fabAdd = null;
    }
}
