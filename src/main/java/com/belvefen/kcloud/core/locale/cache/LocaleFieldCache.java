/*
 * Keeps translation items per table and field in a static concurrent map. buildCache fills an
 * entry, evict drops it, and getItems returns null for a pair that is not cached.
 */
package com.belvefen.kcloud.core.locale.cache;

import com.belvefen.kcloud.core.locale.LocaleFieldItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多语言属性值缓存, by table and field
 */
public class LocaleFieldCache {

    private static final Map<String, List<LocaleFieldItem>> CACHE = new ConcurrentHashMap<>();

    public static List<LocaleFieldItem> getItems(String tableName, String fieldName) {
        return CACHE.get(cacheKey(tableName, fieldName));
    }

    public static void buildCache(String tableName, String fieldName, List<LocaleFieldItem> items) {
        // A null list is skipped because ConcurrentHashMap rejects null values, so a later
        // getItems for that pair still answers null.
        if (items != null) {
            CACHE.put(cacheKey(tableName, fieldName), items);
        }
    }

    public static void evict(String tableName, String fieldName) {
        CACHE.remove(cacheKey(tableName, fieldName));
    }

    private static String cacheKey(String tableName, String fieldName) {
        // Joins the two names with a colon: table "NEWS" and field "title" give the key
        // "NEWS:title".
        return tableName + ":" + fieldName;
    }
}
