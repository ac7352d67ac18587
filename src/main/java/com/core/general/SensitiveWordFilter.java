/*
 * Measures display length and screens text against a word set loaded from a properties file.
 * filtContent builds five filtered copies of the input, each keeping only certain character
 * classes, and rejects the text if any copy contains a listed word. Stripping the other characters
 * means spaces or symbols put between the characters of a word do not hide it. Until
 * initSensitiveWord runs, every text passes.
 */
package com.core.general;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SensitiveWordFilter {
	private static Set<String> sensitiveWords;

	public static int length(String value) {
		if (StringUtils.isEmpty(value))
			return 0;
		int valueLength = 0;
		// The class spans U+0391 to U+FFE5, so Greek, Cyrillic and fullwidth characters count 2
		// along with CJK ones; "ab中" gives 1+1+2=4.
		String chinese = "[\u0391-\uFFE5]";
		/* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
		for (int i = 0; i < value.length(); i++) {
			/* 获取一个字符 */
			String character = value.substring(i, i + 1);
			/* 判断是否为中文字符 */
			if (character.matches(chinese)) {
				/* 中文字符长度为2 */
				valueLength += 2;
			} else {
				/* 其他字符长度为1 */
				valueLength += 1;
			}
		}
		return valueLength;
	}

	public static boolean filtContent(String input) {
		// With no words loaded, any text passes, even an empty one; once words are loaded, empty
		// input fails.
		if (sensitiveWords == null || sensitiveWords.size() == 0) {
			return true;
		}
		if (StringUtils.isEmpty(input)) {
			return false;
		}

		Pattern pattern = null;
		Matcher matcher = null;
		StringBuilder result = null;

		// 纯中文
		pattern = Pattern.compile("[\u4E00-\u9FFF]+");
		matcher = pattern.matcher(input);
		result = new StringBuilder();
		while (matcher.find()) {
			result.append(matcher.group());
		}
		String chineseOnly = result.toString();

		// 纯字母
		pattern = Pattern.compile("[a-zA-Z]+");
		matcher = pattern.matcher(input);
		result = new StringBuilder();
		while (matcher.find()) {
			result.append(matcher.group());
		}
		String lettersOnly = result.toString();

		// 纯数字和中文
		pattern = Pattern.compile("[0-9\u4E00-\u9FFF]+");
		matcher = pattern.matcher(input);
		result = new StringBuilder();
		while (matcher.find()) {
			result.append(matcher.group());
		}
		String digitsAndChinese = result.toString();

		// 纯数字和字母
		pattern = Pattern.compile("[0-9a-zA-Z]+");
		matcher = pattern.matcher(input);
		result = new StringBuilder();
		while (matcher.find()) {
			result.append(matcher.group());
		}
		String digitsAndLetters = result.toString();

		// 纯字母和中文
		pattern = Pattern.compile("[a-zA-Z\u4E00-\u9FFF]+");
		matcher = pattern.matcher(input);
		result = new StringBuilder();
		while (matcher.find()) {
			result.append(matcher.group());
		}
		String lettersAndChinese = result.toString();

		// true means the text is acceptable, and false means some word was found.
		for (String word : sensitiveWords) {
			if (chineseOnly.contains(word)) {
				return false;
			}
			if (lettersOnly.contains(word)) {
				return false;
			}
			if (digitsAndChinese.contains(word)) {
				return false;
			}
			if (digitsAndLetters.contains(word)) {
				return false;
			}
			if (lettersAndChinese.contains(word)) {
				return false;
			}
		}
		return true;
	}

	// 允许数字、英文、中文
	public static boolean checkName(String name) {
		// matches() requires the whole name to fit the class. A null name throws.
		Pattern pattern = Pattern.compile("[0-9a-zA-Z\u4E00-\u9FFF]+");
		return pattern.matcher(name).matches();
	}

	public static void initSensitiveWord(String configFilePath) throws Exception {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(configFilePath)) {
			config.load(in);
		}
		// Only the property keys become words and the values are ignored. The set is swapped in
		// only after load succeeds, so a failed read keeps the previous words.
		sensitiveWords = new HashSet<String>();
		for (Object obj : config.keySet()) {
			sensitiveWords.add((String) obj);
		}
	}

	public static void main(String[] args) {
		System.out.println(filtContent("二jalsd232b测试"));
	}
}
