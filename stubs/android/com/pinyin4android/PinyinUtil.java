package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for pinyin4android's PinyinUtil, handing on to pinyin4j: each Chinese character
 * becomes its first reading in lower-case pinyin without tone marks ("张三" gives "zhangsan");
 * other characters are kept as they are.
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private PinyinUtil() {
	}

	/** context 在这里不需要（拼音表由 pinyin4j 自带） */
	public static String toPinyin(Context context, String hanzi) {
		if (hanzi == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hanzi.length(); i++) {
			char ch = hanzi.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
