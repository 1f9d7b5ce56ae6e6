package app.symezo.com.utils;

import java.util.regex.Pattern;

/**
 * 正则相关工具类
 */
public class RegexUtils
{
    /**
     * 验证手机号（简单）
     *
     * @param input 待验证文本
     *
     * @return 是否匹配
     */
    public static boolean isMobileSimple(final CharSequence input)
    {
        // The number must be exactly 11 digits starting with 1. For example, "12345678901" passes
        // and "1234567890" does not.
        return isMatch("^[1]\\d{10}$", input);
    }

    /**
     * 判断是否匹配正则
     *
     * @param regex 正则表达式
     * @param input 要匹配的字符串
     *
     * @return {@code true}: 匹配<br> {@code false}: 不匹配
     */
    public static boolean isMatch(final String regex,
                                  final CharSequence input)
    {
        // Null or empty input returns false without compiling. Pattern.matches compiles the regex
        // on every call and must match the whole input.
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }

}
