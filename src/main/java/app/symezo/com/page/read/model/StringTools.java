/*
 * Normalizes raw chapter text into paragraphs, each indented by two full-width spaces.
 */
package app.symezo.com.page.read.model;

public class StringTools {
	/**
	 * 格式化正文内容
	 * 
	 * @param str
	 *            排版前的包含"\r"符号的字符串
	 * @return 排版后的字符串
	 */
	public static String formatContent(String str) {

		try {
			str = str.replaceAll("((^\\s+)|(\\s+$)|([ \\f\\r\\t\\u3000]+))", "");
			str = getTwoSpaces() + str.replaceAll("\\n+", "\n" + getTwoSpaces());
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 获取两个空白字符以达到段首空出两个字符的效果
	 */
	private static String getTwoSpaces() {
		return "　　";
	}
}
