/*
 * Encodes a file name for use as a download name in HTTP.
 */
package com.belvefen.kcloud.file.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class StringUtils {

    /**
     * 下载文件名：按UTF-8进行URL编码，空格保持为%20
     */
    public static String toUtf8String(HttpServletRequest request, String fileName) throws UnsupportedEncodingException {
        // URLEncoder turns spaces into "+", which is then replaced with %20; "a b.txt" gives
        // "a%20b.txt", and a literal "+" has already become %2B, so it is not affected.
        return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }
}
