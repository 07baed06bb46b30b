/*
 * Treats a string as XML when its first character is "<" and its last is ">".
 */
package com.zallevan.officehelper.util;

public class XmlUtil {
    /**
     * 判断是否是xml
     */
    public static boolean isXml(String body) {
        if ("<".equals(body.substring(0, 1)) && ">".equals(body.substring(body.length() - 1, body.length()))) {
            return true;
        }
        return false;
    }
}
