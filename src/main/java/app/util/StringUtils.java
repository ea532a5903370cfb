package app.util;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Each character is picked uniformly from 36 lowercase letters and digits; a length of 0 or
     * less yields an empty string.
     */
    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int num = random.nextInt(chars.length());
            if (num >= chars.length()) {
                num--;
            }
            buf.append(chars.charAt(num));
        }
        return buf.toString();
    }

    public static boolean containsChinese(String text) {
        // True if any character falls in U+4E00 to U+9FA5, the common CJK ideograph block; a null
        // text throws.
        Pattern p = Pattern.compile("[一-\u9fa5]");
        Matcher m = p.matcher(text);
        return m.find();
    }
}
