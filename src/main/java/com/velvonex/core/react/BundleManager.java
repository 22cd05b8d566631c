/*
 * Keeps a React Native bundle in the app cache in step with the server. init stores the context
 * and zip path, then asks the server for the current bundle record. When the record is active and
 * its MD5 differs from the cached zip, the whole cache directory is wiped, the zip is downloaded,
 * checked again and unpacked. An inactive or empty record deletes the cached bundle instead. The
 * single instance holds mContext, mGson and bundleZipPath, which are set only by init, so init
 * must run before requestBundle or any update path is used.
 */
package com.velvonex.core.react;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.core.common.bean.BundleEntity;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.BCallback;
import com.velvonex.core.utils.BHttpUtil;
import com.velvonex.core.utils.DownloadUtils;
import com.velvonex.core.utils.EncryptUtil;
import com.velvonex.core.utils.FileUtil;
import com.velvonex.core.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleManager {

    /**
     * Set by init. Used to build the cache paths, and when it is an Activity, to post download
     * results to the UI thread.
     */
    Context mContext;

    private static final String LOCAL_JS_BUNDLE_FILE = "index.android.bundle";
    private static final String SERVER_BUNDLE_ZIP = "bundle.zip"; // 服务器的zip包名称
    private static final String TEST_URL = "http://res.sdk-host.example/uploadfile/sdk/content/www/img/logo_7f463fc.png";

    /**
     * Absolute path of the cached zip, cache/react_native/bundle.zip. compareFileMD5 reads it, and
     * it stays null until init runs.
     */
    private String bundleZipPath;
    private Gson mGson;

    private BundleManager() {
    }

    /**
     * Holder idiom: the JVM loads this nested class on the first getInstance call, so the instance
     * is created lazily and exactly once.
     */
    private static class Holder {
        static BundleManager bundleManager = new BundleManager();
    }

    public static BundleManager getInstance() {
        return Holder.bundleManager;
    }

    /**
     * mGson and mContext are assigned before requestBundle because its response handler parses
     * with mGson, and resetDefaultSkin and updateBundleZip read mContext.
     */
    public void init(Context context, UnionCallBack<String> requestCallBack) {
        mGson = new Gson();
        mContext = context;
        // This path must be computed before requestBundle, because compareFileMD5 reads
        // bundleZipPath.
        bundleZipPath = getBundleZipPath(context);      // 获取bundle.zip本地的路径，方便对下载好的zip包进行操作
        requestBundle(requestCallBack);
        DownloadUtils.getInstance().init();
    }

    /**
     * 请求BUNDLE
     *
     * @param callBack
     */
    public void requestBundle(UnionCallBack<String> callBack) {
        // Request parameters. sign is added last, so it is computed from the five entries put
        // before it.
        Map<String, Object> map = new HashMap<>();
        map.put("platform", "android");
        map.put("game_id", SdkInfo.getInstance().getAppId());
        map.put("app_version", DeviceInfo.getInstance().getVersionName());
        map.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        map.put("engine_version", SdkInfo.getInstance().getRnEngineVersion());
        map.put("sign", ServiceInfo.getSign(map));

        // Outcomes: ret 1 with a status-1 record goes to updateBundleZip. ret 1 with empty
        // content, "[]", a null parse or any other status deletes the cached bundle and fails with
        // "空皮肤". Any other ret keeps the cached bundle and fails with the server msg. An empty
        // body or bad JSON gives "数据异常", and an IO failure gives "网络异常".
        BHttpUtil.getInstance().post("https://authorize.sdk-host.example/v1/rn/find", map, false, new BCallback() {
            @Override
            public void onResponse(String response) {
                LogUtil.d("requestBundle：" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 when "ret" is missing, so a body without it takes the
                        // failure branch.
                        int ret = jsonObject.optInt("ret");        // 返回成功
                        if (ret == 1) {
                            String content = jsonObject.optString("content");
                            // A literal "[]" is treated the same as no content, meaning no bundle
                            // is configured.
                            if (!TextUtils.isEmpty(content) && !content.equals("[]")) {
                                BundleEntity bundleEntity;
                                if ((bundleEntity = mGson.fromJson(content, BundleEntity.class)) != null) {
                                    if (bundleEntity.getStatus() == 1) {
                                        updateBundleZip(bundleEntity, callBack);
                                    } else {                           // BUNDLE状态不为1时，即切换空皮肤
                                        resetDefaultSkin();
                                        callBack.onFailure("空皮肤");
                                    }
                                } else {                               // 解析结果为空时，同样切换空皮肤
                                    resetDefaultSkin();
                                    callBack.onFailure("空皮肤");
                                }
                            } else {                                    // content为空,重置皮肤
                                LogUtil.d("空皮肤");
                                resetDefaultSkin();
                                callBack.onFailure("空皮肤");
                            }
                        } else {                                   // 返回失败， 当前皮肤照常使用
                            String msg = jsonObject.optString("msg");
                            LogUtil.d("皮肤切换失败:" + msg);
                            callBack.onFailure(msg);
                        }
                    } catch (JSONException e) {                     // JSON数据异常
                        e.printStackTrace();
                        callBack.onFailure("数据异常");
                    }
                } else {
                    callBack.onFailure("数据异常");
                }
            }

            @Override
            public void onFailure(IOException e) {
                if (e != null) {
                    LogUtil.d(e.toString());
                }
                callBack.onFailure("网络异常");
            }
        });
    }

    private void loadComplete() {
    }

    /**
     * 皮肤为空时
     */
    private void resetDefaultSkin() {
        deleteBundle(mContext);
    }

    /**
     * If the cached zip already matches the server MD5, it reports success without downloading.
     * Otherwise it deletes the whole react_native directory, both zip and unpacked files, and then
     * decrypts the resource URL. If the decrypted URL is empty, it fails with the directory
     * already gone.
     */
    private void updateBundleZip(BundleEntity bundleEntity, UnionCallBack<String> downCallback) {
        boolean md5Result = compareFileMD5(bundleEntity.getMd5());
        if (!md5Result) {
            FileUtil.delete(new File(getBundleDir(mContext)));
            LogUtil.d("Bundle 删除...");
            String resuourceUrl = EncryptUtil.aesDecrypt(bundleEntity.getResource_url());
            LogUtil.d("resuourceUrl:" + resuourceUrl);
            if (TextUtils.isEmpty(resuourceUrl)) {
                downCallback.onFailure("下载链接解密失败");
            } else {
                // The file is saved as bundle.zip inside getBundleDir, the same path that
                // bundleZipPath and getBundleZipPath point to, so compareFileMD5 checks the
                // freshly downloaded file.
                DownloadUtils.getInstance().download(resuourceUrl, getBundleDir(mContext), SERVER_BUNDLE_ZIP, new DownloadUtils.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        // The download is checked against the same server MD5. On a mismatch the
                        // directory is removed and onFail runs, so the caller sees "下载失败" and no
                        // partial bundle is left.
                        if (!compareFileMD5(bundleEntity.getMd5())) {
                            LogUtil.d("Bundle md5校验失败");
                            FileUtil.delete(new File(getBundleDir(mContext)));
                            onFail();
                            return;
                        }
                        // Unpacks into the bundle directory. getBundlePath expects the JS bundle
                        // at assets/index.android.bundle under that same directory.
                        FileUtil.decompression(getBundleDir(mContext), getBundleZipPath(mContext));
                        // The callback is posted to the UI thread only when the context is a live
                        // Activity. With an Application context it runs on whatever thread
                        // DownloadUtils calls back on.
                        if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
                            ((Activity) mContext).runOnUiThread(() -> {
                                LogUtil.d("main 线程 下载成功");
                                downCallback.onSuccess("下载成功");
                            });
                        } else {
                            downCallback.onSuccess("下载成功");
                        }
                    }

                    @Override
                    public void onFail() {
                        if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
                            ((Activity) mContext).runOnUiThread(() -> {
                                LogUtil.d("main 线程 下载失败");
                                downCallback.onFailure("下载失败");
                            });
                        } else {
                            downCallback.onFailure("下载失败");
                        }
                        LogUtil.d("下载失败");
                    }
                });
            }
        } else {
            downCallback.onSuccess("Bundle不用更新哦");
        }
    }

    /**
     * 对比本地bundle压缩包和在线bundle的md5值
     *
     * @param onLineMd5 服务端返回的md5数据
     * @return md5一致（无需更新bundle）时返回true
     */
    private boolean compareFileMD5(String onLineMd5) {
        // Returns false when the zip is missing, the server MD5 is empty, the two differ, or the
        // file cannot be opened. False means an update is needed. For example, on the first run
        // there is no local zip, so it returns false and a download follows.
        boolean isOk = false;
        try {
            File nativeBundleFile = new File(bundleZipPath);
            if (nativeBundleFile.exists()) {
                String nativeMd5 = FileUtil.getMd5ByFile(nativeBundleFile);
                LogUtil.d("nativeMd5: " + nativeMd5 + ",onLineMd5: " + onLineMd5);
                // onLineMd5 is checked for emptiness first, so a null server value never counts as
                // a match and equals is never called on null.
                if (!TextUtils.isEmpty(onLineMd5) && onLineMd5.equals(nativeMd5)) { // 比对MD5， 成功则返回true
                    isOk = true;
                }
            } else {
                LogUtil.d("本地不存在...");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return isOk;
    }

    public static String getBundleZipPath(Context context) {
        return getBundleDir(context) + File.separator + SERVER_BUNDLE_ZIP;
    }

    public static String getBundlePath(Context context) {
        return getBundleDir(context) + File.separator + "assets" + File.separator + LOCAL_JS_BUNDLE_FILE;
    }

    /**
     * The zip, the unpacked assets and deleteBundle all hang off this one directory, so deleting
     * it clears every cached bundle file.
     */
    public static String getBundleDir(Context context) {
        return context.getCacheDir() + "/react_native";
    }

    /**
     * 删除Bundle
     *
     * @param context
     */
    public static void deleteBundle(Context context) {
        FileUtil.delete(new File(getBundleDir(context)));
    }

}
