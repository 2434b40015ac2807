/*
 * Accepts an edit only if the whole resulting text is digits or empty, so only whole numbers can
 * be typed.
 */
package com.garbedor.utils;

import java.util.regex.Pattern;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 加油金额输入：整数元
 */
public class FillInputFilter implements InputFilter {

	private static final Pattern AMOUNT = Pattern.compile("\\d*");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (AMOUNT.matcher(result).matches()) {
			return null;
		}
		// Rejecting returns the replaced span, which keeps the old text; typing "." after "50"
		// gives "50.", which fails, so the field stays "50".
		return dest.subSequence(dstart, dend);
	}
}
