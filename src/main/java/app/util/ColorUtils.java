package app.util;

import android.content.Context;
import android.graphics.Color;

/**
 * Level rules of the profile: the experience a level needs to reach the next one, its title and
 * the colour that shows it (nickname and level title).
 */
public class ColorUtils {
    // Experience needed to leave level 1, 2, ...; the last value holds for every higher level.
    private static final int[] NEXT_LEVEL_EXPERIENCE = {100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500};
    // One colour per band of three levels, from grey up to gold.
    private static final int[] LEVEL_COLORS = {0xFF757575, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFFEF6C00, 0xFFC62828};

    public static int getNextLevelExperience(int level) {
        int index = Math.max(1, Math.min(level, NEXT_LEVEL_EXPERIENCE.length)) - 1;
        return NEXT_LEVEL_EXPERIENCE[index];
    }

    public static String getLevelName(int level) {
        return "Lv." + Math.max(level, 1);
    }

    public static int getLevelColor(Context context, int level) {
        int band = Math.max(level - 1, 0) / 3;
        return LEVEL_COLORS[Math.min(band, LEVEL_COLORS.length - 1)];
    }

    /** The nickname colour for the account's level (AppPrefs2.getUserLevel holds the level). */
    public static int getColorByType(Context context, int type) {
        return type <= 0 ? Color.BLACK : getLevelColor(context, type);
    }
}
