/*
 * Adds or edits one scheduled device task: a time, the weekdays it repeats on, and an on or off
 * action. Creation reads the device id, the add flag and the task from the intent, keeps the
 * passed task as the old bean, and edits a separate copy. The time picker, repeat dialog, custom
 * day picker result and action dialog all write into that copy. Saving from the menu checks the
 * copy for conflicts with the device's other tasks, hands the updated list to the device, and
 * finishes only when the device reports success.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.nest.simpleselect.SimpleSelectActivity;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.widget.CMTimePicker;
import com.zenlavan.chiyun.widget.adapter.DefaultSingleSelectAdapter;
import com.zenlavan.chiyun.widget.adapter.decoration.RecycleViewDivider;
import com.zenlavan.chiyun.widget.adapter.decoration.Type;
import com.zenlavan.chiyun.widget.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑定时任务activity
 */
public class ScheduleEditActivity extends MyBaseActivity {
    /**
     * Request code that onActivityResult matches to pick up the custom weekday selection.
     */
    private static final int REQ_SET_REPEAT = 10655;

    //默认开启
    private static final boolean DEFAULT_ENABLE = true;

    //默认时间：早晨7.30
    private static final int DEFAULT_TIME = 7 * 60 + 30;

    //默认重复时间：每天
    private static final RepeatMode DEFAULT_REPEAT_MODE = RepeatModeUtils.arrayToRepeatMode(RepeatModeUtils.REPEAT_MODE_EVERY_DAY);

    //是添加模式的key
    private static final String KEY_IS_ADD = "isAdd";

    //设备对象
    private BaseDevice mDevice;
    //是否为添加模式
    private boolean mAddMode;
    //编辑模式下的旧数据
    private ScheduleTaskBean mOldScheduleTaskBean;
    //新数据
    private ScheduleTaskBean mNewScheduleTaskBean;

    @BindView(R.id.timePicker)
    CMTimePicker timePicker;
    @BindView(R.id.tv_repeat_mode)
    TextView tvRepeatMode;
    @BindView(R.id.ly_repeat_mode)
    LinearLayout lyRepeatMode;
    @BindView(R.id.tv_schedule_action)
    TextView tvScheduleAction;
    @BindView(R.id.ly_schedule_action)
    LinearLayout lyScheduleAction;

