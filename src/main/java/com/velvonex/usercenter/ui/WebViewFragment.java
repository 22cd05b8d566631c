/*
 * Fragment holding one web view for a user-centre tab: setUrl may come before or after the view
 * exists, and onCreateView loads whatever URL was stored. It registers its web view with the host
 * UserCenterActivity when created and whenever shown again, forwards activity results to it and
 * destroys it with the view.
 */
package com.velvonex.usercenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.core.utils.LogUtil;
import com.velvonex.darkhorse_res.R;

/**
 * One tab of the user centre: a BaseWebView showing the tab's page.
 */
public class WebViewFragment extends Fragment {
    private BaseWebView mWebView;
    private String mUrl;

    public void setUrl(String url) {
        // Reloads only for a new non-null URL: setting the same URL twice loads once, and null is
        // stored without loading.
        boolean changed = url != null && !url.equals(mUrl);
        mUrl = url;
        if (changed && mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dalan_uc_fragment_web_view, container, false);
        mWebView = (BaseWebView) view.findViewById(R.id.dalan_uc_web_view);
        mWebView.setNoNetIv((ImageView) view.findViewById(R.id.dalan_uc_iv_no_net));
        mWebView.setReloadBtn((Button) view.findViewById(R.id.dalan_uc_btn_reload));
        LogUtil.d("WebViewFragment loadUrl = " + mUrl);
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        ((UserCenterActivity) getActivity()).setWebView(mWebView);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mWebView != null) {
            ((UserCenterActivity) getActivity()).setWebView(mWebView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            mWebView.destroy();
            // Nulled so a setUrl after the view is gone only stores the URL.
            mWebView = null;
        }
    }
}
