package com.zenlavan.chiyun.amap;

import com.aylanetworks.agilelink.framework.ViewModel;
import com.aylanetworks.aylasdk.AylaProperty;
import com.zenlavan.chiyun.util.CMLog;

/**
 * 属性
 */
public class PropertyUtils {

    /**
     * Only checks that the property exists on the model; its value may still be null.
     */
    public static boolean hasProperty(ViewModel model, String name) {
        AylaProperty property = model.getProperty(name);
        boolean has = property != null;
        CMLog.i("PropertyUtils", "hasProperty? " + name + " : " + has);
        return has;
    }

    public static String getString(ViewModel model, String name) {
        return getString(model, name, null);
    }

    /**
     * Falls back to defaultValue when the property is missing or has a null value; any other
     * value is turned into text with String.valueOf.
     */
    public static String getString(ViewModel model, String name, String defaultValue) {
        String value = defaultValue;
        AylaProperty property = model.getProperty(name);
        if (property != null && property.getValue() != null) {
            value = String.valueOf(property.getValue());
        }
        CMLog.i("PropertyUtils", name + " : " + value);
        return value;
    }

    /**
     * Parses the text form of the value, so a value of 21 or "21.5" both work; unparsable text
     * logs a stack trace and returns defaultValue.
     */
    public static float getFloat(ViewModel model, String name, float defaultValue) {
        float value = defaultValue;
        AylaProperty property = model.getProperty(name);
        if (property != null && property.getValue() != null) {
            try {
                value = Float.parseFloat(String.valueOf(property.getValue()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        CMLog.i("PropertyUtils", name + " : " + value);
        return value;
    }

    /**
     * Parses the text form of the value, so a fractional value such as "1.5" does not parse and
     * the default is returned; the raw value is also logged at error level before parsing.
     */
    public static int getInt(ViewModel model, String name, int defaultValue) {
        int value = defaultValue;
        AylaProperty property = model.getProperty(name);
        if (property != null && property.getValue() != null) {
            try {
                CMLog.e("PropertyUtils", name + " : " + property.getValue());
                value = Integer.parseInt(String.valueOf(property.getValue()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        CMLog.i("PropertyUtils", name + " : " + value);
        return value;
    }
}
