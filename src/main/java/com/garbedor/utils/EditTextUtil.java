/*
 * Reads an EditText's text as a String with leading and trailing whitespace removed.
 */
package com.garbedor.utils;

import android.widget.EditText;

public class EditTextUtil {

	/** 输入框去掉首尾空格后的内容 */
	public static String getValue(EditText editText) {
		return editText.getText().toString().trim();
	}
}
