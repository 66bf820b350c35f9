/* Stand-in for the cloud SDK's app framework (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.agilelink.framework;

import com.aylanetworks.aylasdk.AylaDevice;

/** Supplied by the app: the view model (device class) for a cloud device. */
public interface ViewModelProvider {
    ViewModel viewModelForDevice(AylaDevice device);
}
