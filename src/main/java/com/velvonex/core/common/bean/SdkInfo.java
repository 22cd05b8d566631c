/*
 * Holds SDK-wide settings: fixed engine and SDK version strings, values read from the app's
 * manifest meta-data (app id, app key, channel, analysis id, debug flag), the package name and the
 * current role info. A single shared instance comes from getInstance. A Context must reach it
 * through init or getPackageName(Context) before any meta-data getter runs, because each lookup
 * goes through mContext. Each getter reads the manifest once and caches a non-null result in its
 * field, so later calls skip the package manager.
 */
package com.velvonex.core.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velvonex.core.utils.LogUtil;

public class SdkInfo {

    private Context mContext;

    private static final String UNION_DEBUG = "VELVONEX_DEBUG";
    private static final String UNION_APP_ID = "JH_APPID";
    private static final String UNION_APP_KEY = "JH_APPKEY";

    private static final String UNION_CHANNEL = "VELVONEX Channel";

    private static final String UNION_ANALYSIS_ID = "JH_ANALYSIS_ID";

    private static final String RN_ENGINE_VERSION = "1.0.3";
    private static final String SDK_VERSION = "5.2.0";

    private Boolean mDebugEnable;

    private String mPackageName;

    private String mUnionAppId;
    private String mUnionAppKey;
    private String mUnionChannel;
    private String mAnalysisId;

    private JhGameInfo mRoleInfo;

    private static SdkInfo sInstance;

    /**
     * Stores the application context on the object it is called on and returns the shared
     * instance. It returns null and stores nothing while no shared instance exists yet. When
     * called as getInstance().init(context), the two are the same object.
     */
    public SdkInfo init(Context context) {
        if (sInstance != null) {
            mContext = context.getApplicationContext();

            return sInstance;
        }
        return null;
    }

    public static SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public String getRnEngineVersion() {
        return RN_ENGINE_VERSION;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getAppId() {
        // A null field means the value has not been read yet or the last read failed; in the
        // second case the next call tries the manifest again.
        if (mUnionAppId == null) {
            mUnionAppId = getMetaData(UNION_APP_ID);
        }
        return mUnionAppId;
    }

    public String getUnionChannel() {
        if (mUnionChannel == null) {
            mUnionChannel = getMetaData(UNION_CHANNEL);
        }
        return mUnionChannel;
    }

    public String getUnionAnalysisId() {
        if (mAnalysisId == null) {
            mAnalysisId = getMetaData(UNION_ANALYSIS_ID);
        }
        return mAnalysisId;

    }

    /**
     * Uses the stored application context if there is one. Otherwise it takes the given context
     * and stores its application context for later meta-data reads. With neither context, it
     * returns null and caches nothing.
     */
    public String getPackageName(Context context) {
        if (mPackageName == null) {
            if (mContext != null) {
                mPackageName = mContext.getPackageName();
            } else {
                if (context != null) {
                    mContext = context.getApplicationContext();
                    mPackageName = context.getPackageName();
                }
            }
        }
        return mPackageName;
    }

    /**
     * Returns null until a context has been supplied by init or by the overload above.
     */
    public String getPackageName() {
        return getPackageName(null);
    }

    /**
     * Boolean rather than boolean, so null can mark the flag as not yet read. A missing key gives
     * false, which is then cached.
     */
    public boolean isDebugEnable() {
        if (mDebugEnable == null) {
            mDebugEnable = getBooleanMetaData(UNION_DEBUG);
        }
        return mDebugEnable;
    }

    public String getUnionAppKey() {
        if (mUnionAppKey == null) {
            mUnionAppKey = getMetaData(UNION_APP_KEY);
        }
        return mUnionAppKey;
    }

    private String getStringMetaData(String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(key);
            }
            LogUtil.w("sdkinfo metaData is null");
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return "";
        }

    }

    private Integer getIntegerMetaData(String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                return appInfo.metaData.getInt(key);
            }
            LogUtil.w("sdkinfo metaData is null");
            return -1;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return -1;
        }

    }

    private Boolean getBooleanMetaData(String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                return appInfo.metaData.getBoolean(key);
            }
            LogUtil.w("sdkinfo metaData is null");
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Reads a meta-data value of any type and converts it with String.valueOf, so the integer 123
     * becomes "123" and a missing key becomes the text "null". That text is non-null, so callers
     * cache it. The method returns null only when the bundle is absent or the package lookup
     * fails, which lets callers retry. Only NameNotFoundException is caught, so a null mContext
     * throws a NullPointerException to the caller.
     */
    private String getMetaData(String key) {
        String metaData = null;

        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                metaData = String.valueOf(appInfo.metaData.get(key));
            } else {
                LogUtil.w("sdkinfo metaData is null");
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
        }

        return metaData;
    }

    /**
     * Null until setRoleInfo is called; ServiceInfo.getRole checks for that null.
     */
    public JhGameInfo getRoleInfo() {
        LogUtil.d("getRoleInfo:" + mRoleInfo);
        return mRoleInfo;
    }

    public void setRoleInfo(JhGameInfo mGameInfo) {
        this.mRoleInfo = mGameInfo;
    }
}
