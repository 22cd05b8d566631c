/*
 * Returns the current Unix time in whole seconds as text; division truncates, so 1999 ms gives 1.
 */
package com.velvonex.core.utils;

public class TimeUtil {

    /**
     * 当前 Unix 时间（秒）
     */
    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
