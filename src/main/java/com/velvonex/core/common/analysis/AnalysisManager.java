/*
 * Sends app-open and sign-up analytics events to a partner tracker, but only when the configured
 * union channel asks for the Google one. A process-wide singleton, created lazily, checks the
 * channel on each call. It builds the partner once through productPartners and caches it. Any
 * exception inside active or register is caught and printed, so analytics failures do not reach
 * the caller.
 */
package com.velvonex.core.common.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.utils.LogUtil;

public class AnalysisManager implements IAnalysisPartners {

    private static AnalysisManager mInstance;
    private IAnalysisPartners mGooglePartners;
    private static final String GOOGLE_CHANNEL = "google";

    private AnalysisManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AnalysisManager newInstance() {
        if (mInstance == null) {
            mInstance = new AnalysisManager();
        }
        return mInstance;
    }

    @Override
    public void active(Context context) {
        try {
            if (useGoogleSdk()) {
                getGooglePartners().active(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register() {
        try {
            if (useGoogleSdk()) {
                getGooglePartners().register();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by substring, not equality: a channel such as "google_play" enables it, while an
     * empty or null value does not. The channel is fetched from SdkInfo on every call, and SdkInfo
     * caches it after its first successful read.
     */
    public boolean useGoogleSdk() {
        boolean useGoogle = false;
        String wmFlag = SdkInfo.getInstance().getUnionChannel();
        if (!TextUtils.isEmpty(wmFlag)) {
            if (wmFlag.contains(GOOGLE_CHANNEL)) {
                LogUtil.d("useGoogleSdk");
                useGoogle = true;
            }
        }
        return useGoogle;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public IAnalysisPartners getGooglePartners() {
        if (mGooglePartners == null) {
            mGooglePartners = productPartners(AnalysisType.GOOGLE);
        }
        return mGooglePartners;
    }

    /**
     * Returns null for any type without a partner; GOOGLE is the only type defined.
     */
    public static IAnalysisPartners productPartners(AnalysisType type) {
        if (type == AnalysisType.GOOGLE) {
            return new GooglePartners();
        }
        return null;
    }

    public enum AnalysisType {
        GOOGLE
    }
}
