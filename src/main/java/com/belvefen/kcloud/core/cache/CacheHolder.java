/*
 * A process-wide map from string keys to values, shared across threads through ConcurrentHashMap.
 */
package com.belvefen.kcloud.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内缓存
 */
public class CacheHolder {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        // ConcurrentHashMap throws NullPointerException for a null key or value.
        CACHE.put(key, value);
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }
}
