/*
 * RecyclerView adapter for device search results. The list goes to the base adapter, and each row
 * is inflated from item_device_search. The row's views are filled into ViewHolder fields through
 * ButterKnife. updateView shows the device name and picks a WiFi or Bluetooth icon from the search
 * type.
 */
package com.zenlavan.chiyun.nest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.beans.DeviceSearchBean;
import com.zenlavan.chiyun.enums.DeviceSearchType;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewHolder;

import java.util.List;

public class DeviceSearchAdapter extends BaseRecyclerViewAdapter<DeviceSearchBean> {
    private List<DeviceSearchBean> data;
    private Context mContext;

    public DeviceSearchAdapter(Context context,List<DeviceSearchBean> data) {
        super(data);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateHolderView(Context context, int viewType, ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_search, parent, false));
    }

    public class ViewHolder extends BaseRecyclerViewHolder<DeviceSearchBean> {
        @BindView(R.id.iv_device_search)
        ImageView deviceIv;
        @BindView(R.id.tv_device_search_name)
        TextView deviceNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Uses the generated ViewBinding class to assign the @BindView fields; updateView
            // relies on them being set.
            ButterKnife.bind(this,itemView);
        }

        @Override
        protected void updateView(DeviceSearchBean data, int position) {
            deviceNameTv.setText(data.getDeviceName());
            // A search type other than WiFi or BlueTooth sets no image, so the row keeps whatever
            // image its view already held.
            if (data.getDeviceSearchType()==DeviceSearchType.WiFi){
                deviceIv.setImageResource(R.drawable.ic_wifi_device);
            }else if (data.getDeviceSearchType()==DeviceSearchType.BlueTooth){
                deviceIv.setImageResource(R.drawable.ic_bluetooth_device);
            }
        }
    }
}
