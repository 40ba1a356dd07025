/*
 * Checks form input against two patterns; null never matches.
 */
package com.talrevex.dandy.shengxiandistribution.utils;

import java.util.regex.Pattern;

/**
 * 表单校验
 */
public class RegexUtil {
    // 11 位数字，以 1 开头
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    // 至少 6 位字母、数字、符号（不含空格）
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,}$");

    /**
     * "12345678901" passes; "2345678901" fails.
     */
    public static boolean validateMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * "abc123" passes; "abc 12" fails on the space, and "abc12" fails on length.
     */
    public static boolean validatePassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
