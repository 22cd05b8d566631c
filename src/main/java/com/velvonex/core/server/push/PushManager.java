/*
 * Fetches the notice list when requestNoticeInfo is called and keeps the reply in a static field,
 * so every PushManager instance reads the same value. getNoticeInfo returns null until a reply
 * arrives. It also returns null after a failure, an empty list, or a reply that is not a JSON
 * array. sNoticeShowed is a separate static flag for whether the notice has been shown.
 */
package com.velvonex.core.server.push;

import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.constants.Url;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.BHttpUtil;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * 活动公告：init时向服务器请求，结果静态保存，任何PushManager实例都能读到。
 */
public class PushManager {
    /**
     * 本轮登录是否已展示过公告
     */
    public static boolean sNoticeShowed = false;
    /**
     * 公告数组的JSON文本，没有公告时为null
     */
    private static String sNoticeInfo;

    public PushManager() {
    }

    public String getNoticeInfo() {
        return sNoticeInfo;
    }

    /**
     * 请求活动公告
     */
    public void requestNoticeInfo() {
        // Only the public params plus the signature, with no request-specific fields.
        Map<String, Object> params = ServiceInfo.putSignAndExtraData(ServiceInfo.getServerPublicParams());
        BHttpUtil.getInstance().postResult(Url.GET_NOTICE_INFO, params, new UnionCallBack<String>() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONArray notices = new JSONArray(content);
                    // Example: "[]" stores null, while "[{...}]" stores the whole text, so a
                    // non-null value has at least one notice.
                    sNoticeInfo = notices.length() > 0 ? content : null;
                } catch (JSONException e) {
                    sNoticeInfo = null;
                }
                LogUtil.d("noticeInfo = " + sNoticeInfo);
            }

            @Override
            public void onFailure(String msg) {
                // A failed request also clears any earlier notice text.
                sNoticeInfo = null;
                LogUtil.d("获取公告失败：" + msg);
            }
        });
    }
}
