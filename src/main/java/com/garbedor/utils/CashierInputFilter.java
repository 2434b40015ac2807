/*
 * Accepts an edit only when the whole resulting text is empty, or is digits optionally followed by
 * a point and at most two decimals.
 */
package com.garbedor.utils;

import java.util.regex.Pattern;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 价格输入：数字，最多两位小数
 */
public class CashierInputFilter implements InputFilter {

	private static final Pattern PRICE = Pattern.compile("(\\d+(\\.\\d{0,2})?)?");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Builds the text as it would read after the edit: the kept prefix, then the new
		// characters, then the kept suffix.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (PRICE.matcher(result).matches()) {
			return null;
		}
		// Returning the replaced span keeps the old text, so typing "5" after "1.23" gives
		// "1.235", which fails, and the field stays "1.23". Returning null accepts the edit.
		return dest.subSequence(dstart, dend);
	}
}
