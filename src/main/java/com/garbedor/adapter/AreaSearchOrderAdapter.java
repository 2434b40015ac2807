package com.garbedor.adapter;

import android.content.Context;

import com.garbedor.activity.R;

import java.util.List;

public class AreaSearchOrderAdapter extends AccidentTypeItemAdapter {

	public AreaSearchOrderAdapter(Context context, List<String> list) {
		super(context, list, R.layout.area_search_order_item);
	}
}
