package com.zensatra.superplan.utils;

import java.util.regex.Pattern;

/**
 * Text checks for names that go into file names and account ids.
 */
public class EncodingConvert {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isContainsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }
}
