package cn.allrun.java.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text (pinyin4j): lower case, no tones, no separators, "v" for ü, the first
 * reading of a character with several. Other characters are kept as they are.
 */
public class PinYinUtil {

	/** The full pinyin, e.g. "第一中学" gives "diyizhongxue". */
	public static String getPinYin(String text) {
		return convert(text, false);
	}

	/** The initials, e.g. "第一中学" gives "dyzx". */
	public static String getPinYinHeadChar(String text) {
		return convert(text, true);
	}

	private static String convert(String text, boolean headOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			if (readings == null || readings.length == 0) {
				sb.append(c);
			} else if (headOnly) {
				sb.append(readings[0].charAt(0));
			} else {
				sb.append(readings[0]);
			}
		}
		return sb.toString();
	}
}
