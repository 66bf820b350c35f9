/*
 * Connects ScheduleEditActivity's view fields to views found by id, and wires clicks on the repeat
 * and action rows to its onViewClicked through a debouncing listener. The one-argument constructor
 * searches the window's decor view, so the layout must already be set. unbind nulls the fields and
 * detaches both listeners; a second call throws because target was cleared by the first.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.CMTimePicker;

public class ScheduleEditActivity_ViewBinding implements Unbinder {
    private ScheduleEditActivity target;

    /**
     * Kept only so unbind can remove the click listeners.
     */
    private View lyRepeatModeView;
    private View lyScheduleActionView;

    @UiThread
    public ScheduleEditActivity_ViewBinding(ScheduleEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScheduleEditActivity_ViewBinding(ScheduleEditActivity target, View source) {
        this.target = target;

        // The required lookups fail if an id is missing or the view has another type, so the
        // layout must contain all five views.
        target.timePicker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", CMTimePicker.class);
        target.tvRepeatMode = Utils.findRequiredViewAsType(source, R.id.tv_repeat_mode, "field 'tvRepeatMode'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ly_repeat_mode, "field 'lyRepeatMode' and method 'onViewClicked'");
        target.lyRepeatMode = Utils.castView(view, R.id.ly_repeat_mode, "field 'lyRepeatMode'", LinearLayout.class);
        lyRepeatModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvScheduleAction = Utils.findRequiredViewAsType(source, R.id.tv_schedule_action, "field 'tvScheduleAction'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ly_schedule_action, "field 'lyScheduleAction' and method 'onViewClicked'");
        target.lyScheduleAction = Utils.castView(view, R.id.ly_schedule_action, "field 'lyScheduleAction'", LinearLayout.class);
        lyScheduleActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ScheduleEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timePicker = null;
        target.tvRepeatMode = null;
        target.lyRepeatMode = null;
        target.tvScheduleAction = null;
        target.lyScheduleAction = null;

        // Listeners are removed before the references are dropped, so the rows no longer call into
        // the activity.
        lyRepeatModeView.setOnClickListener(null);
        lyRepeatModeView = null;
        lyScheduleActionView.setOnClickListener(null);
        lyScheduleActionView = null;
    }
}
