/*
 * Colors every match of the given pattern in place on the SpannableString, so the caller keeps
 * using the same object.
 */
package com.weibo.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把微博文字里的话题、@昵称和链接标成高亮色。
 */
public class HighLightUtil {

	public static final int HIGHLIGHT_COLOR = 0xff1e6ec8;

	public static void hightLight(Pattern pattern, SpannableString text, Context context) {
		Matcher matcher = pattern.matcher(text);
		// Each match gets its own span, and EXCLUSIVE_EXCLUSIVE keeps the color from spreading to
		// text inserted at either edge.
		while (matcher.find()) {
			text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
