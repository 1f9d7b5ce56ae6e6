package app.symezo.com.page.read.utils;

/**
 * 阅读模式主题自定义
 */
class ReadTheme {
    // 阅读模式主题模式
    public int theme;

}
