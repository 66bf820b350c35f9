/*
 * Shows one device's schedule tasks in a list and lets the user switch tasks on or off, add, edit
 * and delete them. onMyCreate looks the device up from the "device_id" extra, builds the adapter,
 * fills it from the device's task list and registers a change listener, which onMyDestroy removes.
 * Switching a task or deleting one writes a whole task list back to the device through
 * setScheduleTaskList, which reports success through a callback. A field or property change on the
 * device refills the list through refreshView. Add and edit both open ScheduleEditActivity, each
 * with its own request code.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.SimpleDeviceChangeListener;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.DefaultSingleSelectAdapter;
import com.zenlavan.chiyun.widget.adapter.decoration.RecycleViewDivider;
import com.zenlavan.chiyun.widget.adapter.decoration.Type;
import com.zenlavan.chiyun.widget.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScheduleListActivity extends MyBaseActivity {

    public static final String KEY_TASK = "scheduleTask";
    /**
     * The request codes tell an add (null bean, true) apart from an edit (existing bean, false)
     * when ScheduleEditActivity is opened.
     */
    private static final int REQUEST_CODE_ADD = 100;
    private static final int REQUEST_CODE_EDIT = 200;
    @BindView(R.id.recycler_view)
    EmptyRecyclerView recyclerView;
    @BindView(R.id.sr_schedule_task)
    SwipeRefreshLayout srScheduleTask;
    @BindView(R.id.empty_layout)
    FrameLayout emptyView;
    @BindView(R.id.fab_schedule_add)
    FloatingActionButton fabAdd;

    private BaseDevice mDevice;
    private ScheduleListAdapter mAdapter;
    /**
     * Registered on the underlying device in onMyCreate and removed in onMyDestroy, so the same
     * instance must be kept for both calls.
     */
    private SimpleDeviceChangeListener listener = new SimpleDeviceChangeListener() {
        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            // 字段或属性变化时刷新当前界面；设备被删除时关闭界面
            if (change.getType() == Change.ChangeType.Field
                    || change.getType() == Change.ChangeType.Property
                    ) {
                refreshView();
            } else {
                // Any change that is neither Field nor Property is cast to ListChange. The screen
                // closes only when the removed identifiers include this device's DSN.
                ListChange listChange = (ListChange) change;
                if (listChange.getRemovedIdentifiers().contains(
                        mDevice.getDevice().getDsn())) {
                    finish();
                }
            }
        }
    };

    /**
     * The id goes in under "device_id", which initData reads back and looks up as a DSN.
     */
    public static void enter(@NonNull CMActivity activity, String deviceId) {
        Intent intent = new Intent(activity, ScheduleListActivity.class);
        intent.putExtra("device_id", deviceId);
        activity.startActivityRILO(intent);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);
        // The order matters: views must be bound before intView uses them, and mDevice must be set
        // by initData before refreshView and addListener dereference it.
        ButterKnife.bind(this);
        initData();
        intView();
        refreshView();
        mDevice.getDevice().addListener(listener);
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_back_default);
        setTitle(R.string.schedule_task_title);
        setMenu(R.menu.schedule_task_add);
    }

    /**
     * Always false, so intView disables the swipe layout and sets no refresh listener.
     */
    private boolean isSupportPullToRefresh() {
        return false;
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        mDevice.getDevice().removeListener(listener);
    }

    private void initData() {
        // Every later method dereferences mDevice, so the extra must name a DSN that BaseDevice
        // can resolve.
        mDevice = BaseDevice.getDeviceByDsn(getIntent().getStringExtra("device_id"));
    }

    private void intView() {
        fabAdd.setOnClickListener(v -> gotoAdd());
        // A zero result is treated as no layout, and the empty container is then left without
        // content.
        int emptyLayoutId = CMResourceUtils.resolveResourceId(this, R.attr.listEmptyLayout, R.layout.base_empty_view);
        if (emptyLayoutId != 0) {
            View emptyView = getLayoutInflater().inflate(emptyLayoutId, null);
            TextView tv = emptyView.findViewById(R.id.empty_tv);
            if (tv != null) {
                tv.setText(R.string.scheduler_empty_tips);
            }
            this.emptyView.addView(emptyView);
        }

        // 设置adapter
        List<ScheduleTaskBean> list = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScheduleListAdapter(list);
        // Auto-notify is off because refreshView calls clear and addAll back to back and then
        // sends a single notifyDataSetChanged.
        mAdapter.setNotifyOnChange(false); // 刷新时手动调用notifyDataSetChanged
        mAdapter.setSupportModify(true);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecycleViewDivider.Builder(this).setType(Type.WITH_BOTTOM).build());
        mAdapter.setOnItemClickListener(mOnItemClickListener);

        // Each switch toggle in a row ends in updateScheduleTask with that row's bean.
        mAdapter.setItemCheckChangedListener((bean, isChecked) -> updateScheduleTask(bean, isChecked));

        if (isSupportPullToRefresh()) {
            srScheduleTask.setOnRefreshListener(() -> refreshView());
        } else {
            srScheduleTask.setEnabled(false);
        }

        // A zero colour is treated as unresolved, and the layout's default colours stay in place.
        int swipeRefreshColorId = CMResourceUtils.resolveColor(this, R.attr.colorPrimary);
        if (swipeRefreshColorId != 0) {
            srScheduleTask.setColorSchemeColors(swipeRefreshColorId);
        }
    }

    BaseRecyclerViewAdapter.OnItemClickListener mOnItemClickListener = new BaseRecyclerViewAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Passes the bean at the clicked position. Together with the false flag, this opens
            // the editor on an existing task.
            ScheduleTaskBean schedule = mAdapter.get(position);
            ScheduleEditActivity.enter(ScheduleListActivity.this, mDevice.getDsn(), schedule, false, REQUEST_CODE_EDIT);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            // A long press opens a delete sheet for that row's bean.
            showDeleteDialog(mAdapter.get(position));
        }
    };

    /**
     * Builds a bottom-style dialog holding a one-entry centered list with the delete text and a
     * cancel button. Choosing the entry dismisses the dialog and deletes the bean captured here.
     */
    private void showDeleteDialog(ScheduleTaskBean bean) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_recycler_view, null);
        RecyclerView rv = contentView.findViewById(R.id.rv_dialog);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        DefaultSingleSelectAdapter adapter = new DefaultSingleSelectAdapter(Arrays.asList(getString(R.string.schedule_task_delete)));
        adapter.setTextGravity(Gravity.CENTER);
        adapter.setShowSelectIcon(false);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new RecycleViewDivider.Builder(this).setType(Type.WITHOUT_TOP_AND_BOTTOM).build());
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .bottomStyle()
                .customView(contentView, false)
                .negativeText(R.string.cancel)
                .negativeColor(CMResourceUtils.resolveColor(this, android.R.attr.textColorSecondary))
                .setButtonBackgroundLayoutColor(CMResourceUtils.resolveColor(this, R.attr.listItemBackground))
                .autoDismiss(true)
                .show();
        adapter.setOnItemSelectedListener(position -> {
            dialog.dismiss();
            deleteScheduleTask(bean);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onMenuItemClick(int resId) {
        switch (resId) {
            // The toolbar add item follows the same path as the floating button.
            case R.id.menu_schedule_add:
                gotoAdd();
                return true;
        }
        return super.onMenuItemClick(resId);
    }

    private void gotoAdd() {
        // Adding is refused once the device already holds 15 or more tasks. For example, with 14
        // tasks the editor opens and the count can reach 15; with 15 a toast is shown instead.
        if (mDevice.getScheduleTaskList().size() > 14) { //本地限制设备的定时任务数量
            CMToast.toast(this, R.string.schedule_task_add_failed_oversize);
        } else {
            ScheduleEditActivity.enter(this, mDevice.getDsn(), null, true, REQUEST_CODE_ADD);
        }
    }

    /**
     * Rebuilds the adapter from the device's current list. The empty view is attached and the
     * floating add button shown only when the list is empty; otherwise the button is hidden and
     * the toolbar item remains for adding.
     */
    private void refreshView() {
        mAdapter.clear();
        mAdapter.addAll(mDevice.getScheduleTaskList());
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() == 0) {
            recyclerView.setEmptyView(emptyView);
            fabAdd.show();
        } else {
            fabAdd.hide();
        }
    }

    /**
     * Sets the flag on the adapter's bean, then sends the adapter's whole list as the device's new
     * task list. On failure, refreshView reads the device's list back into the adapter.
     */
    private void updateScheduleTask(ScheduleTaskBean model, boolean isChecked) {
        CMLog.e("ScheduleTaskBean", "updateScheduleTask:" + isChecked);
        model.setEnable(isChecked);
        CMLog.e("ScheduleTaskBean", "updateScheduleTask1:" + model.isEnable() + "/" + model.getValue());
        CMLog.e("ScheduleTaskBean", "updateScheduleTask2:" + mAdapter.getObjects().get(0).isEnable() + "/" + mAdapter.getObjects().get(0).getValue());
        mDevice.setScheduleTaskList(mAdapter.getObjects(), isSuccess -> {
            if (!isSuccess) {
                refreshView();
            }
        });
    }

    /**
     * The bean is removed from the list the device returns. Removal uses equals over all four
     * fields, so the first task equal to model goes; if none matches, nothing is sent. A progress
     * dialog covers the write, and a toast reports failure.
     */
    private void deleteScheduleTask(ScheduleTaskBean model) {
        List<ScheduleTaskBean> scheduleTaskBeans = mDevice.getScheduleTaskList();
        if (scheduleTaskBeans.remove(model)) {
            getDialogHelper().showProgress();
            mDevice.setScheduleTaskList(scheduleTaskBeans, isSuccess -> {
                getDialogHelper().hideProgress();
                if (!isSuccess) {
                    CMToast.toast(this, R.string.schedule_task_delete_failed);
                }
            });
        }
    }

}
