/*
 * Static getters and setters for reader settings, each bound to one fixed key string. Every key
 * goes through PrefsProvider.p1 except the reading font, which is read through PrefsProvider.p2.
 * Missing keys fall back to these defaults: night mode false, eye shield false, keep screen on
 * true, rotation lock true and flip style FLIP_STYLE_Fugai (1).
 */
package app.symezo.com.page.read.utils;

/**
 * 项目中所有数据存储SharePreference属性存取器
 *
 */
public class PrefsManager {

    /**
     * 夜间模式设置
     */
    private static final String NIGHT_MODEL = "NIGHT_MODEL";


    /**
     * 设置是否开启夜间模式
     * @param isNight 是否开启
     */
    public static void setNightModel(boolean isNight) {
        PrefsProvider.p1.putBoolean(NIGHT_MODEL, isNight);
    }

    /**
     * @return 返回是否是夜间模式
     */
    public static boolean isNightModel() {
        return PrefsProvider.p1.getBoolean(NIGHT_MODEL, false);
    }


    private static final String EYE_SHIELD = "EYE_SHIELD";
    public static boolean isEyeShield() {
        return PrefsProvider.p1.getBoolean(EYE_SHIELD, false);
    }



    private static final String READ_FONT = "READ_FONT";
    public static String getReadFont() {
        return PrefsProvider.p2.getString(READ_FONT);
    }



    private static final String Read_Book_HISTORY = "Read_Book_HISTORY";
    public static void setBookReadHistory(int bookId, String history) {
        // The book id is appended to the key prefix, so book 42 is stored under
        // "Read_Book_HISTORY42", which gives each book its own entry.
        PrefsProvider.p1.putString(Read_Book_HISTORY + bookId, history);
    }


    /**
     * 屏幕保持唤醒
     */
    private static final String KEEP_SCREEN_ON = "KEEP_SCREEN_ON";
    public static boolean isKeepScreenOn() {

        return PrefsProvider.p1.getBoolean(KEEP_SCREEN_ON, true);
    }

    /**
     * 锁定为竖屏
     */
    private static final String SCREEN_ROTATION_LOCK = "SCREEN_ROTATION_LOCK";
    public static final boolean isScreenRotationLock() {
        return PrefsProvider.p1.getBoolean(SCREEN_ROTATION_LOCK, true);
    }

    /**
     * 翻页样式
     */
    public static final int FLIP_STYLE_Fugai = 1;
    public static final int FLIP_STYLE_Move = 2;
    public static final int FLIP_STYLE_NONE = 3;
    private static final String FLIP_STYLE = "FLIP_STYLE";
    /**
     * The int is stored as given, so getFlipStyle returns whatever value was saved last, even one
     * outside the three FLIP_STYLE_* constants.
     */
    public static final void setFlipStyle(int type) {
        PrefsProvider.p1.putInt(FLIP_STYLE, type);
    }

    public static final int getFlipStyle() {
        return PrefsProvider.p1.getInt(FLIP_STYLE, FLIP_STYLE_Fugai);
    }


}
