package com.zenlavan.chiyun.amap;

import android.content.Context;

import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.agilelink.framework.ViewModel;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.zenlavan.chiyun.amap.device.ACDevice;
import com.zenlavan.chiyun.amap.device.AIODevice;
import com.zenlavan.chiyun.amap.device.FloorHeatDevice;
import com.zenlavan.chiyun.amap.device.LampDevice;
import com.zenlavan.chiyun.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's cloud settings. init starts the SDK with the app's id and the session parameters (e-mail
 * templates and the provider that turns each cloud device into its device class); the region follows
 * the country the user picks.
 */
public class AppParameters {
    // Maker name a device must report during setup; null accepts devices of any maker.
    public static final String TARGET_MFG_NAME = null;

    private static final String OEM_ID = "zenlavan";
    private static final String APP_ID = "chiyun-app-id";
    private static final String APP_SECRET = "chiyun-app-secret";
    private static final String PROPERTY_PRODUCT_TYPE = "product_type";

    private static String sRegion;
    // One view model per device, so each device gets its change listener once
    private static final Map<String, ViewModel> sViewModels = new HashMap<>();

    public static void init(Context context) {
        onCountryChanged(Utils.getCurrentCountry());
        AylaSystemSettings settings = new AylaSystemSettings();
        settings.context = context;
        settings.appId = APP_ID;
        settings.appSecret = APP_SECRET;
        AylaNetworks.initialize(settings);

        AMAPCore.SessionParameters parameters = new AMAPCore.SessionParameters();
        parameters.registrationEmailSubject = "Confirm your account";
        parameters.registrationEmailTemplateId = "chiyun_confirmation";
        parameters.resetPasswordEmailSubject = "Reset your password";
        parameters.resetPasswordEmailTemplateId = "chiyun_password_reset";
        parameters.viewModelProvider = AppParameters::viewModelForDevice;
        AMAPCore.initialize(parameters);
    }

    public static String getOemId() {
        return OEM_ID;
    }

    public static String getRegionStr() {
        return sRegion;
    }

    /** 0 China, 1 elsewhere. */
    public static int getRegionCode() {
        return "CN".equals(sRegion) ? 0 : 1;
    }

    public static void onCountryChanged(Locale locale) {
        sRegion = Locale.CHINA.getCountry().equals(locale.getCountry()) ? "CN" : "US";
    }

    /**
     * By product_type (low byte): 1 air conditioner, 2 all-in-one, else floor heating; a device
     * without product_type is a lamp.
     */
    private static synchronized ViewModel viewModelForDevice(AylaDevice device) {
        if (device == null) {
            return null;
        }
        ViewModel model = sViewModels.get(device.getDsn());
        if (model == null || model.getDevice() != device) {
            AylaProperty productType = device.getProperty(PROPERTY_PRODUCT_TYPE);
            if (productType == null) {
                model = new LampDevice(device);
            } else {
                switch ((int) productType.getValue() & 0xFF) {
                    case 1:
                        model = new ACDevice(device);
                        break;
                    case 2:
                        model = new AIODevice(device);
                        break;
                    default:
                        model = new FloorHeatDevice(device);
                }
            }
            sViewModels.put(device.getDsn(), model);
        }
        return model;
    }
}
