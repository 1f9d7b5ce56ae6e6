/*
 * Keeps one eagerly created instance, reached through getInstance, in front of the reader's
 * preferences. Each getter reads one key and, while that key is unset, returns a default worked
 * out at the time of the call, so the font default follows the current screen density and the
 * colour default follows the colour resource. The two line-space methods are static and need no
 * instance. Both progress methods only hand off to ReadTools, and getReadProgress flattens
 * ReadTools' answer into an array.
 */
package app.symezo.com.page.read.utils;

import androidx.core.content.ContextCompat;

import app.symezo.com.R;
import app.symezo.com.YueLuApp;

/**
 * Reader settings kept in PrefsProvider.p1: font size in px, theme, the white theme's colour and
 * the line-space ratio. Reading progress is kept by ReadTools.
 */
public class ReadSettingManager {
    private static final String READ_FONT_SIZE = "READ_FONT_SIZE";
    private static final String READ_THEME = "READ_THEME";
    private static final String READ_THEME_CUSTOM_COLOR = "READ_THEME_CUSTOM_COLOR";
    private static final String LINE_SPACE_RATIO = "LINE_SPACE_RATIO";
    private static final int DEFAULT_FONT_SIZE_DP = 18;
    private static final float DEFAULT_LINE_SPACE_RATIO = 0.8f;

    private static final ReadSettingManager instance = new ReadSettingManager();

    public static ReadSettingManager getInstance() {
        return instance;
    }

    public int getReadFontSize() {
        // The default is 18 dp turned into px on each call while no size is saved. At density 2.0
        // this gives (int)(18 * 2 + 0.5) = 36 px, and a saved value is returned as it is.
        return PrefsProvider.p1.getInt(READ_FONT_SIZE, ScreenUtils.dpToPxInt(DEFAULT_FONT_SIZE_DP));
    }

    public void saveFontSize(int size) {
        PrefsProvider.p1.putInt(READ_FONT_SIZE, size);
    }

    public int getReadTheme() {
        return PrefsProvider.p1.getInt(READ_THEME, ThemeTools.White);
    }

    public void saveReadTheme(int theme) {
        PrefsProvider.p1.putInt(READ_THEME, theme);
    }

    public int getReadThemeCostomColor() {
        // While no colour is saved, the read_theme_white colour is resolved through the
        // application instance on each call.
        return PrefsProvider.p1.getInt(READ_THEME_CUSTOM_COLOR,
                ContextCompat.getColor(YueLuApp.instance(), R.color.read_theme_white));
    }

    public static float getLineSpaceRatio() {
        return PrefsProvider.p1.getFloat(LINE_SPACE_RATIO, DEFAULT_LINE_SPACE_RATIO);
    }

    public static void setLineSpaceRatio(float ratio) {
        PrefsProvider.p1.putFloat(LINE_SPACE_RATIO, ratio);
    }

    public void saveReadProgress(int bookId, int chapter, int beginPos, int endPos) {
        ReadTools.INSTANCE.saveReadProgress(bookId, chapter, beginPos, endPos);
    }

    /**
     * The saved chapter, begin and end positions of a book.
     */
    public int[] getReadProgress(int bookId) {
        ReadProgress progress = ReadTools.INSTANCE.getReadProgress(bookId);
        // The array order (chapter, begin, end) matches the order of saveReadProgress' arguments,
        // so callers index it as 0, 1, 2.
        return new int[]{progress.getChapterid(), progress.getBeginPos(), progress.getEndPos()};
    }
}
