/*
 * Parses onboarding QR text of the form "1:type|2:mfgName|3:dsn|4:setupToken" into a QRResult. It
 * returns null when the text does not start with "1:", lacks a "|2:" field, or names a
 * manufacturer other than AppParameters.TARGET_MFG_NAME when that is set. When both a DSN and a
 * setup token are present, the type is forced to TYPE_QR_BIND whatever the type field said.
 */
package com.zenlavan.chiyun.util;

import android.text.TextUtils;

import com.zenlavan.chiyun.amap.AppParameters;

public class BindScanUtils {
    /**
     * split takes a regular expression, so the pipe is escaped to be matched literally.
     */
    private static final String DIVIDER = "\\|";
    private static final String KEY_TYPE = "1:";
    private static final String KEY_MFG = "2:";
    private static final String KEY_DSN = "3:";
    private static final String KEY_TOKEN = "4:";

    public static class QRResult {
        /**
         * 二维码绑定
         */
        public static final int TYPE_QR_BIND = 0;
        /**
         * 智联
         */
        public static final int TYPE_AIRKISS = 1;
        /**
         * AP
         */
        public static final int TYPE_AP = 2;
        /**
         * 智联+AP的组合
         */
        public static final int TYPE_AIRKISS_AP = 3;
        /**
         * 蓝牙
         */
        public static final int TYPE_BT = 4;

        public int onboardingType;
        public String mfgName;
        public String dsn;
        public String setupToken;

        @Override
        public String toString() {
            return "QRResult{" +
                    "onboardingType=" + onboardingType +
                    ", mfgName='" + mfgName + '\'' +
                    ", dsn='" + dsn + '\'' +
                    ", setupToken='" + setupToken + '\'' +
                    '}';
        }
    }

    public static QRResult parseQRCode(String qrcode) {
        // 1:0|2:mfgName|3:dsn|4:setupToken
        if (qrcode == null || !qrcode.startsWith(KEY_TYPE) || !qrcode.contains("|" + KEY_MFG)) return null;

        QRResult result = new QRResult();
        String[] parts = qrcode.split(DIVIDER);
        // Unknown keys are ignored and a repeated key overwrites the earlier value. For example,
        // "1:4|2:m|3:D1|4:t" gives type 4, mfgName "m", dsn "D1" and token "t". The type then
        // becomes 0 below.
        for (String part : parts) {
            if (part.startsWith(KEY_TYPE)) {
                try {
                    // A type field that is not a number leaves onboardingType at its default 0,
                    // the same value as TYPE_QR_BIND.
                    result.onboardingType = Integer.parseInt(part.substring(2));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (part.startsWith(KEY_MFG)) {
                result.mfgName = part.substring(2);
            } else if (part.startsWith(KEY_DSN)) {
                result.dsn = part.substring(2);
            } else if (part.startsWith(KEY_TOKEN)) {
                result.setupToken = part.substring(2);
            }
        }

        // A null target accepts any manufacturer. Otherwise a missing or different mfgName rejects
        // the whole code.
        if (AppParameters.TARGET_MFG_NAME != null &&
                !AppParameters.TARGET_MFG_NAME.equals(result.mfgName)) return null;

        if (!TextUtils.isEmpty(result.dsn) && !TextUtils.isEmpty(result.setupToken))
            result.onboardingType = QRResult.TYPE_QR_BIND;

        return result;
    }
}
