/*
 * Assorted UI helpers: keyboard control, dp-to-pixel conversion, screen metrics, and the mapping
 * between rows of CheckBoxes or ImageViews and code strings. Box or image i stands for the number
 * i+1, or for WOW_TYPES[i] and WOW_TARGETS[i] in the WoW forms. The score helpers map between a
 * 1-based position and a label from the wow, wow2 and wow3 string arrays, read through the
 * application's resources.
 */
package com.game.sns.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.game.sns.GameApplication;
import com.game.sns.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyUtils {

	// 魔兽副本类型的编号，与组队搜索发送的编号一致
	private static final String[] WOW_TYPES = { "4", "6", "10", "12" };
	// 魔兽目标的编号
	private static final String[] WOW_TARGETS = { "A", "B", "C", "D", "E", "F" };

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		// The view takes focus first so that the soft keyboard has a target to open for.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dpToPx(Resources res, int dp) {
		// Unlike dip2px this truncates: 3dp at density 1.5 is 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}

	public static DisplayMetrics getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * The 1-based numbers of the checked boxes joined by "|", e.g. "1|3".
	 */
	public static String getStringForCheckbox(CheckBox... cbs) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < cbs.length; i++) {
			if (cbs[i].isChecked()) {
				codes.add(String.valueOf(i + 1));
			}
		}
		// With no box checked the result is "".
		return join(codes, "|");
	}

	/**
	 * Checks box i when value holds the number i+1; any non-digit separates numbers.
	 */
	public static void setGameCheckBox(String value, CheckBox... cbs) {
		Set<String> codes = splitCodes(value);
		for (int i = 0; i < cbs.length; i++) {
			// Whole numbers are compared, so "13" checks only box 12, not box 0 or box 2.
			cbs[i].setChecked(codes.contains(String.valueOf(i + 1)));
		}
	}

	/**
	 * Detail screens: image i is shown only when value holds the number i+1.
	 */
	public static void setGameTime(String value, ImageView... imgs) {
		Set<String> codes = splitCodes(value);
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setVisibility(codes.contains(String.valueOf(i + 1)) ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Types part of favourite_model: the codes of the checked boxes joined by ",".
	 */
	public static String getWowType(CheckBox... cbs) {
		// For example, the first and third boxes checked give "4,10".
		return getCodes(WOW_TYPES, cbs);
	}

	/**
	 * Targets part of favourite_model: the letters of the checked boxes joined by ",".
	 */
	public static String getWowTarget(CheckBox... cbs) {
		return getCodes(WOW_TARGETS, cbs);
	}

	/**
	 * Restores the target boxes from "<types>|<targets>"; types are numbers, so every letter in
	 * value is a target.
	 */
	public static void setWowGameCheckBox(String value, CheckBox... cbs) {
		Set<String> codes = new HashSet<String>();
		if (value != null) {
			// Only runs of letters survive the split: "4,6|A,C" gives "", "A" and "C", and the
			// empty piece matches no target.
			codes.addAll(Arrays.asList(value.split("[^A-Za-z]+")));
		}
		for (int i = 0; i < cbs.length; i++) {
			// Box i follows WOW_TARGETS[i], so the boxes must be passed in the same order as that
			// array.
			cbs[i].setChecked(codes.contains(WOW_TARGETS[i]));
		}
	}

	/**
	 * Label shown for a saved score value: the 1-based position in the kind's labels (1 = 2s, 3s
	 * and 5s from wow2/wow3, 2 = rbg from wow). Any other value is shown as it is.
	 */
	public static String getWowScore(String value, int kind) {
		if (value == null) {
			return "";
		}
		// Kind 2 reads the wow array and every other kind reads wow2; for example, value "2" with
		// kind 1 gives the second wow2 label.
		String[] labels = getWowLabels(kind == 2 ? R.array.wow : R.array.wow2);
		try {
			// trim lets " 3 " parse as position 3; positions outside 1 to labels.length fall
			// through and are shown as given.
			int position = Integer.parseInt(value.trim());
			if (position >= 1 && position <= labels.length) {
				return labels[position - 1];
			}
		} catch (NumberFormatException e) {
			// 不是位置，原样显示
		}
		return value;
	}

	/**
	 * The value sent for a label picked from a score popup, the reverse of getWowScore. The label
	 * sets do not share names (see arrays.xml), so the label alone gives its position; a text that
	 * is no label (nothing picked) is sent as it is.
	 */
	public static String getWowScorePosition(String label) {
		// The arrays are searched in this order and the first match wins; only the position is
		// returned, not which array matched.
		int[] arrays = { R.array.wow2, R.array.wow3, R.array.wow };
		for (int array : arrays) {
			int index = Arrays.asList(getWowLabels(array)).indexOf(label);
			if (index >= 0) {
				return String.valueOf(index + 1);
			}
		}
		return label;
	}

	private static String[] getWowLabels(int arrayId) {
		return GameApplication.getInstance().getResources().getStringArray(arrayId);
	}

	private static String getCodes(String[] codes, CheckBox... cbs) {
		List<String> checked = new ArrayList<String>();
		for (int i = 0; i < cbs.length; i++) {
			if (cbs[i].isChecked()) {
				// codes must have at least as many entries as there are boxes.
				checked.add(codes[i]);
			}
		}
		return join(checked, ",");
	}

	private static Set<String> splitCodes(String value) {
		Set<String> codes = new HashSet<String>();
		if (value != null) {
			// Any run of non-digits splits the value, so "1|3" and "1,3" both give "1" and "3"; a
			// leading separator adds "", which matches no box.
			for (String code : value.split("[^0-9]+")) {
				codes.add(code);
			}
		}
		return codes;
	}

	private static String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// The separator goes only between items, so a single item has none and an empty list
			// gives "".
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
