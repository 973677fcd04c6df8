/*
 * Builds one shared converter when the class loads, with its pinyin format set once in the private
 * constructor. getSpelling walks the input one char at a time, asks pinyin4j for that char's
 * readings, and appends either the first reading or the char itself. The result is one plain
 * string built in a fresh StringBuilder for each call.
 */
package com.norlanix.wangpu.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese names into pinyin for sorting and filtering contacts: each Hanzi becomes its
 * toneless lower-case pinyin (the first reading of a polyphonic one, ü written as v), joined
 * without separators; other characters are kept as they are. "张三" gives "zhangsan", "Ann 吕"
 * gives "Ann lv". The format is fixed in the constructor and never changed, so the shared
 * instance can be used from any thread.
 */
public class CharacterParser {
	/**
	 * Created when the class is first initialised, so getInstance needs no locking and always
	 * returns the same object.
	 */
	private static final CharacterParser INSTANCE = new CharacterParser();

	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/**
	 * A null or empty name gives "#", because callers take the first character of the result as
	 * the name's index letter.
	 */
	public String getSpelling(String chs) {
		if (chs == null || chs.length() == 0) {
			return "#";
		}
		StringBuilder buffer = new StringBuilder();
		// Works per UTF-16 char; a surrogate half finds no reading and is appended unchanged, so a
		// character outside the basic plane comes through as it was.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// Stays null if the call throws, which sends the char to the else branch like any
			// character without a reading.
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Thrown only for tone marks without WITH_U_UNICODE; this format has no tones.
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
