/*
 * Shows the user's own devices as a checkable list, then shares the checked ones with an email
 * address read from a scanned QR code. The device manager listener fills and updates mData, which
 * SelectDeviceAdapter shares, so row clicks, select-all and the share button all read and write
 * the same selection flags. The share button saves the checked devices in mSelected and starts the
 * scanner. The scan result arrives in onActivityResult, which passes mSelected to shareDevices.
 * shareDevices drops devices already shared with that email and sends the rest to share, which
 * creates the shares one after another.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AmapDeviceData;
import com.zenlavan.chiyun.amap.BaseDeviceHolder;
import com.zenlavan.chiyun.amap.DeviceListAdapter;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class ShareDeviceActivity extends MyBaseActivity implements AylaDeviceManager.DeviceManagerListener {

    /**
     * Holds only devices the user owns. The adapter is built on this same list, so changes made
     * here appear once the adapter is notified.
     */
    private List<AmapDeviceData> mData;
    private DeviceListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Guards deviceManagerInitComplete so the list is built only once. It can be called both
     * directly from initDevices and as a listener callback.
     */
    private boolean init;
    /**
     * Saved when the share button is pressed and read again in onActivityResult, because the scan
     * result comes back through a separate callback.
     */
    private List<AylaDevice> mSelected;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        initData();
        initView();
        initDevices();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_back_default);
        setMenu(R.menu.select_all);
        setTitle(R.string.menu_share_device);

        // Sets select-all visibility and title from the current list.
        refreshSelectItem();
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // Stops device manager callbacks from reaching this activity after it is destroyed.
        AMAPCore.sharedInstance().getDeviceManager().removeListener(this);
    }

    @Override
    protected boolean onMenuItemClick(int menuResourceId) {
        if (menuResourceId == R.id.action_select_all) {
            if (mAdapter != null) {
                // Works as a toggle: a fully checked list is cleared, and a partly checked or
                // empty selection becomes fully checked.
                mAdapter.selectAll(!mAdapter.isAllSelected());
                refreshSelectItem();
            }
            return true;
        }
        return super.onMenuItemClick(menuResourceId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, and the
        // contents are null when the scan is cancelled. Both cases fall through to super.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null && intentResult.getContents() != null) {
            String result = intentResult.getContents();
            // The scanned text must be an email. The share is sent with no role, no start or end
            // date, and write access.
            if (Utils.isEmailValid(result)) {
                shareDevices(result, null, null, null, false, mSelected);
            } else {
                CMToast.toast(this, R.string.qrcode_error);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initData() {
        mData = new ArrayList<>();
    }

    private void initView() {

        mRecyclerView = findViewById(R.id.recycler_list);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //重写生成默认的LayoutParams的方法，修改default的宽高
                // wrap_content表示子View大小由其内容或背景drawable大小决定
                // match_parent表示子View大小将填充其父容器或View的大小，
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        });

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(v -> {
            // The selection is captured now, because the scan happens in another activity and the
            // result comes back later.
            mSelected = getSelectedDevice();
            if (!mSelected.isEmpty()) {
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setBeepEnabled(true);
                // Scanning runs in ScanActivity, and its result returns through onActivityResult.
                integrator.setCaptureActivity(ScanActivity.class);
                integrator.initiateScan();

            } else {
                CMToast.toast(this, R.string.sharing_with_others_empty);
            }
        });
    }

    private List<AylaDevice> getSelectedDevice() {
        // Keeps the order of mData. Returns an empty list when nothing is checked.
        List<AylaDevice> devices = new ArrayList<>();
        for (AmapDeviceData data : mData) {
            if (data.isSelected()) {
                devices.add(data.getViewModel().getDevice());
            }
        }
        return devices;
    }

    private void initDevices() {
        AMAPCore.sharedInstance().getDeviceManager().addListener(this);
        // When the manager is already Ready, the list is built right away instead of waiting for a
        // callback. The init flag stops a later call from building it again.
        if (AMAPCore.sharedInstance().getDeviceManager().getState() == AylaDeviceManager.DeviceManagerState.Ready) {
            deviceManagerInitComplete(null);
        }
    }

    private void refreshSelectItem() {
        // Hidden when there are no devices. The title is only updated once the adapter exists.
        setMenuItemVisible(R.id.action_select_all, !mData.isEmpty());
        if (mAdapter != null) {
            if (mAdapter.isAllSelected()) {
                setMenuItemTitle(R.id.action_select_all, R.string.device_select_none);
            } else {
                setMenuItemTitle(R.id.action_select_all, R.string.device_select_all);
            }
        }
    }

    private void shareDevices(final String email, final String role, final Calendar startDate,
                              final Calendar stopDate, final boolean readonly, List<AylaDevice> devices) {
        // A null or empty device list returns early, before any progress dialog is shown.
        final Queue<AylaDevice> sharingQueue = new LinkedList<>();
        if (devices != null) {
            sharingQueue.addAll(devices);
        }
        if (sharingQueue.isEmpty()) {
            return;
        }
        getDialogHelper().showProgress(R.string.creating_share_body);

        // Removes every queued device whose DSN matches the resource id of an existing share for
        // the same email, compared case-insensitively. Example: with A and B selected and A
        // already shared with this email, only B stays queued. If every device is already shared,
        // the code reports success and finishes without creating anything.
        AMAPCore.sharedInstance().getSessionManager().fetchOwnedShares(ownedShares -> {
            if (ownedShares != null) {
                for (AylaShare share : ownedShares) {
                    if (email.equalsIgnoreCase(share.getUserEmail())) {
                        Iterator<AylaDevice> iterator = sharingQueue.iterator();
                        while (iterator.hasNext()) {
                            AylaDevice device = iterator.next();
                            if (device.getDsn().equals(share.getResourceId())) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            if (sharingQueue.isEmpty()) {

                CMToast.toast(this, R.string.share_device_success);
                getDialogHelper().hideProgress();
                finish();
                return;
            }
            share(sharingQueue, email, role, startDate, stopDate, readonly);
        }, e -> {
            LogUtil.e("fetchOwnedShares : " + e.getMessage());
            CMToast.toast(this, R.string.share_device_failed);
            getDialogHelper().hideProgress();
        });


    }

    /**
     * Creates shares one at a time. The first device is taken here, and each successful response
     * takes the next device, until the queue is empty and the activity finishes. Any error stops
     * the chain: shares already created stay, and the remaining devices are not tried.
     */
    private void share(final Queue<AylaDevice> sharingQueue, final String email, final String role, final Calendar startDate, final Calendar stopDate, final boolean readonly) {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        // From onActivityResult both dates are null, so sharingStart and sharingEnd are null. The
        // 'Z' in the pattern is quoted text, not a zone field.
        final String sharingStart = startDate != null ? dateFormat.format(startDate.getTime()) : null;
        final String sharingEnd = stopDate != null ? dateFormat.format(stopDate.getTime()) : null;
        // An empty role is treated the same as no role.
        final String sharingRole = (role == null || role.equals("")) ? null : role;
        // remove() throws on an empty queue. shareDevices only calls share with at least one
        // device queued.
        AylaDevice device = sharingQueue.remove();
        AylaShare share = device.shareWithEmail(email, readonly ? AylaShare.ShareAccessLevel.READ.stringValue() : AylaShare.ShareAccessLevel.WRITE.stringValue(), sharingRole, sharingStart, sharingEnd);
        ErrorListener errorListener = e -> {
            LogUtil.e("createShare : " + e.getMessage());
            CMToast.toast(this, R.string.share_device_failed);
            getDialogHelper().hideProgress();
        };

        Response.Listener<AylaShare> listener = new Response.Listener<AylaShare>() {
            @Override
            public void onResponse(AylaShare aylaShare) {
                if (sharingQueue.isEmpty()) {
                    CMToast.toast(ShareDeviceActivity.this, R.string.share_device_success);
                    getDialogHelper().hideProgress();
                    finish();
                } else {
                    AylaDevice device = sharingQueue.remove();
                    AylaShare share = device.shareWithEmail(email, readonly ? AylaShare.ShareAccessLevel.READ.stringValue() : AylaShare.ShareAccessLevel.WRITE.stringValue(), sharingRole, sharingStart, sharingEnd);
                    // Passes this same listener again, so the next success continues the chain.
                    AMAPCore.sharedInstance().getSessionManager().createShare(share, null, this, errorListener);
                }
            }
        };

        // Starts the chain with the first device. Later calls in onResponse pass null where this
        // call passes the resource string.
        AMAPCore.sharedInstance().getSessionManager().createShare(share, "u-smart_resource_share", listener, errorListener);
    }

    @Override
    public synchronized void deviceManagerInitComplete(Map<String, AylaError> aylaErrorMap) {
        // synchronized together with the init flag, so two calls cannot both build the list.
        if (!init) {
            init = true;
            mAdapter = new SelectDeviceAdapter(mData);
            List<AylaDevice> devices = AMAPCore.sharedInstance().getDeviceManager().getDevices();
            // Discards any entries deviceListChanged added before init, then rebuilds the list
            // from the manager's current devices.
            mData.clear();
            for (AylaDevice device : devices) {
                // Only devices the user owns are listed.
                if (device.amOwner()) {
                    AmapDeviceData deviceData = new AmapDeviceData();
                    deviceData.setViewModel(AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(device));
                    mData.add(deviceData);
                }
            }
            // Sorted before the adapter is attached, so the first layout already shows online
            // devices first.
            shortDevices();
            mRecyclerView.setAdapter(mAdapter);
            refreshSelectItem();
        }
    }

    @Override
    public void deviceManagerInitFailure(AylaError aylaError, AylaDeviceManager.DeviceManagerState deviceManagerState) {

    }

    @Override
    public void deviceManagerError(AylaError aylaError) {

    }

    @Override
    public void deviceListChanged(ListChange listChange) {

        // Adds newly listed owned devices, drops removed ones by DSN, re-sorts and refreshes.
        // Before init the adapter is null, so only mData changes.
        if (listChange == null) {
            return;
        }
        List<AylaDevice> addedDevices = listChange.getAddedItems();
        Set<String> removedDevices = listChange.getRemovedIdentifiers();

        if (addedDevices != null) {
            for (AylaDevice device : addedDevices) {
                if (device.amOwner()) {
                    AmapDeviceData deviceData = new AmapDeviceData();
                    deviceData.setViewModel(AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(device));
                    mData.add(deviceData);
                }
            }
        }

        if (removedDevices != null && !removedDevices.isEmpty()) {
            Iterator<AmapDeviceData> dataIterator = mData.iterator();
            while (dataIterator.hasNext()) {
                AmapDeviceData deviceData = dataIterator.next();
                // Matches on DSN, the identifier this code uses for removed devices.
                if (removedDevices.contains(deviceData.getViewModel().getDevice().getDsn())) {
                    dataIterator.remove();
                }
            }
        }
        shortDevices();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        refreshSelectItem();

    }

    private void shortDevices() {
        // Collections.sort is stable, so this only moves online devices ahead and keeps the order
        // within each group. Example: off A, on B, off C, on D becomes B, D, A, C.
        Collections.sort(mData, new Comparator<AmapDeviceData>() {
            @Override
            public int compare(AmapDeviceData o1, AmapDeviceData o2) {
                AylaDevice.ConnectionStatus connectionStatus1 = o1.getViewModel().getDevice().getConnectionStatus();
                AylaDevice.ConnectionStatus connectionStatus2 = o2.getViewModel().getDevice().getConnectionStatus();
                boolean on1 = (connectionStatus1 == AylaDevice.ConnectionStatus.Online);
                boolean on2 = (connectionStatus2 == AylaDevice.ConnectionStatus.Online);
                if (on1 != on2) {
                    return on1 ? -1 : 1;
                }
                return 0;
            }
        });
    }

    public static class SelectBaseDeviceHolder extends BaseDeviceHolder {

        protected AppCompatCheckBox mSelectCb;

        public SelectBaseDeviceHolder(View root) {
            super(root);
            mSelectCb = root.findViewById(R.id.cb_device);
            // The checkbox ignores taps, so a tap goes to the row's click listener, which toggles
            // the data flag and then updates the box.
            mSelectCb.setClickable(false);
        }
    }

    public class SelectDeviceAdapter extends DeviceListAdapter {

        public SelectDeviceAdapter(@NonNull List<AmapDeviceData> data) {
            super(data);
        }

        /**
         * 全选
         */
        @Override
        public void selectAll(boolean selectAll) {
            // Iterates the activity's mData, the same list the adapter was built on.
            for (AmapDeviceData data : ShareDeviceActivity.this.mData) {
                data.setSelected(selectAll);
            }
            notifyDataSetChanged();
        }

        /**
         * 是否全选
         *
         * @return 是否全选
         */
        @Override
        public boolean isAllSelected() {
            for (AmapDeviceData data : ShareDeviceActivity.this.mData) {
                if (!data.isSelected()) {
                    return false;
                }
            }
            // An empty list reports false, so the menu title offers select all rather than select
            // none.
            return !ShareDeviceActivity.this.mData.isEmpty();
        }

        /**
         * Linear search comparing each device's DSN. Returns null if none matches.
         */
        private AmapDeviceData getDataById(String dsn) {
            for (AmapDeviceData data : getDevices()) {
                if (data.getViewModel().getDevice().getDsn().equals(dsn)) {
                    return data;
                }
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // onClick expects the row view's tag to be its holder. Other tags are ignored.
            if (tag instanceof SelectBaseDeviceHolder) {
                SelectBaseDeviceHolder holder = (SelectBaseDeviceHolder) tag;
                // A click whose holder id matches no listed DSN changes nothing.
                AmapDeviceData data = getDataById(holder.mId);
                if (data != null) {
                    data.setSelected(!data.isSelected());
                    holder.mSelectCb.setChecked(data.isSelected());
                    // Refreshed so the menu title changes when the last box is checked or one is
                    // cleared.
                    refreshSelectItem();
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout manager's default params set the row's
            // size, with full width from the override in initView.
            View view = View.inflate(parent.getContext(), R.layout.content_list_selete_device, null);
            // Every row shares the adapter as its click listener.
            view.setOnClickListener(this);
            return new SelectBaseDeviceHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // 通知view model绑定viewholder
            getDevices().get(position).getViewModel().bindViewHolder(viewHolder);
            // Rows are recycled, so the checkbox is always reset from the data's selected flag.
            // Otherwise a reused row would show the check state of another device.
            if (viewHolder instanceof SelectBaseDeviceHolder) {
                ((SelectBaseDeviceHolder) viewHolder).mSelectCb.setChecked(getDevices().get(position).isSelected());
            }
        }
    }

}
