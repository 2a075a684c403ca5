/*
 * Converts text containing characters in the range U+4E00–U+9FA5 into pinyin, either as full
 * syllables or as initials. Both public converters return an empty string for null or empty input
 * and return the input unchanged when no such character is present. Otherwise they split the text
 * into tokens using a tokenizer chosen by Android version. Tokens of type 2 contribute their
 * target, and all other tokens contribute their source text.
 */
package unic.props;

import android.text.TextUtils;

import com.iflytek.im.utils.AndroidVersion;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unic.props.pinyin.HanziToPinyin;
import unic.props.pinyin.HanziToPinyinICS;
import unic.props.pinyin.HanziToPinyinJB;

public class ChineseHelper {

	/**
	 * 汉字转换为汉语拼音,英文字符不变
	 * 
	 * @param chinesString
	 *            汉字
	 * @return 拼音
	 */
	public static String hanziToPinYin(String chinesString) {

		// An empty result here keeps the substring calls below from running on empty input.
		if (TextUtils.isEmpty(chinesString)) {
			return "";
		}

		if (!containChinese(chinesString)) {
			return chinesString;
		}

		ArrayList<HanziToPinyin.Token> tokens = getTokens(chinesString);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {

			for (HanziToPinyin.Token token : tokens) {
				// Each token is title-cased separately, so targets "zhong" and "guo" become
				// "ZhongGuo".
				String tempStr = (2 == token.type) ? token.target
						: token.source;
				sb.append(tempStr.substring(0, 1).toUpperCase(Locale.ENGLISH));
				sb.append(tempStr.substring(1).toLowerCase(Locale.ENGLISH));
			}
		}
		return sb.toString();
	}

	public static boolean containChinese(String str) {
		// One matching character anywhere in str is enough to return true.
		Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
		Matcher matcher = pattern.matcher(str);
		if (matcher.find())
			return true;
		return false;
	}

	// Picks the tokenizer implementation matching the running Android version
	private static ArrayList<HanziToPinyin.Token> getTokens(String chinesString) {
		final ArrayList<HanziToPinyin.Token> tokens;
		// The newer version is checked first because any version that passes the Mr2 check would
		// also pass the plain Jelly Bean check.
		if (AndroidVersion.isJellyBeanMr2OrHigher()) {
			tokens = HanziToPinyin.getInstance().getTokens(chinesString);
		} else if (AndroidVersion.isJellyBeanOrHigher()) {
			tokens = HanziToPinyinJB.getInstance().get(chinesString);
		} else {
			tokens = HanziToPinyinICS.getInstance().get(chinesString);
		}
		return tokens;
	}

	public static String hanziToJianPin(String chinesString) {
		if (TextUtils.isEmpty(chinesString)) {
			return "";
		}

		if (!containChinese(chinesString)) {
			return chinesString;
		}

		ArrayList<HanziToPinyin.Token> tokens = getTokens(chinesString);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {

			for (HanziToPinyin.Token token : tokens) {
				// Only type-2 tokens are cut to their first letter, while other tokens keep their
				// whole source text.
				if (2 == token.type) {
					String tempStr = token.target;
					sb.append(tempStr.substring(0, 1));
				} else {
					sb.append(token.source);
				}
			}
		}
		// Uppercasing the joined result turns targets "zhong" and "guo" into "ZG".
		return sb.toString().toUpperCase(Locale.ENGLISH);
	}
}
