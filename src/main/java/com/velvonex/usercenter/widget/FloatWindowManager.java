/*
 * Shows a label button on the game activity's decor view that opens UserCenterActivity, and keeps
 * the user-centre tabs fresh. show creates the button once, makes it visible and restarts a
 * main-thread loop that requests tabs at once and then every mLoopInterval milliseconds; hide
 * stops the loop and release also removes the button. Each successful answer replaces mTabList on
 * the main thread and is broadcast inside the app; a click opens the user centre with the account,
 * the tabs and the first tab with a red point.
 */
package com.velvonex.usercenter.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.usercenter.api.CallbackManagerImpl;
import com.velvonex.usercenter.bean.TabBean;
import com.velvonex.usercenter.internal.HttpRequest;
import com.velvonex.usercenter.ui.UserCenterActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * The floating user-centre button, laid over the game activity's window (no system overlay).
 * While shown it asks the server for the tabs every loop interval and broadcasts them.
 */
public class FloatWindowManager {
    /**
     * Three minutes in milliseconds, until resetLoop sets another interval.
     */
    private static final int DEFAULT_LOOP_INTERVAL = 3 * 60 * 1000;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mFloatView;
    private UnionUserInfo mUserInfo;
    /**
     * Starts empty; openUserCenter refuses to open until a request has filled it.
     */
    private ArrayList<TabBean> mTabList = new ArrayList<>();
    private int mLoopInterval = DEFAULT_LOOP_INTERVAL;

    /**
     * Requests the tabs, then reposts itself; callers remove it before posting so only one loop
     * runs.
     */
    private final Runnable mLoopTask = new Runnable() {
        @Override
        public void run() {
            requestTabInfo();
            mHandler.postDelayed(this, mLoopInterval);
        }
    };

    public FloatWindowManager(Context context) {
        mContext = context;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void show() {
        // The button goes into an activity window, so any other context only logs.
        if (!(mContext instanceof Activity)) {
            LogUtil.w("FloatWindowManager needs an Activity to show on");
            return;
        }
        if (mFloatView == null) {
            createFloatView((Activity) mContext);
        }
        mFloatView.setVisibility(View.VISIBLE);
        // Removing first keeps repeated show calls from starting a second loop; the post runs the
        // first request right away.
        mHandler.removeCallbacks(mLoopTask);
        mHandler.post(mLoopTask);
    }

    public void hide() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
        mHandler.removeCallbacks(mLoopTask);
    }

    public void release() {
        hide();
        // Also drops tab updates already posted by requestTabInfo.
        mHandler.removeCallbacksAndMessages(null);
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        mFloatView = null;
    }

    /**
     * @param interval milliseconds between two requests of the tabs; the loop restarts with it
     */
    public void resetLoop(int interval) {
        LogUtil.d("FloatWindowManager resetLoop interval = " + interval);
        mLoopInterval = interval;
        mHandler.removeCallbacks(mLoopTask);
        // The loop restarts even while hidden, and its next request waits one full interval.
        mHandler.postDelayed(mLoopTask, mLoopInterval);
    }

    private void createFloatView(Activity activity) {
        int size = activity.getResources().getDimensionPixelSize(R.dimen.dalan_uc_float_size);
        mFloatView = new TextView(activity);
        mFloatView.setText(R.string.dalan_uc_float_label);
        mFloatView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mFloatView.setTextColor(0xFFFFFFFF);
        mFloatView.setGravity(Gravity.CENTER);
        mFloatView.setBackgroundResource(R.drawable.dalan_uc_shape_float_btn);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserCenter();
            }
        });
        // Pinned to the left edge and centred vertically, size by size pixels from the dimension
        // resource.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mFloatView, params);
    }

    private void openUserCenter() {
        // Without tabs the click only shows a toast and fetches them; a later click opens the
        // centre.
        if (mTabList.isEmpty()) {
            UiUtil.showShortToast(mContext, "用户中心加载中，请稍后再试～");
            requestTabInfo();
            return;
        }
        Intent intent = new Intent(mContext, UserCenterActivity.class);
        intent.putExtra("token", mUserInfo);
        intent.putExtra("tab_list", mTabList);
        String targetTab = getTargetTab();
        if (targetTab != null) {
            intent.putExtra("target_tab", targetTab);
        }
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent,
                    CallbackManagerImpl.RequestCodeOffset.Logout.toRequestCode());
        } else {
            // Starting from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * The first tab that shows a red point (same rule as UserCenterActivity), or null.
     */
    private String getTargetTab() {
        for (TabBean tab : mTabList) {
            int readed = PreferenceUtil.getInt(mContext.getApplicationContext(), tab.getEvent());
            // Example: tab_point 3 with 2 stored picks this tab, 3 stored does not; -1 picks it
            // whatever is stored.
            if (tab.getTab_point() > readed || tab.getTab_point() == -1) {
                return tab.getImage_name();
            }
        }
        return null;
    }

    private void requestTabInfo() {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        // The account goes out only when known, so requests before setUserInfo carry just the
        // public parameters.
        if (mUserInfo != null && mUserInfo.getUnion_user_account() != null) {
            params.put("union_user_account", mUserInfo.getUnion_user_account());
        }
        // Called after the account is added, so this step sees the full parameter map.
        ServiceInfo.putSignAndExtraData(params);
        HttpRequest.getInstance().getFloatingTabInfo(params, new UnionCallBack<ArrayList<TabBean>>() {
            @Override
            public void onSuccess(final ArrayList<TabBean> tabList) {
                // Posted to the main handler so mTabList changes on the same thread that reads it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTabList = tabList;
                        Intent intent = new Intent(UnionCode.IntentParam.getUserCenterUpdate(mContext));
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("tab_list", tabList);
                        mContext.sendBroadcast(intent);
                        LogUtil.d("FloatWindowManager tabList = " + tabList);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // A failure keeps the previous tabs; the loop still tries again after the next
                // interval.
                LogUtil.w("FloatWindowManager getFloatingTabInfo fail: " + msg);
            }
        });
    }
}
