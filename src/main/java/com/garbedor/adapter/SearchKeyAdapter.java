/*
 * Reuses AccidentTypeItemAdapter for a list of strings, passing it the search_key_item layout id.
 */
package com.garbedor.adapter;

import android.content.Context;

import com.garbedor.activity.R;

import java.util.List;

public class SearchKeyAdapter extends AccidentTypeItemAdapter {

	public SearchKeyAdapter(Context context, List<String> list) {
		super(context, list, R.layout.search_key_item);
	}
}
