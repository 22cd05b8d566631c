/*
 * Watches the media store for images added after startListener and calls the listener once for
 * each new image whose path or name contains screenshot, ignoring case. Change notifications
 * arrive on the main thread, where handleChange queries the newest row of the changed URI. It then
 * checks that row's time and text and compares the text with the last match. registerCallback may
 * be called before or after start, and stopListener unregisters the same observer.
 */
package com.velvonex.core.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * 监听系统相册新增的图片，路径或文件名含 "screenshot" 时视为用户截图。
 */
public class SnapShotObserver {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    private final Activity mActivity;
    private SnapShotListener mListener;
    private final ContentObserver mObserver;
    /**
     * Kept in seconds to match DATE_ADDED, which the media store stores in seconds.
     */
    private long mStartTime;
    /**
     * Lowercased path/name of the last screenshot reported.
     */
    private String mLastPath;

    public interface SnapShotListener {
        void onSnapShot();
    }

    public SnapShotObserver(Activity activity) {
        mActivity = activity;
        // The main-looper handler makes onChange, and therefore the query, run on the main thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                handleChange(uri);
            }
        };
    }

    public void registerCallback(SnapShotListener listener) {
        mListener = listener;
    }

    public void startListener() {
        mStartTime = System.currentTimeMillis() / 1000;
        mActivity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public void stopListener() {
        mActivity.getContentResolver().unregisterContentObserver(mObserver);
    }

    private void handleChange(Uri uri) {
        // Some notifications carry no URI; the whole collection is then queried, and the DESC
        // order puts the newest row first.
        Uri target = uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = mActivity.getContentResolver().query(target, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            // Lowercasing lets both Screenshot_ file names and screenshots folders match.
            String text = (path + "/" + name).toLowerCase(Locale.US);
            // 只处理监听开始后新增的截图，同一张只回调一次
            if (dateAdded >= mStartTime && text.contains("screenshot") && !text.equals(mLastPath)) {
                mLastPath = text;
                if (mListener != null) {
                    mListener.onSnapShot();
                }
            }
        } catch (Exception e) {
            LogUtil.w("SnapShotObserver query fail: " + e.getMessage());
        }
    }
}
