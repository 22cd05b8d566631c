/*
 * Turns Base64 image text into a Bitmap and returns null on any failure.
 */
package com.velvonex.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class PicUtils {

    /**
     * Base64 图片转 Bitmap，可带 "data:image/...;base64," 前缀；失败时返回 null
     */
    public static Bitmap stringtoBitmap(String string) {
        try {
            // Everything up to the first comma is dropped, which removes a data URI prefix; plain
            // Base64 passes through unchanged.
            if (string.startsWith("data:image") && string.contains(",")) {
                string = string.substring(string.indexOf(',') + 1);
            }
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, so null can come from
            // here as well as from the catch.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            LogUtil.e("stringtoBitmap error:" + e.getMessage());
            return null;
        }
    }
}
