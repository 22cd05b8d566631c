/*
 * Assembles the common pieces of a server request. These are the public parameters (app id,
 * channel, timestamp), a signature over a parameter map, and separate maps describing the channel,
 * the client clock, the device, the game and the current role. putSignAndExtraData signs whatever
 * the map holds at the moment it is called, so entries added afterwards are not covered.
 */
package com.velvonex.core.common.bean;

import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.utils.EncryptUtil;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.MapUtil;
import com.velvonex.core.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ServiceInfo {

    public static Map<String, Object> getServerPublicParams() {
        // TreeMap keeps the keys in natural string order.
        Map<String, Object> params = new TreeMap<>();
        params.put("union_app_id", SdkInfo.getInstance().getAppId());
        params.put("union_channel", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        return params;
    }

    /**
     * Joins the entries as key=value pairs separated by &, in the iteration order of the map
     * returned by MapUtil.sortMapByKey. It then appends the app key straight after the last value,
     * with no separator, and hashes the text with EncryptUtil.md5. For entries a=1 and b=2 the
     * hashed text is "a=1&b=2" followed by the key. Null values appear as "null".
     */
    public static String getSign(Map<String, Object> params) {
        Map<String, Object> sortMap = MapUtil.sortMapByKey(params);
        StringBuilder sb = new StringBuilder("");
        for (Map.Entry<String, Object> entry : sortMap.entrySet()) {
            sb = sb.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        // Drops the trailing &. An empty map leaves nothing to drop, and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        sb.deleteCharAt(sb.length() - 1);
        LogUtil.d("original_sign = " + sb);
        sb.append(SdkInfo.getInstance().getUnionAppKey());
        return EncryptUtil.md5(sb.toString());
    }

    public static Map<String, Object> putSignAndExtraData(Map<String, Object> params) {
        // The sign is computed before extra_data is added, so extra_data is not part of the signed
        // text. The map passed in is modified in place and returned.
        params.put("sign", getSign(params));
        params.put("extra_data", DeviceInfo.getInstance().getExtraData());
        return params;
    }

    public static HashMap<String, Object> getChannelPlatForm() {
        HashMap<String, Object> channelPlatForm = new HashMap<>();
        channelPlatForm.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        return channelPlatForm;
    }

    public static HashMap<String, Object> getOthers() {
        HashMap<String, Object> others = new HashMap<>();
        others.put("client_time_zone", DeviceInfo.getCurrentTimeZone());
        // Unix time in whole seconds.
        others.put("client_ts", System.currentTimeMillis() / 1000);
        return others;
    }

    public static HashMap<String, Object> getDeviceInfo() {
        return DeviceInfo.getInstance().getDeviceInfo();
    }

    public static HashMap<String, Object> getGameInfo() {
        HashMap<String, Object> gameInfo = new HashMap<>();
        gameInfo.put("game_id", SdkInfo.getInstance().getAppId());
        gameInfo.put("game_name", DeviceInfo.getInstance().getAppName());
        gameInfo.put("game_ver", DeviceInfo.getInstance().getVersionName());
        return gameInfo;
    }

    public static HashMap<String, Object> getRole() {
        HashMap<String, Object> role = new HashMap<>();
        // Each role field falls back to an empty string when no role info has been set. The fields
        // with no source are always sent empty.
        role.put("role_name", SdkInfo.getInstance().getRoleInfo() == null ? ""
                : SdkInfo.getInstance().getRoleInfo().getRole_name());
        role.put("role_server", SdkInfo.getInstance().getRoleInfo() == null ? ""
                : SdkInfo.getInstance().getRoleInfo().getServer_name());
        role.put("role_id", SdkInfo.getInstance().getRoleInfo() == null ? ""
                : SdkInfo.getInstance().getRoleInfo().getRole_id());
        role.put("role_type", "");
        role.put("role_gender", "");
        role.put("association_id", "");
        role.put("association_name", "");
        role.put("association_rank", "");
        role.put("role_level", SdkInfo.getInstance().getRoleInfo() == null ? ""
                : SdkInfo.getInstance().getRoleInfo().getRole_level());
        // Current Unix seconds minus VariableStatusCache.SDK_INIT_TIME. With the clock at 1000 and
        // SDK_INIT_TIME at 940, it reports 60.
        role.put("role_online_time", System.currentTimeMillis() / 1000 - VariableStatusCache.SDK_INIT_TIME);
        return role;

    }

}
