/* Stand-in for the cloud SDK's app framework (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.agilelink.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.PreconditionError;

import standin.Cloud;

/** The app's view of one device; subclasses add the device's own properties and screens. */
public class ViewModel {
    /** Told when a datapoint write ends: error is null on success. */
    public static class SetDatapointListener {
        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
        }
    }

    private final AylaDevice device;

    public ViewModel(AylaDevice device) {
        this.device = device;
    }

    public AylaDevice getDevice() {
        return device;
    }

    public boolean isOnline() {
        return device.getConnectionStatus() == AylaDevice.ConnectionStatus.Online;
    }

    public AylaProperty getProperty(String name) {
        return device.getProperty(name);
    }

    protected void setDatapoint(String propertyName, Object value, SetDatapointListener listener) {
        AylaProperty property = getProperty(propertyName);
        if (property == null) {
            Cloud.later(() -> listener.setDatapointComplete(null, new PreconditionError("No property " + propertyName)));
            return;
        }
        property.createDatapoint(value, datapoint -> listener.setDatapointComplete(datapoint, null),
                error -> listener.setDatapointComplete(null, error));
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
    }

    public String getName() {
        return device.getProductName();
    }

    public Drawable getDeviceDrawable(Context context) {
        return null;
    }

    public int getGridViewSpan() {
        return 1;
    }

    public int getItemViewType() {
        return 0;
    }
}
