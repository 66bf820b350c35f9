/*
 * String checks that accept null; isEmpty treats null and "" alike.
 */
package com.zenlavan.chiyun.util;

public class CMStringUtils {

    private CMStringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
