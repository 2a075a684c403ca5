/*
 * Turns chat text into decorated text in two ways. Emoticon codes from the R.array.emotion
 * resource become ImageSpans, and mentions of the form "@", seven digits, whitespace become
 * AtReplaceSpans that show the member's name. initEmotionMAP must run before getDrawableId or
 * parseEmoSpans, because both read the static map and pattern it fills. getAtMembers uses the same
 * mention pattern to collect the mentioned ids.
 */
package com.iflytek.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.iflytek.im.R;
import com.iflytek.im.customView.AtReplaceSpan;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.UnicLog;

public class EmoUtils {
	/**
	 * 聊天点击@召唤后 对应的字符串长度为9，格式如下@1234567 
	 */	
	public final static char AT_START = '@';
	public final static char AT_END = ' ';	
	private static Pattern sAtPattern = Pattern.compile("@[0-9]{7}\\s");

	private static final String TAG = EmoUtils.class.getSimpleName();

	// key: 表情文本 [示例]
	private static Map<String, Integer> sEmoticonMAP = null;
	// 表情对应的正则表达式
	private static Pattern sEmoPattern = null;

	private EmoUtils() {
	}

	public static void initEmotionMAP(Context context) {
	    
		// The map and pattern are built only when the map is null or empty, so later calls reuse
		// the first build.
		if (null == sEmoticonMAP || sEmoticonMAP.isEmpty()) {
			sEmoticonMAP = new HashMap<String, Integer>();

			StringBuilder ptrStr = new StringBuilder();
			ptrStr.append('(');

			String[] mEmotions = context.getResources().getStringArray(
					R.array.emotion);
			// The last array item is left out of this loop because it is the delete key. Each
			// other item maps, for example, "[x]" to the drawable named "thumb_x", found by
			// reflection.
			for (int i = 0, arrayLenth = mEmotions.length - 1; i < arrayLenth; i++) {
				String emo = mEmotions[i];
				String emoResource = mEmotions[i].replace("[", "").replace(
						"]", "");
				sEmoticonMAP
						.put(emo, ViewUtils.reflectGetResouceId(
								"com.iflytek.im.R$drawable",
								"thumb_" + emoResource));
				// Pattern.quote makes the brackets literal, and '|' joins the codes into one
				// alternation.
				ptrStr.append(Pattern.quote(emo)).append('|');
			}

			// 最后一项为删除键
			String emo = mEmotions[mEmotions.length - 1];
			// The delete key gets a drawable but is never added to the pattern, so parseEmoSpans
			// does not replace it.
			sEmoticonMAP.put(emo, R.drawable.smiley_delete);

			// Dropping the trailing '|' and closing the group turns the codes "[a]" and "[b]" into
			// (\Q[a]\E|\Q[b]\E).
			CharSequence sequence = ptrStr.subSequence(0, ptrStr.length() - 1);

			sEmoPattern = Pattern.compile(sequence + ")");
		}
	}

	/**
	 * 替换表情字符
	 * 
	 * @param key
	 * @return
	 */
	public static int getDrawableId(String key) {
		// Returns -1 for an empty key or a code that is not in the map.
		if (!TextUtils.isEmpty(key) && sEmoticonMAP.containsKey(key)) {
			return sEmoticonMAP.get(key);
		} else {
			return -1;
		}
	}

	/**
	 * 以下两个 reloadName 和 getAtMembers 方法用于处理@召唤功能
	 * @param src
	 * @param memberMap
	 * @param atReplaceSpanTextSize	此参数为AtReplaceSpan的textSize
	 * @return
	 */
	public static CharSequence reloadName(CharSequence src,
			Map<String, GroupMemberVO> memberMap,float atReplaceSpanTextSize) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(src);
			Matcher matcher = sAtPattern.matcher(src);
			while (matcher.find()) {
				String matchString = matcher.group();
				int aIndex = matchString.indexOf(AT_START);
				int eIndex = matchString.indexOf(AT_END);
				// The seven digits between '@' and the space are the lookup key. Members missing
				// from memberMap stay as plain text, while found members get a span over all nine
				// characters that shows '@', the name and a space.
				String jid = matchString.substring(aIndex + 1, eIndex);
				GroupMemberVO vo = memberMap.get(jid);
				if (vo != null) {
					builder.setSpan(new AtReplaceSpan(AT_START + vo.getShowName() + AT_END, atReplaceSpanTextSize), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			return builder;
		} catch (Exception e) {
			return src;
		}
	}

	/**
	 * 获取@到的jid数组 
	 * 
	 * @param src
	 * @return
	 */	
	public static String[] getAtMembers(String src) {
		// The set removes repeated mentions, so the returned array has no duplicates but no
		// defined order.
		Set<String> atSet = new HashSet<String>();
		Matcher matcher = sAtPattern.matcher(src);
		while (matcher.find()) {
			String matchString = matcher.group();
			int aIndex = matchString.indexOf(AT_START);
			int eIndex = matchString.indexOf(AT_END);
			String jid = matchString.substring(aIndex + 1, eIndex);
			atSet.add(jid);
		}
		return atSet.toArray(new String[]{});
	}

	/**
	 * 解析文本里的表情字符并替换表情源
	 * 
	 * @param text
	 * @param emoSize
	 * @return
	 */
	public static CharSequence parseEmoSpans(Context context, CharSequence text,
			int emoSize) {
		CharSequence sequence;
		// Null or empty input yields "".
		if (TextUtils.isEmpty(text)) {
			sequence = "";
		} else {
			try {
				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				sequence = builder;

				// 查找接收到消息中存在的表情
				Matcher matcher = sEmoPattern.matcher(text);
				while (matcher.find()) {
					// 替换表情字符为表情drawable
					int drawableId = sEmoticonMAP.get(matcher.group());
					Drawable drawable = context.getResources()
							.getDrawable(drawableId);
					int size = ViewUtils.dipToPixel(context, emoSize);
					// Each emoticon is drawn as a square whose side is emoSize passed through
					// ViewUtils.dipToPixel.
					drawable.setBounds(0, 0, size, size);
					builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				// On any failure the original text is returned, and spans already added to the
				// builder are discarded.
				UnicLog.e(TAG, e.getMessage(), e);
				sequence = text;
			}
		}

		return sequence;
	}
}
