/*
 * Stand-in for the kduck framework's cache helper, which no package registry serves:
 * a process-wide in-memory cache with the two calls this project makes.
 */
package com.belvefen.kduck.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheHelper {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }
}
