/*
 * Builds a SpannableString for post text. Every web link, #topic# and @name gets a
 * WeiboTextUrlSpan carrying the matched text. Every [key] found in the application's face map gets
 * an ImageSpan of that picture, FACE_SIZE dp square and aligned to the bottom. Null text gives an
 * empty result.
 */
package com.game.sns.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.game.sns.GameApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {

	// 网址、#话题#、@用户名
	private static final Pattern LINK = Pattern
			.compile("(https?://[A-Za-z0-9\\-_.~!*'();:@&=+$,/?%#]+)|(#[^#]+#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
	// 表情 [key]
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	// 表情图标大小(dp)
	private static final int FACE_SIZE = 20;

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Marks links, #topics# and @names with WeiboTextUrlSpan and shows face keys as their
	 * pictures.
	 */
	public static SpannableString addWeiboLinks(String text) {
		SpannableString value = new SpannableString(text == null ? "" : text);
		Matcher m = LINK.matcher(value);
		// The matched text itself becomes the span's URL, so topics and names keep their # or @
		// and only http links open when clicked.
		while (m.find()) {
			value.setSpan(new WeiboTextUrlSpan(m.group()), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		GameApplication app = GameApplication.getInstance();
		Map<String, Integer> faceMap = app.getFaceMap();
		// The dp size is converted once for the current screen density and used for every face.
		int size = MyUtils.dip2px(app, FACE_SIZE);
		m = FACE.matcher(value);
		while (m.find()) {
			// Keys are looked up with their brackets; an unknown [x] stays as plain text.
			Integer resId = faceMap.get(m.group());
			if (resId != null) {
				Drawable drawable = app.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				value.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(),
						m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return value;
	}
}
