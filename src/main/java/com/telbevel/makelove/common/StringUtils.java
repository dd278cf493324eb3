/*
 * String checks that treat whitespace-only text as empty, a null-to-empty conversion, and helpers
 * that count or detect characters in the U+4E00 to U+9FA5 range.
 */
package com.telbevel.makelove.common;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static SimpleDateFormat dateFormat = null;

    /**
     * Trims before comparing, so "  " counts as empty, and the null check keeps trim from running
     * on null.
     */
    public static boolean isNotEmpty(String value) {
        return value != null && !"".equals(value.trim());
    }

    public static boolean isEmpty(String value) {
        return value == null || "".equals(value.trim());
    }

    public static String nullToEmpty(String value) {
        if (value == null)
            return "";
        return value;
    }

    /**
     * 计算文字长度
     */
    public static double getStringLength(String str) {
        // Characters in U+4E00 to U+9FA5 count 2 and any other char counts 1, e.g. "ab中" gives
        // 4.0.
        double valueLength = 0;
        for (int i = 0; i < str.length(); i++) {
            // 获取一个字符
            String temp = str.substring(i, i + 1);
            // 判断是否为中文字符
            if (temp.matches("[\u4E00-\u9FA5]")) {
                // 中文字符长度为2
                valueLength += 2;
            } else {
                // 其他字符长度为1
                valueLength += 1;
            }
        }
        return Math.ceil(valueLength);
    }

    /**
     * 判断是否包含中文
     */
    public static boolean containsChinese(String str) {
        // find succeeds on the first matching character anywhere in the string, so one such
        // character is enough.
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.find();
    }
}
