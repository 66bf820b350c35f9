/*
 * Holds the views of one device row, looked up by id once in the constructor so binding code reads
 * fields instead of searching the layout; enableAll dims the row and disables its controls
 * together.
 */
package com.zenlavan.chiyun.amap;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavan.chiyun.R;

import java.lang.ref.WeakReference;

/**
 * The views of one device row (layout content_list_selete_device). The row's root view carries
 * the holder as its tag.
 */
public class BaseDeviceHolder extends RecyclerView.ViewHolder {

    public String mId;
    public TextView mNameTextView;
    public TextView mIdTextView;
    public View mWarnBtn;
    public TextView mWarn;
    public TextView mType;
    public TextView mTemperature;
    public TextView mTemperatureSet;
    public CompoundButton mSwitcher;
    public ImageView mIcon;
    public ImageView mStatusIcon;
    public WeakReference<CardView> mView;

    public BaseDeviceHolder(View root) {
        super(root);
        // The cast throws ClassCastException unless the row's root is a CardView, and only a weak
        // reference to it is kept.
        mView = new WeakReference<>((CardView) root);
        mNameTextView = root.findViewById(R.id.tv_item_device_name);
        mIdTextView = root.findViewById(R.id.tv_item_device_dsn);
        mWarnBtn = root.findViewById(R.id.iv_item_device_warn);
        mWarn = root.findViewById(R.id.tv_item_device_warn);
        mType = root.findViewById(R.id.tv_item_device_type);
        mTemperature = root.findViewById(R.id.tv_item_device_temp);
        mTemperatureSet = root.findViewById(R.id.tv_item_device_temp_set);
        mSwitcher = root.findViewById(R.id.sw_item_device);
        mIcon = root.findViewById(R.id.iv_item_device_icon);
        mStatusIcon = root.findViewById(R.id.iv_item_device_status);
        // Tagging the root with the holder lets code that has only the root view reach the holder
        // through getTag.
        root.setTag(this);
    }

    /** An offline device's row is greyed and its switch does not respond. */
    public void enableAll(boolean enable) {
        mSwitcher.setEnabled(enable);
        mTemperature.setEnabled(enable);
        mTemperatureSet.setEnabled(enable);
        mType.setEnabled(enable);
        // Half alpha greys the whole row, including views whose enabled state stays unchanged,
        // such as the name and the icon.
        itemView.setAlpha(enable ? 1f : 0.5f);
    }
}
