/*
 * Logs configuration and signature checks for the running app. It warns when the app id or union
 * app key is empty, then reads the package's signatures and logs the MD5 of the first one's char
 * string. Nothing is returned or thrown.
 */
package com.velvonex.core.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.utils.EncryptUtil;
import com.velvonex.core.utils.LogUtil;

/**
 * 初始化时检查应用签名和AppId/AppKey配置，检查不通过只打警告日志，不阻断SDK。
 */
public class VerifyAction {

    public static void verifySign(Context context) {
        if (TextUtils.isEmpty(SdkInfo.getInstance().getAppId()) || TextUtils.isEmpty(SdkInfo.getInstance().getUnionAppKey())) {
            LogUtil.w("VerifyAction: JH_APPID 或 JH_APPKEY 未配置，请检查AndroidManifest");
        }
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // A null or empty array only logs a warning. Only signatures[0] is hashed, so any
            // further signers are not checked.
            if (signatures == null || signatures.length == 0) {
                LogUtil.w("VerifyAction: 未读取到应用签名");
            } else {
                LogUtil.d("VerifyAction: 应用签名md5 = " + EncryptUtil.md5(signatures[0].toCharsString()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("VerifyAction: 签名校验失败 " + e.getMessage());
        }
    }
}
