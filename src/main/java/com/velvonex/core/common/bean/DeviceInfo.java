/*
 * Gathers device and app facts for request payloads through a lazily created singleton. Each
 * getter first resolves the context, and those that need it return an empty string or zero when it
 * is null instead of throwing. getDeviceInfo builds the device map from these getters, while
 * getExtraData combines sections supplied by ServiceInfo. getCurrentTimeZone and the orientation
 * check are static and need no context.
 */
package com.velvonex.core.common.bean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.velvonex.core.UnionApplication;
import com.velvonex.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备和应用信息，随请求的 extra_data 上报。
 * Context 取自 UnionApplication，onDestroy 时释放，下次使用时重新获取。
 */
public class DeviceInfo {

    private static DeviceInfo sInstance;
    private Context mContext;

    private DeviceInfo() {
    }

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * Re-reads UnionApplication's context only while the cached one is null, so the result can
     * still be null when that source has none.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = UnionApplication.getContext();
        }
        return mContext;
    }

    private PackageInfo getPackageInfo() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 requests only the basic package fields, which is all the version getters
            // read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("DeviceInfo getPackageInfo error:" + e.getMessage());
            return null;
        }
    }

    public String getAppName() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 以 ANDROID_ID 作为设备标识，读不到时为 ""
     */
    public String getIMEI() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public int getDeviceWidth() {
        Context context = getContext();
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDeviceHeight() {
        Context context = getContext();
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    private String getNetworkType() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network, or a network that is not connected
        // all yield "none". An empty string means there is no context or no type name.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Locale.US keeps lowercasing independent of the device language; for example, WIFI
        // becomes wifi.
        return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * 请求的 extra_data：渠道、时间、设备、游戏和角色信息
     */
    public HashMap<String, Object> getExtraData() {
        // Every value comes from a ServiceInfo static getter. The keys are fixed and a new map is
        // built on each call.
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("channel_platform", ServiceInfo.getChannelPlatForm());
        extraData.put("others", ServiceInfo.getOthers());
        extraData.put("device_info", ServiceInfo.getDeviceInfo());
        extraData.put("game_info", ServiceInfo.getGameInfo());
        extraData.put("role", ServiceInfo.getRole());
        return extraData;
    }

    /**
     * 设备信息
     */
    public HashMap<String, Object> getDeviceInfo() {
        // A new map is built on each call. Screen size and the identifier fall back to 0 and an
        // empty string without a context, and os is always android.
        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("os", "android");
        deviceInfo.put("os_version", getSystemVersion());
        deviceInfo.put("device_model", Build.MODEL);
        deviceInfo.put("device_brand", Build.BRAND);
        deviceInfo.put("screen_width", getDeviceWidth());
        deviceInfo.put("screen_height", getDeviceHeight());
        deviceInfo.put("imei", getIMEI());
        deviceInfo.put("network", getNetworkType());
        return deviceInfo;
    }

    /**
     * 当前时区，如 GMT+08:00
     */
    public static String getCurrentTimeZone() {
        // getOffset at the current instant includes daylight saving. For example, 19800000 ms
        // gives 330 minutes and GMT+05:30, while -210 minutes gives abs 210 and GMT-03:30.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        int abs = Math.abs(minutes);
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", abs / 60, abs % 60);
    }

    public static boolean isScreenOriatationPortrait(Activity activity) {
        // Any orientation other than portrait, including landscape, returns false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Only the cached context is dropped; the singleton instance survives.
     */
    public void onDestroy(Activity activity) {
        LogUtil.d("DeviceInfo onDestroy");
        mContext = null;
    }
}
