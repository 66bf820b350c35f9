package com.zenlavan.chiyun.amap;

import com.aylanetworks.agilelink.framework.ViewModel;

/**
 * One row of a device list: the device's view model and whether the row is selected. Rows are
 * equal when their devices have the same DSN.
 */
public class AmapDeviceData {

    private ViewModel mViewModel;
    private boolean mSelected;

    public ViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(ViewModel viewModel) {
        mViewModel = viewModel;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    private String getDsn() {
        return mViewModel == null ? null : mViewModel.getDevice().getDsn();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AmapDeviceData)) {
            return false;
        }
        String dsn = getDsn();
        return dsn != null && dsn.equals(((AmapDeviceData) o).getDsn());
    }

    @Override
    public int hashCode() {
        String dsn = getDsn();
        return dsn == null ? 0 : dsn.hashCode();
    }
}
