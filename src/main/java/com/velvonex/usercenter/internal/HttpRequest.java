/*
 * Fetches the floating-window tab list from the user-center server and turns the reply into
 * TabBean objects. A lazily created shared instance posts the caller's parameters through
 * HttpUtil. It reports back through a UnionCallBack, with a list on success or a message string on
 * any failure.
 */
package com.velvonex.usercenter.internal;

import com.google.gson.Gson;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.usercenter.bean.TabBean;
import com.velvonex.usercenter.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest {

    private static HttpRequest mInstance;

    private HttpRequest() {

    }

    /**
     * Creates the shared instance on the first call; the instance holds no state, so every call
     * uses the same fixed endpoint.
     */
    public static HttpRequest getInstance(){
        if(mInstance == null){
            mInstance = new HttpRequest();
        }
        return mInstance;
    }

    public void getFloatingTabInfo(Map<String, Object> paramsMap, final UnionCallBack<ArrayList<TabBean>> unionCallBack){
        String url = "https://authorize.sdk-vendor.example/v1/userCenter/getFloatingTabInfo";
        HttpUtil.getInstance().post(url, paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.d("response = " + response.toString());
                String body = null;
                // If reading the body fails, body stays null; on a 200 reply the parse step below
                // then fails into the catch.
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.d("-------------response body = " + body);
                JSONObject bodyJson = null;
                // Only HTTP 200 is parsed; any other status reports the generic server-error
                // message whatever the body holds.
                if(response.code() == 200){
                    try {
                        bodyJson = new JSONObject(body);
                        // A ret of 1 means success, with content holding the tab array; any other
                        // ret forwards the server's msg text. Example:
                        // {"ret":1,"content":[{..},{..}]} yields a list of two TabBeans, while
                        // {"ret":0,"msg":"busy"} calls onFailure("busy").
                        if(bodyJson.getInt("ret") == 1){
                            JSONArray contents = bodyJson.getJSONArray("content");
                            ArrayList<TabBean> tabLists = new ArrayList<>();
                            Gson gson = new Gson();
                            for (int i = 0; i < contents.length(); i++) {
                                // Each array element is turned back into a string and mapped onto
                                // TabBean by Gson; an empty array gives an empty list, not a
                                // failure.
                                tabLists.add(gson.fromJson(contents.get(i).toString(), TabBean.class));
                            }
                            unionCallBack.onSuccess(tabLists);
                        } else {
                            String msg = bodyJson.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("服务器出错了～");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });


    }
}
