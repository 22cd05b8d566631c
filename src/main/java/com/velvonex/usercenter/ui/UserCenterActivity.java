/*
 * Shows a user-center screen made of a left tab list and one WebViewFragment per tab, switching
 * tabs by hiding the current fragment and adding or showing the target. The tab list, user token
 * and target tab name come from the launching intent. The adapter creates each tab's fragment
 * lazily the first time its row is bound and displays the target tab's fragment at that point. A
 * broadcast receiver swaps in a fresh tab list and rebinds the rows. Red-dot badges compare each
 * tab's point value with a per-event value stored in preferences. onCreate must set the layout
 * before initVariable looks up views, and initVariable must run before initListener.
 */
package com.velvonex.usercenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.usercenter.bean.TabBean;
import com.velvonex.usercenter.util.AndroidBug5497Workaround;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends FragmentActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener {
    private BaseWebView webView;
    private View transparentView;
    private ListView leftBarLv;
    private List<TabBean> mTabList = new ArrayList<>();
    private List<WebViewFragment> mFragmentList = new ArrayList<>();
    private FragmentManager mFragmentManger = getSupportFragmentManager();
    private Fragment mCurFragment;
    private UserCenterAdapter mUserCenterAdapter;
    private UserCenterReceiver userCenterReceiver;
    private UnionUserInfo userInfo;

    /**
     * Index into mTabList of the tab to open first; it stays 0 when there is no target_tab extra
     * or no tab matches.
     */
    private int targetTabPosition = 0;

    /**
     * Stamps the current app id and channel from SdkInfo onto the object taken from the intent on
     * every call, so the stored object itself is changed.
     */
    public UnionUserInfo getUserInfo() {
        userInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
        userInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());

        return userInfo;
    }

    public void setWebView(BaseWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initVariable();
        initListener();
        registerReceiver();
        AndroidBug5497Workaround.assistActivity(this);
    }

    protected void initVariable() {
        userInfo = (UnionUserInfo) getIntent().getSerializableExtra("token");
        mTabList = (List<TabBean>) getIntent().getSerializableExtra("tab_list");
        String targetTabStr = getIntent().getStringExtra("target_tab");

        LogUtil.d("userInfo = " + userInfo);
        LogUtil.d("tabList = " + mTabList);
        LogUtil.d("targetTab = " + targetTabStr);
        // The first tab whose image name contains the target string wins, e.g. target "gift" with
        // image names [usercenter_button_home, usercenter_button_gift] gives position 1.
        if (targetTabStr != null) {
            for (int i = 0; i < mTabList.size(); i++) {
                if (mTabList.get(i).getImage_name().contains(targetTabStr)) {
                    targetTabPosition = i;
                    break;
                }
            }
        }

        // These lookups succeed only because initView has already called setContentView.
        transparentView = findViewById(R.id.dalan_uc_transparent);
        leftBarLv = (ListView) findViewById(R.id.dalan_uc_lv_left_bar);

        mUserCenterAdapter = new UserCenterAdapter();
        leftBarLv.setAdapter(mUserCenterAdapter);
        leftBarLv.setOnItemClickListener(this);

        LogUtil.d("targetTabPosition = " + targetTabPosition);
        // Only highlights the row; the matching fragment is shown when the adapter binds that
        // position.
        leftBarLv.setItemChecked(targetTabPosition, true);
    }

    protected void initView() {
        setContentView(R.layout.dalan_uc_activity_user_center);
    }

    protected void initListener() {
        leftBarLv.setOnItemClickListener(this);
        // A tap on the transparent area closes the screen.
        transparentView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CheckableRelativeLayout) view).setChecked(true);
        switchFragment(mFragmentList.get(position));
        UiUtil.onClick(this, view);
    }

    @Override
    public void onClick(View view) {
        if (view == transparentView) {
            UserCenterActivity.this.finish();
        }
    }

    /**
     * Does nothing if the target is already current. The first display adds the target to the
     * container with commitAllowingStateLoss; later displays only show it.
     */
    private void switchFragment(Fragment target) {
        if (mCurFragment != target) {
            FragmentTransaction fragmentTransaction = mFragmentManger.beginTransaction();
            if (mCurFragment != null) {
                fragmentTransaction.hide(mCurFragment);
            }
            if (!target.isAdded()) {
                fragmentTransaction.add(R.id.dalan_uc_flyt, target).commitAllowingStateLoss();
            } else {
                fragmentTransaction.show(target).commit();
            }
            mCurFragment = target;
        }
    }

    /**
     * Stored under the R.id.view_holder tag key because the plain tag holds the tab's event name.
     */
    private static class ViewHolder {
        CheckedTextView textView;
    }

    private class UserCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTabList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = new CheckableRelativeLayout(UserCenterActivity.this);
                holder = new ViewHolder();
                holder.textView = ((CheckableRelativeLayout) view).getTextView();
                view.setTag(R.id.view_holder, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.id.view_holder);
            }
            holder.textView.setText(mTabList.get(position).getText());

            // The drawable name comes from the image name, e.g. "usercenter_button_gift" becomes
            // "dalan_uc_selector_img_gift", and is resolved by name in this package.
            int srcId = getResources().getIdentifier(mTabList.get(position).getImage_name().replace("usercenter_button", "dalan_uc_selector_img")
                    , "drawable"
                    , getPackageName());
            Drawable drawable = getResources().getDrawable(srcId);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.textView.setCompoundDrawables(null, drawable, null, null);

            LogUtil.d("position = " + position);
            // The first bind of a position appends a new fragment; later binds only refresh its
            // URL from the current list, which may have been replaced by the receiver.
            if (mFragmentList.size() <= position) {
                WebViewFragment webViewFragment = new WebViewFragment();
                mFragmentList.add(webViewFragment);
                webViewFragment.setUrl(mTabList.get(position).getUrl());
                if (position == targetTabPosition) {
                    switchFragment(webViewFragment);
                }
            } else {
                WebViewFragment webViewFragment = mFragmentList.get(position);
                webViewFragment.setUrl(mTabList.get(position).getUrl());
            }


            // The dot shows when the tab's point exceeds the stored value or the point is -1, e.g.
            // point 5 with stored 3 shows it, and stored 5 hides it; -1 keeps it always visible.
            int readed = PreferenceUtil.getInt(getApplicationContext(), mTabList.get(position).getEvent());
            ImageView redPoint = (ImageView) view.findViewById(R.id.dalan_uc_item_iv_ren_point);
            if (mTabList.get(position).getTab_point() > readed || mTabList.get(position).getTab_point() == -1) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
            // Both branches are needed because recycled rows keep the visibility set for their
            // previous position.
            if (position == mTabList.size() - 1)
                view.findViewById(R.id.dalan_uc_item_tv_driver).setVisibility(View.GONE);
            if (position != mTabList.size() - 1)
                view.findViewById(R.id.dalan_uc_item_tv_driver).setVisibility(View.VISIBLE);
            // Tags the row with the tab's event name.
            view.setTag(mTabList.get(position).getEvent());

            return view;
        }
    }

    private void registerReceiver() {
        // Shortens the SDK loop interval to 30000 ms while this screen is registered.
        UnionSDK.getInstance().resetLoop(30000);
        userCenterReceiver = new UserCenterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UnionCode.IntentParam.getUserCenterUpdate(this));
        registerReceiver(userCenterReceiver, intentFilter);
        LogUtil.d("registerReceiver ACITON_USER_CENTER_UPDATE");
    }

    private void unRegisterReceiver() {
        // Restores the interval to 3 * 60 * 1000 = 180000 ms when the screen is torn down.
        UnionSDK.getInstance().resetLoop(3 * 60 * 1000);
        if (userCenterReceiver != null) {
            unregisterReceiver(userCenterReceiver);
            userCenterReceiver = null;
        }
    }


    public class UserCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("UserCenterReceiver onReceive");
            // Replaces the list reference; the adapter reads the field on each call, so
            // notifyDataSetChanged rebinds the rows from the new list.
            mTabList = (List<TabBean>) intent.getSerializableExtra("tab_list");
            LogUtil.e(mTabList.toString());
            mUserCenterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // webView is set only through setWebView; while it is null, back always finishes the
        // screen with RESULT_OK.
        if (null != webView
                && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            UserCenterActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    /**
     * Marks the first tab with a matching event as read by storing its point value, then hides
     * that row's dot on the UI thread.
     */
    public void hideTabPoint(final String event) {
        // Called on the page's script thread; the update broadcast may replace mTabList meanwhile.
        List<TabBean> tabList = mTabList;
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).getEvent().equals(event)) {
                // A point of -1 is never stored, so such a tab keeps its dot.
                if (tabList.get(i).getTab_point() != -1)
                    PreferenceUtil.putInt(this, event, tabList.get(i).getTab_point());
                final int finalI = i;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("finalI =" + finalI);
                        LogUtil.e("getChildAt =" + leftBarLv.getChildAt(finalI - leftBarLv.getFirstVisiblePosition()));
                        LogUtil.e("getChildAt =" + mTabList.size());
                        // getChildAt counts only visible rows, so the first visible position is
                        // subtracted, e.g. tab 4 with first visible 2 gives child 2; the result is
                        // null when the row is off screen.
                        View childView = leftBarLv.getChildAt(finalI - leftBarLv.getFirstVisiblePosition());
                        if (childView != null) {
                            ImageView redPoint = (ImageView) childView.findViewById(R.id.dalan_uc_item_iv_ren_point);
                            redPoint.setVisibility(View.GONE);
                            // Rebinding recomputes every dot from preferences, including
                            // off-screen rows when they scroll in.
                            mUserCenterAdapter.notifyDataSetChanged();
                        }

                    }
                });

                // Only the first matching tab is handled.
                break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment currently shown.
        if (mCurFragment != null)
            mCurFragment.onActivityResult(requestCode, resultCode, data);
    }
}
