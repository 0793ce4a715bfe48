package com.belvefen.kcloud.core.utils;

/**
 * 路径工具类
 */
public class PathUtils {

    /**
     * Joins two path parts with exactly one "/" between them; a null part counts as empty.
     */
    public static String appendPath(String path, String subPath) {
        path = path == null ? "" : path;
        subPath = subPath == null ? "" : subPath;
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        while (subPath.startsWith("/")) {
            subPath = subPath.substring(1);
        }
        // For example, ("/a/", "/b") gives "/a/b", ("", "g") gives "/g", and two nulls give "/".
        return path + "/" + subPath;
    }
}
