// Working replacement of the maker's network SDK (its string helpers), written from its callers.
package com.bytedance.common.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
