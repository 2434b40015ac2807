package com.garbedor.adapter;

import android.content.Context;

import com.garbedor.activity.R;

import java.util.List;

public class CardIdPrefixItemAdapter extends AccidentTypeItemAdapter {

	public CardIdPrefixItemAdapter(Context context, List<String> list) {
		super(context, list, R.layout.card_prefix_item);
	}
}
