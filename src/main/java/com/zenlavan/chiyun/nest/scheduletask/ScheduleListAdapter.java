/*
 * Renders each ScheduleTaskBean as an item_alarm_clock row showing time, action, repeat text and
 * an enable switch. The activity supplies the data list, turns modification on with
 * setSupportModify, and receives switch changes through OnItemCheckChangedListener. Each bind
 * reattaches the switch listener so that the callback carries the bean currently shown in that
 * row.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewHolder;

import java.util.List;
import java.util.Locale;

public class ScheduleListAdapter  extends BaseRecyclerViewAdapter<ScheduleTaskBean> {

    /**
     * When false, updateView disables each row's switch, so tasks are shown but cannot be toggled.
     */
    private boolean supportModify;

    public ScheduleListAdapter(List<ScheduleTaskBean> data) {
        super(data);
    }

    public void setSupportModify(boolean supportModify){
        this.supportModify = supportModify;
    }

    @Override
    public BaseRecyclerViewHolder onCreateHolderView(Context context, int viewType, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_alarm_clock, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends BaseRecyclerViewHolder<ScheduleTaskBean> {

        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.tv_action)
        TextView tvAction;

        @BindView(R.id.tv_period)
        TextView tvPeriod;

        @BindView(R.id.sw_schedule)
        Switch swSchedule;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        protected void updateView(ScheduleTaskBean data, int position) {
            // Minutes since midnight become HH:MM; for example, 545 gives 545/60 = 9 and 545%60 =
            // 5, so "09:05".
            String text = String.format(Locale.getDefault(), "%02d:%02d", data.getTime() / 60, data.getTime() % 60);
            tvTime.setText(text);
            // Any action value other than ACTION_ON shows the off text.
            tvAction.setText(data.getActionType() == ScheduleTaskBean.ACTION_ON ? R.string.schedule_task_action_on : R.string.schedule_task_action_off);
            //先移除监听再设置选中状态，避免复用item时setChecked触发回调，然后重新添加监听
            swSchedule.setOnCheckedChangeListener(null);
            swSchedule.setChecked(data.isEnable());
            // The lambda captures this bind's data, so a toggle reports the bean currently shown
            // rather than one from an earlier use of the holder.
            swSchedule.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(itemCheckChangedListener!=null){
                    itemCheckChangedListener.onItemCheckChanged(data,isChecked);
                }
            });
            swSchedule.setEnabled(supportModify);

            // The repeat text comes from RepeatModeUtils using the view's own context.
            tvPeriod.setText(RepeatModeUtils.getRepeatModeDisplayText(tvPeriod.getContext(), data.getRepeat()));

        }

    }
    public void setItemCheckChangedListener(OnItemCheckChangedListener listener){
        this.itemCheckChangedListener = listener;
    }
    public interface OnItemCheckChangedListener{
        void onItemCheckChanged(ScheduleTaskBean model, boolean isChecked);
    }
    /**
     * Null until the activity sets it; the switch callback checks for null before forwarding.
     */
    private OnItemCheckChangedListener itemCheckChangedListener;
}
