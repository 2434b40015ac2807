/*
 * Reuses AccidentTypeItemAdapter for a list of strings, passing it the tczh_my_item layout id.
 */
package com.garbedor.adapter;

import android.content.Context;

import com.garbedor.activity.R;

import java.util.List;

public class TczhMyItemAdapter extends AccidentTypeItemAdapter {

	public TczhMyItemAdapter(Context context, List<String> list) {
		super(context, list, R.layout.tczh_my_item);
	}
}
