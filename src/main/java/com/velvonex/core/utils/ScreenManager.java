/*
 * Captures the activity's whole window as a PNG in the app's external Pictures folder, then also
 * adds it to the system media store. Returns false when the window has no size yet, when no
 * external folder is available, or when the file cannot be written.
 */
package com.velvonex.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前界面并保存到相册。
 */
public class ScreenManager {

    public static boolean takeScreenShot(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // Before the first layout pass the decor view measures 0 by 0, and createBitmap would
        // throw, so the method stops here.
        if (width <= 0 || height <= 0) {
            LogUtil.e("takeScreenShot: view not laid out");
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));

        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            LogUtil.e("takeScreenShot: no pictures dir");
            return false;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp keeps file names distinct between captures.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("takeScreenShot save fail: " + e.getMessage());
            return false;
        }
        // 同时加入系统相册
        try {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception e) {
            // A media-store failure only logs a warning; the method still returns true because the
            // file was saved.
            LogUtil.w("takeScreenShot insert into MediaStore fail: " + e.getMessage());
        }
        LogUtil.d("takeScreenShot saved: " + file.getAbsolutePath());
        return true;
    }
}
