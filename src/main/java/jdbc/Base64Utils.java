package jdbc;

import java.util.Base64;

/**
 * Description: base64工具类，替换特殊字符
 *
 */

public class Base64Utils {


    /**
     * do base64 change "+" to "^", "/" to "_" , "=" to "*"
     *
     * @param content text to encode
     * @return base64 code
     */
    public static String safeEncode(String content) {
        // getBytes uses the platform default charset, so output for non-ASCII text varies by
        // platform.
        // Replaces "+", "/" and "=" with "^", "_" and "*"; the base64 alphabet itself contains
        // none of these replacement characters.
        return Base64.getEncoder().encodeToString(content.getBytes()).replaceAll("\\+", "^")
                .replaceAll("/", "_")
                .replaceAll("=", "*");
    }

}
