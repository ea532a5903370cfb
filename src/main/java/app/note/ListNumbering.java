package app.note;

/**
 * Labels of numbered note lists below the top level, as word processors nest them: level 1
 * counts in letters (a, b, ... z, aa), deeper levels in lower-case roman numerals.
 */
public class ListNumbering {

    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_DIGITS =
            {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    /** 1 -> "a", 26 -> "z", 27 -> "aa". */
    public static String formatLevelOneNumber(int number) {
        StringBuilder label = new StringBuilder();
        for (int n = number; n > 0; n = (n - 1) / 26) {
            label.insert(0, (char) ('a' + (n - 1) % 26));
        }
        return label.toString();
    }

    /** Index 0 -> "i", 3 -> "iv". */
    public static String formatNestedNumber(int index) {
        StringBuilder label = new StringBuilder();
        int n = index + 1;
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            for (; n >= ROMAN_VALUES[i]; n -= ROMAN_VALUES[i]) {
                label.append(ROMAN_DIGITS[i]);
            }
        }
        return label.toString();
    }
}
