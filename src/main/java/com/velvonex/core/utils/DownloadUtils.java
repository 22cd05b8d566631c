/*
 * Downloads a URL into a file through BHttpUtil's shared client and reports the outcome to a
 * listener on OkHttp's worker thread. If init was not called, the client is fetched on the first
 * download. The body is streamed in 8 KB chunks to destDir/fileName, and the directory is created
 * when missing.
 */
package com.velvonex.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载，回调在下载线程。
 */
public class DownloadUtils {

    private static DownloadUtils sInstance;
    /**
     * Stays null until init or the first download.
     */
    private OkHttpClient mClient;

    public interface DownloadListener {
        void onSuccess();

        void onFail();
    }

    private DownloadUtils() {
    }

    public static synchronized DownloadUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadUtils();
        }
        return sInstance;
    }

    public void init() {
        mClient = BHttpUtil.getInstance().getClient();
    }

    public void download(String url, String destDir, String fileName, DownloadListener listener) {
        if (mClient == null) {
            init();
        }
        LogUtil.d("download " + url);
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("download fail: " + e.getMessage());
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response is closed here and reported as a failure before any file or
                // directory is created.
                if (!response.isSuccessful()) {
                    LogUtil.e("download fail: HTTP " + response.code());
                    response.close();
                    listener.onFail();
                    return;
                }
                File dir = new File(destDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The try block closes both streams before finally closes the response; an
                // existing file with the same name is overwritten.
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    LogUtil.e("download write fail: " + e.getMessage());
                    listener.onFail();
                    return;
                } finally {
                    response.close();
                }
                // Reached only after the copy finishes without an IOException, so onSuccess and
                // onFail are never both called for one download.
                listener.onSuccess();
            }
        });
    }
}
