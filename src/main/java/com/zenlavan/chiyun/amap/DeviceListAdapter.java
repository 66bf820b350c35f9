/*
 * Shows a list of AmapDeviceData rows, all in one layout with BaseDeviceHolder; each row's view
 * model fills the row, and the adapter adds the selection check box. Selection is kept in the row
 * objects, so selectAll, setSelectable and check-box taps all change it there, and
 * getSelectedBaseDevice reads it back for actions on several devices.
 */
package com.zenlavan.chiyun.amap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavan.chiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list. Each row is bound by its device's view model; in selection mode every row shows
 * a check box, and the selected devices can be switched together.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public interface SelectChangedListener {
        void onSelectChanged();
    }

    private final List<AmapDeviceData> mDevices;
    private boolean mSelectable;
    private SelectChangedListener mSelectChangedListener;

    public DeviceListAdapter(@NonNull List<AmapDeviceData> devices) {
        // The list is kept as passed, not copied, so the caller's later edits show up here once
        // the caller notifies the adapter.
        mDevices = devices;
    }

    public List<AmapDeviceData> getDevices() {
        return mDevices;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    /** Leaving selection mode clears the selection. */
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
        if (!selectable) {
            for (AmapDeviceData data : mDevices) {
                data.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectChangedListener(SelectChangedListener listener) {
        mSelectChangedListener = listener;
    }

    public void selectAll(boolean selectAll) {
        for (AmapDeviceData data : mDevices) {
            data.setSelected(selectAll);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        for (AmapDeviceData data : mDevices) {
            if (!data.isSelected()) {
                return false;
            }
        }
        // An empty list counts as not all selected, so a select-all control does not show as
        // checked when there are no rows.
        return !mDevices.isEmpty();
    }

    public List<BaseDevice> getSelectedBaseDevice() {
        List<BaseDevice> devices = new ArrayList<>();
        for (AmapDeviceData data : mDevices) {
            if (data.isSelected()) {
                // Each selected view model is cast to BaseDevice; a view model of another type
                // would throw ClassCastException here.
                devices.add((BaseDevice) data.getViewModel());
            }
        }
        return devices;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the view model, but onCreateViewHolder inflates the same layout
        // and holder for every type.
        return mDevices.get(position).getViewModel().getItemViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_list_selete_device, parent, false);
        view.setOnClickListener(this);
        return new BaseDeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AmapDeviceData data = mDevices.get(position);
        data.getViewModel().bindViewHolder(holder);
        CheckBox select = holder.itemView.findViewById(R.id.cb_device);
        select.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
        select.setChecked(data.isSelected());
        // The click listener is set again on every bind because rows are recycled; the new lambda
        // replaces the one tied to the row's previous data, so a tap updates the row now shown.
        select.setClickable(true);
        select.setOnClickListener(v -> {
            // Only a tap reaches here; the setChecked call during binding does not fire a click
            // listener, so rebinding never notifies the listener.
            data.setSelected(select.isChecked());
            if (mSelectChangedListener != null) {
                mSelectChangedListener.onSelectChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }
}
