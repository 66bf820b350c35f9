/*
 * Fills the four row views of ScheduleListAdapter.ViewHolder (time, action and period text, and
 * the enable switch) from the row root passed in. The holder's constructor triggers it through
 * ButterKnife.bind(this, v). A missing id or a wrong view type fails at bind time, and unbind
 * clears the fields once; a second call throws IllegalStateException.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;

public class ScheduleListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ScheduleListAdapter.ViewHolder target;

    @UiThread
    public ScheduleListAdapter$ViewHolder_ViewBinding(ScheduleListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", TextView.class);
        target.tvPeriod = Utils.findRequiredViewAsType(source, R.id.tv_period, "field 'tvPeriod'", TextView.class);
        target.swSchedule = Utils.findRequiredViewAsType(source, R.id.sw_schedule, "field 'swSchedule'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScheduleListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTime = null;
        target.tvAction = null;
        target.tvPeriod = null;
        target.swSchedule = null;
    }
}
