package com.garbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.activity.R;

import java.util.List;

public class CardIdPrefixItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<String> mPrefixList;
	Context mContext;

	public CardIdPrefixItemAdapter(Context context, List<String> list) {
		inflater = LayoutInflater.from(context);
		mPrefixList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mPrefixList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrefixList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_prefix_item, null);
			holder = new ViewHolder();
			holder.prefixName = (TextView) convertView.findViewById(R.id.prefix_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.prefixName.setText(mPrefixList.get(position));
		return convertView;
	}

	public final class ViewHolder {
		public TextView prefixName;
	}
}
