/*
 * Turns a WebView into a page host with a script bridge, cookies, DOM storage and wide-viewport
 * layout, all set up by every constructor through initWebview. Page navigation to tel: and weixin:
 * links is diverted to an external activity, and every other URL loads in place. When the main
 * page fails to load, the view records the failing URL, hides itself and shows the host-supplied
 * no-network image and reload button. Pressing that button reloads the recorded URL and swaps the
 * visibility back. The host must call setNoNetIv and setReloadBtn before an error occurs, or the
 * fallback is not shown.
 */
package com.velvonex.usercenter.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;

public class BaseWebView extends WebView {
    private UserCenterChromeClient mChromeClient;
    private ImageView noNetIv;
    private Button reloadBtn;
    /**
     * URL from the most recent error callback, which the reload button loads again; null until an
     * error has been reported.
     */
    private String failingUrl;

    public Button getReloadBtn() {
        return reloadBtn;
    }

    public void setReloadBtn(Button btn) {
        this.reloadBtn = btn;
    }

    public ImageView getNoNetIv() {
        return noNetIv;
    }

    public void setNoNetIv(ImageView iv) {
        this.noNetIv = iv;
    }

    /**
     * Alias of getNoNetIv/setNoNetIv; both pairs read and write the same noNetIv field.
     */
    public ImageView getImageView() {
        return noNetIv;
    }

    public void setImageView(ImageView iv) {
        this.noNetIv = iv;
    }

    public BaseWebView(Context context) {
        super(context);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @SuppressWarnings("deprecation")
    private void initWebview() {
        // The bridge keeps a back-reference to this view so its methods can reach the hosting
        // activity through getContext(); page scripts see it under INTERFACE_NAME.
        UserCenterJsInterface jsInterface = new UserCenterJsInterface();
        jsInterface.setWebView(this);
        addJavascriptInterface(jsInterface, UserCenterJsInterface.INTERFACE_NAME);
        WebSettings webSettings = this.getSettings();
        webSettings.setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only for debuggable builds, and only
            // from KitKat, where this static method exists.
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                setWebContentsDebuggingEnabled(true);
            }
        }
        // Kept in a field so onActivityResult can forward results to it.
        mChromeClient = new UserCenterChromeClient(getContext());
        this.setWebChromeClient(mChromeClient);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("shouldOverrideUrlLoading = " + url);
                // Returning true tells the WebView the app handled the URL, so the page does not
                // navigate; any other scheme returns false and loads normally.
                boolean overriding = false;
                if (url.startsWith("tel:")) {
                    overriding = true;
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // For example, "tel:123" opens the dialer; if no app can handle it, the
                        // exception is printed and the URL still counts as handled.
                        view.getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("weixin:")) {
                    overriding = true;
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(i);
                    } catch (Exception e) {
                        UiUtil.showShortToast(getContext(), "请先安装微信");
                        e.printStackTrace();
                    }
                }

                return overriding;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Repeats the string-based rules on the request's URL; below Lollipop it returns
                // false without reading the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                    String url = request.getUrl().toString();
                    boolean overriding = false;
                    if (url.startsWith("tel:")) {
                        overriding = true;
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("weixin:")) {
                        overriding = true;
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(i);
                        } catch (Exception e) {
                            UiUtil.showShortToast(getContext(), "请先安装微信");
                            e.printStackTrace();
                        }
                    }
                    return overriding;
                } else {
                    return false;
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // A failed image or script leaves the page up; only the page itself shows the error.
                if (!request.isForMainFrame()) {
                    super.onReceivedError(view, request, error);
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                    failingUrl = request.getUrl().toString();
                }
                // The whole view is hidden, and only the image and button remain visible.
                setVisibility(GONE);
                // Only the image is null-checked, so the reload button must be set whenever the
                // image is.
                if (null != getImageView()) {
                    getImageView().setVisibility(VISIBLE);
                    getReloadBtn().setVisibility(VISIBLE);
                    // Called on every error, so the click listener is replaced each time; it reads
                    // failingUrl only when clicked.
                    initListener();
                }

                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d("failingUrl++++++++++++++++++++" + failingUrl);
                // Qualified with BaseWebView.this because the parameter shadows the field.
                BaseWebView.this.failingUrl = failingUrl;
                setVisibility(GONE);
                if (null != getImageView()) {
                    getImageView().setVisibility(VISIBLE);
                    getReloadBtn().setVisibility(VISIBLE);
                    initListener();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void initListener() {
        getReloadBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads first and then restores the web view; the fallback views become
                // INVISIBLE, not GONE, so they keep their layout space.
                loadUrl(failingUrl);
                setVisibility(VISIBLE);
                getImageView().setVisibility(INVISIBLE);
                getReloadBtn().setVisibility(INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // mChromeClient is set in initWebview during construction, so it is non-null here.
        mChromeClient.onActivityResult(requestCode, resultCode, intent);
    }
}
