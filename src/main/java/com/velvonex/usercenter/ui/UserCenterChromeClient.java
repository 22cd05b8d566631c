/*
 * Serves web pages' file inputs by starting a system chooser for any openable file and keeping the
 * WebView's callback until the result arrives. The hosting activity must pass its results to
 * onActivityResult, which answers the callback with the picked URIs, or null on cancel, and then
 * drops it.
 */
package com.velvonex.usercenter.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velvonex.core.utils.LogUtil;

/**
 * Lets the user centre's pages pick files: the chooser is started from the activity and its
 * result comes back through onActivityResult.
 */
public class UserCenterChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x1001;

    private Context mContext;
    private ValueCallback<Uri[]> mFilePathCallback;

    public UserCenterChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Only an Activity can start for a result; returning false tells the WebView no chooser
        // was shown.
        if (!(mContext instanceof Activity)) {
            return false;
        }
        if (mFilePathCallback != null) {
            // A callback still waiting from an earlier chooser is answered with null before it is
            // replaced.
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtil.w(e.toString());
            // The chooser could not start, so the callback is dropped and false is reported.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        Uri[] results = null;
        // A cancel or an empty result answers null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Several picks arrive as ClipData; a single pick arrives only in getData.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                results = new Uri[]{data.getData()};
            }
        }
        mFilePathCallback.onReceiveValue(results);
        // Cleared so a repeated result cannot answer the same callback twice.
        mFilePathCallback = null;
    }
}
