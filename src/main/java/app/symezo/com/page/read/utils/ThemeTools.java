/*
 * Maps the five reading-theme ints 0–4 to color resources for the page background and the text,
 * and applies them to Views and ImageViews. The White theme is special in setBackground and
 * setSrc: it takes the custom color from ReadSettingManager rather than its resource. Other themes
 * use a color resource or a 10×10 RGB_565 bitmap filled with that color. The menu bar color, the
 * menu font color and the seek-bar thumb switch on PrefsManager's night-mode flag. All resolved
 * colors come through YueLuApp.instance(), so they need the Application to have been created.
 */
package app.symezo.com.page.read.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.symezo.com.R;
import app.symezo.com.YueLuApp;

public class ThemeTools {
    public static final int White = 0;
    public static final int YELLOW1 = 1;
    public static final int YELLOW2 = 2;
    public static final int Green = 3;
    public static final int Black = 4;

    /**
     * Shared decode options preset in the static block; RGB_565 stores 2 bytes per pixel and has
     * no alpha channel.
     */
    public static final BitmapFactory.Options options = new BitmapFactory.Options();
    static {

        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }
    /**
     * 设置view的背景
     * @param isNeedOptimize 未使用
     */
    public static void setBackground(View v, int theme, boolean isNeedOptimize) {
        if (v == null) {
            return;
        }

        // An unknown theme, such as 7, returns here and leaves the view's existing background
        // unchanged.
        if (!themeExists(theme)) {
            return;
        }

        // The White theme uses the color from ReadSettingManager. The other themes use their fixed
        // color resource.
        if (theme == ThemeTools.White) {
            // setBackgroundColor takes a resolved color int here, while the branch below passes a
            // resource id to setBackgroundResource.
            v.setBackgroundColor(ReadSettingManager.getInstance().getReadThemeCostomColor());
        } else {
            int id = ThemeTools.getThemeResId(theme);
            v.setBackgroundResource(id);
        }
    }

    /**
     * 设置背景
     *
     * @param iv
     * @param theme
     * @param isNeedOptimize 传给 getThemeDrawable
     */
    public static void setSrc(ImageView iv, int theme, boolean isNeedOptimize) {
        if (iv == null) {
            return;
        }

        if (!themeExists(theme)) {
            return;
        }

        if (theme == ThemeTools.White) {
            // Wrapped in a ColorDrawable because the custom color is a color int, not a resource,
            // whereas the other themes go through the generated bitmap.
            iv.setImageDrawable(new ColorDrawable(ReadSettingManager.getInstance().getReadThemeCostomColor()));
        } else {
            // Both branches call getThemeDrawable and differ only in the flag they pass through.
            if (isNeedOptimize) {
                iv.setImageBitmap(ThemeTools.getThemeDrawable(theme,true));
            } else {
                iv.setImageBitmap(ThemeTools.getThemeDrawable(theme,false));
            }
        }
    }


    public static int getbarColor(){
        int colorId =(PrefsManager
                .isNightModel()) ? R.color.reader_menu_bg_night
                :R.color.reader_menu_bg;
        // Resolved against the Application instance, so this fails if YueLuApp.onCreate has not
        // yet run.
        return ContextCompat.getColor(YueLuApp.instance(), colorId);

    }
    public static int getFontColor(){
        int colorId =(PrefsManager
                .isNightModel()) ? R.color.white
                :R.color.menu_font_color;
        return ContextCompat.getColor(YueLuApp.instance(), colorId);

    }
    public static int getSeekThumb(){
        // Returns a drawable resource id rather than a resolved color, unlike the two methods
        // above.
        return (!PrefsManager.isNightModel())? R.drawable.thumb_read:R.drawable.thumb_read_night;
    }

    /**
     * 获取背景，生成 10*10 的纯色图片
     *
     * @param theme
     * @param isAblout 未使用
     * @return
     */
    public static Bitmap getThemeDrawable(int theme, boolean isAblout) {

        // A 10×10 RGB_565 bitmap takes 200 bytes. A theme outside the five cases returns it
        // without calling eraseColor.
        Bitmap drawable = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);

        switch (theme) {
            case ThemeTools.White:
                drawable.eraseColor(ContextCompat.getColor(YueLuApp.instance(), R.color.read_theme_white));
                break;
            case ThemeTools.YELLOW1:
                drawable.eraseColor(ContextCompat.getColor(YueLuApp.instance(), R.color.read_theme_yellow1));
                break;
            case ThemeTools.YELLOW2:
                drawable.eraseColor(ContextCompat.getColor(YueLuApp.instance(), R.color.read_theme_yellow2));
                break;
            case ThemeTools.Green:
                drawable.eraseColor(ContextCompat.getColor(YueLuApp.instance(), R.color.read_theme_green));
                break;
            case ThemeTools.Black:
                drawable.eraseColor(ContextCompat.getColor(YueLuApp.instance(), R.color.read_theme_black));
                break;

            default:
                break;
        }
        return drawable;
    }

    public static int getThemeResId(int theme) {
        // Falls back to the white background for any unmatched value; for example, theme 9 yields
        // read_theme_white.
        int id = R.color.read_theme_white;
        switch (theme) {
            case ThemeTools.White:
                id = R.color.read_theme_white;
                break;
            case ThemeTools.YELLOW1:
                id = R.color.read_theme_yellow1;
                break;
            case ThemeTools.YELLOW2:
                id = R.color.read_theme_yellow2;
                break;
            case ThemeTools.Green:
                id = R.color.read_theme_green;
                break;
            case ThemeTools.Black:
                id = R.color.read_theme_black;
                break;
        }
        return id;

    }

    public static int getThemeFontColor(int theme) {
        // Same fallback as getThemeResId: an unmatched theme gets the white theme's font color.
        int id = R.color.read_theme_white_font;
        switch (theme) {
            case ThemeTools.White:
                id = R.color.read_theme_white_font;
                break;
            case ThemeTools.YELLOW1:
                id = R.color.read_theme_yellow1_font;
                break;
            case ThemeTools.YELLOW2:
                id = R.color.read_theme_yellow2_font;
                break;
            case ThemeTools.Green:
                id = R.color.read_theme_green_font;
                break;
            case ThemeTools.Black:
                id = R.color.read_theme_black_font;
                break;
        }
        return id;

    }

    public static boolean themeExists(int theme) {
        // True for exactly the five constants 0 through 4; the setters above use this as their
        // guard.
        return theme == ThemeTools.White || theme == ThemeTools.YELLOW1
                || theme == ThemeTools.YELLOW2 || theme == ThemeTools.Green
                || theme == ThemeTools.Black;
    }

}
