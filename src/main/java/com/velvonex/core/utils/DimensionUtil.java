/*
 * Converts dp to whole pixels using the screen density; the +0.5 rounds, so 10 dp at density 2.75
 * gives 28.
 */
package com.velvonex.core.utils;

import android.content.Context;

public class DimensionUtil {

    public static int dip2px(float dpValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
