/*
 * Contract for an analytics partner that reports app activation and registration.
 */
package com.velvonex.core.common.analysis;

import android.content.Context;

public interface IAnalysisPartners {

    void active(Context context);

    void register();
}
