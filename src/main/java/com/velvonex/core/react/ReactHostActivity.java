/*
 * Hosts the React Native UI registered as "VelvonexSDK"; the "page" extra selects the notice page
 * instead of the default login page. On creation it starts NativeLogic with this activity and
 * forwards configuration changes to it.
 */
package com.velvonex.core.react;

import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.velvonex.core.utils.LogUtil;

/**
 * React Native皮肤的宿主页面：登录页，或带"page"="notice"时的公告页。
 */
public class ReactHostActivity extends ReactActivity {

    public static final String EXTRA_PAGE = "page";
    public static final String PAGE_NOTICE = "notice";

    private String mPage;

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JavaScript side, or React Native cannot
        // find the root component.
        return "VelvonexSDK";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; a missing extra leaves mPage null, which means the login
        // page.
        mPage = getIntent().getStringExtra(EXTRA_PAGE);
        LogUtil.d("ReactHostActivity onCreate, page = " + mPage);
        NativeLogic.getInstance().init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NativeLogic.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // 公告页返回视为看完公告，UnionSDK.onActivityResult收到RESULT_OK后继续登录
        if (PAGE_NOTICE.equals(mPage)) {
            // Set before super.onBackPressed finishes the activity, because a result set after
            // finishing does not reach the caller. Other pages return the default RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
