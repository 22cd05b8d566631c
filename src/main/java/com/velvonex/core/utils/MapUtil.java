/*
 * Copies a map into a TreeMap so the keys iterate in ascending string order, for example a10
 * before a2 before b.
 */
package com.velvonex.core.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * 按 key 排序后的副本
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        return new TreeMap<>(map);
    }
}
