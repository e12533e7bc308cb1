/*
 * True for null and "" only; a string of spaces is not empty.
 */
package com.selrarex.gamepie.utils;

public class StringUtil {

    /**
     * null或空串
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
