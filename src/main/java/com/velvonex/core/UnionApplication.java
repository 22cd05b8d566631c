/*
 * Base application that keeps the application context in a static field for global access. On
 * every process start it then initializes and activates the tracker and runs the channel SDK
 * setup.
 */
package com.velvonex.core;

import android.app.Application;
import android.content.Context;

import com.velvonex.core.common.analysis.AnalysisManager;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.utils.LogUtil;
import com.qq.e.track.GDTTracker;

public class UnionApplication extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the tracker and SDK calls, so getContext() returns a non-null value
        // while they run; it stays null until onCreate runs.
        sContext = getApplicationContext();
        LogUtil.d("GDTTracker init");
        GDTTracker.init(this, "ANDROID");
        LogUtil.d("GDTTracker activateApp");
        GDTTracker.activateApp(this);
        initChannelSdk();
    }

    private void initChannelSdk() {
        SdkInfo.getInstance().init(this);
        AnalysisManager.newInstance().active(this);
    }
}