    /**
     * A null task makes initData build a default one. The add flag decides both the title and
     * whether saving adds or updates.
     */
    public static void enter(@NonNull CMActivity activity, String deviceId, ScheduleTaskBean scheduleTaskBean,
                             boolean addMode, int requestCode) {
        Intent intent = new Intent(activity, ScheduleEditActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("scheduleTask", scheduleTaskBean);
        intent.putExtra(KEY_IS_ADD, addMode);
        activity.startActivityForResultRILO(intent, requestCode);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit);
        // Binding looks views up in the window, so it must follow setContentView. It must also
        // precede initView, which writes to those views.
        ButterKnife.bind(this);
        // Must run before initView, which reads the new bean created here.
        initData();
        initView();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_close_default);
        // The title depends on mAddMode, which initData sets.
        setTitle(mAddMode ? R.string.schedule_task_title_add : R.string.schedule_task_title_edit);
        setMenu(R.menu.schedule_save);
    }

    @Override
    protected boolean onMenuItemClick(int itemId) {
        // In add mode the task is appended; in edit mode it replaces the old one. Either way the
        // screen closes only after the device confirms.
        if (itemId == R.id.menu_schedule_save) {
            if (mAddMode) {
                addScheduleTask();
            } else {
                updateScheduleTask();
            }
            return true;
        }
        return super.onMenuItemClick(itemId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //自定义重复模式
        if (resultCode == RESULT_OK && requestCode == REQ_SET_REPEAT && data != null) {
            // The picker returns the chosen positions, Monday first; an empty list becomes a mode
            // with no days and shows empty text.
            ArrayList<Integer> selectedList = data.getIntegerArrayListExtra("extraRes");
            if (selectedList != null) {
                mNewScheduleTaskBean.setRepeat(RepeatModeUtils.selectPositionListToRepeatMode(selectedList));
                tvRepeatMode.setText(RepeatModeUtils.getRepeatModeDisplayText(this, mNewScheduleTaskBean.getRepeat()));
            }
        }
    }

    @OnClick({R.id.ly_repeat_mode, R.id.ly_schedule_action})
    public void onViewClicked(View view) {
        // The binding class routes clicks on both rows here.
        if (view.getId() == R.id.ly_repeat_mode) {
            showSetRepeatModeDialog();
        } else if (view.getId() == R.id.ly_schedule_action) {
            showSelectActionDialog();
        }
    }

    private void initData() {
        // The old bean stays as the reference for the unchanged check and for removal from the
        // device list; all edits go to its copy.
        mDevice = BaseDevice.getDeviceByDsn(getIntent().getStringExtra("device_id"));
        //添加模式
        mAddMode = getIntent().getBooleanExtra(KEY_IS_ADD, false);
        //得到原始数据
        mOldScheduleTaskBean = getIntent().getParcelableExtra("scheduleTask");
        //如果没有传递任何数据就新建个默认值
        if (mOldScheduleTaskBean == null) {
            // Default task: time 450 (7 * 60 + 30), every day, enabled, action on.
            mOldScheduleTaskBean = new ScheduleTaskBean(DEFAULT_TIME, DEFAULT_REPEAT_MODE, DEFAULT_ENABLE, ScheduleTaskBean.ACTION_ON);
        }
        //new bean
        mNewScheduleTaskBean = mOldScheduleTaskBean.copy();
    }

    /**
     * Fills the views from the new bean. The time listener writes picker changes straight into the
     * new bean, so the time needs no separate save step.
     */
    private void initView() {
        //设置时间
        timePicker.setTime(mNewScheduleTaskBean.getTime());
        //设置重复模式
        tvRepeatMode.setText(RepeatModeUtils.getRepeatModeDisplayText(this, mNewScheduleTaskBean.getRepeat()));

        //时间更改监听
        timePicker.setOnTimeChangedListener(mNewScheduleTaskBean::setTime);

        // Any action other than ACTION_ON shows the off text.
        tvScheduleAction.setText(mNewScheduleTaskBean.getActionType() == ScheduleTaskBean.ACTION_ON ?
                R.string.schedule_task_action_on :
                R.string.schedule_task_action_off);
    }

    /**
     * 弹出选择重复模式dialog
     */
    private void showSetRepeatModeDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_recycler_view, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_dialog);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Options come from the mode list resource; a custom or no-day mode preselects
        // INDEX_CUSTOM.
        DefaultSingleSelectAdapter adapter = new DefaultSingleSelectAdapter(RepeatModeUtils.getRepeatModeDisplayTextList(this));
        //设置当前选择模式
        adapter.setSelection(RepeatModeUtils.getIndex(mNewScheduleTaskBean.getRepeat()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider.Builder(this).setType(Type.WITHOUT_TOP_AND_BOTTOM).build());
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .bottomStyle()
                .customView(contentView, false)
                .show();
        // The listener is attached after show, and the dialog closes before acting. Choosing
        // custom opens the day picker with the current days preselected, and the result arrives in
        // onActivityResult.
        adapter.setOnItemSelectedListener(position -> {
            dialog.dismiss();
            if (position == RepeatModeUtils.INDEX_CUSTOM) {
                //自定义
                SimpleSelectActivity.enter(this, RepeatModeUtils.getRepeatWeekDisplayTextArray(this),
                        RepeatModeUtils.repeatModeToSelectPositionList(mNewScheduleTaskBean.getRepeat()),
                        getString(R.string.schedule_task_repeat_mode), true, true, REQ_SET_REPEAT);
            } else {
                // A preset replaces the repeat with a fresh RepeatMode rather than changing the
                // existing one.
                mNewScheduleTaskBean.setRepeat(RepeatModeUtils.getRepeatModeByIndex(position));
                tvRepeatMode.setText(RepeatModeUtils.getRepeatModeDisplayText(this, mNewScheduleTaskBean.getRepeat()));
            }
        });
    }

    /**
     * 弹出定时设备动作dialog
     */
    private void showSelectActionDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_recycler_view, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_dialog);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Position 0 is on and 1 is off; setSelection and the listener below rely on this order.
        DefaultSingleSelectAdapter adapter = new DefaultSingleSelectAdapter(Arrays.asList(
                getString(R.string.schedule_task_action_on),
                getString(R.string.schedule_task_action_off)
        ));
        //设置当前动作模式
        adapter.setSelection(mNewScheduleTaskBean.getActionType() == ScheduleTaskBean.ACTION_ON ? 0 : 1);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider.Builder(this).setType(Type.WITHOUT_TOP_AND_BOTTOM).build());
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .bottomStyle()
                .customView(contentView, false)
                .show();
        adapter.setOnItemSelectedListener(position -> {
            dialog.dismiss();
            //0位置为开机，1位置为关机
            mNewScheduleTaskBean.setActionType(position == 0 ? ScheduleTaskBean.ACTION_ON : ScheduleTaskBean.ACTION_OFF);
            tvScheduleAction.setText(mNewScheduleTaskBean.getActionType() == ScheduleTaskBean.ACTION_ON ?
                    R.string.schedule_task_action_on :
                    R.string.schedule_task_action_off);
        });
    }

    /**
     * 更新定时任务
     */
    private void updateScheduleTask() {
        //没有修改任何东西，返回上一页即可
        if (mNewScheduleTaskBean.equals(mOldScheduleTaskBean)) {
            // An unchanged edit closes without contacting the device.
            finish();
        } else {
            // The old bean is removed by equals before the check, so the edited task is not
            // compared with its own previous version.
            List<ScheduleTaskBean> scheduleTaskBeanList = mDevice.getScheduleTaskList();
            //移除旧bean
            scheduleTaskBeanList.remove(mOldScheduleTaskBean);
            //检查冲突
            if (Stream.of(scheduleTaskBeanList).filter(mNewScheduleTaskBean::isConflict).findFirst().isPresent()) {
                // Any remaining task for which isConflict holds blocks the save, and the screen
                // stays open.
                CMToast.toast(this, R.string.schedule_task_save_failed_exist);
            } else {
                //没有冲突，保存数据
                scheduleTaskBeanList.add(mNewScheduleTaskBean);
                // The save is asynchronous: the screen finishes on success and otherwise stays
                // open with an error toast.
                mDevice.setScheduleTaskList(scheduleTaskBeanList, isSuccess -> {
                    if (isSuccess) {
                        //保存成功
                        finish();
                    } else {
                        CMToast.toast(this, R.string.schedule_task_save_failed);
                    }
                });
            }
        }
    }

    /**
     * 添加定时任务
     */
    private void addScheduleTask() {
        // In add mode nothing is replaced, so the new task is checked against every existing task.
        List<ScheduleTaskBean> scheduleTaskBeanList = mDevice.getScheduleTaskList();
        //检查冲突
        if (Stream.of(scheduleTaskBeanList).filter(mNewScheduleTaskBean::isConflict).findFirst().isPresent()) {
            CMToast.toast(this, R.string.schedule_task_save_failed_exist);
        } else {
            //没有冲突，保存数据
            scheduleTaskBeanList.add(mNewScheduleTaskBean);
            // Same asynchronous save as in edit mode: finish on success, error toast otherwise.
            mDevice.setScheduleTaskList(scheduleTaskBeanList, isSuccess -> {
                if (isSuccess) {
                    //保存成功
                    finish();
                } else {
                    CMToast.toast(this, R.string.schedule_task_save_failed);
                }
            });
        }
    }
}
