/*
 * An emptiness check for any number of strings; with no arguments it returns false.
 */
package com.weltetor.sdk.common.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 任一值为null或空时返回true
     */
    public static boolean isEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) return true;
        }
        return false;
    }
}
