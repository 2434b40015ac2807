package com.garbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.activity.R;

import java.util.List;

public class TczhMyItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<String> mItemList;
	Context mContext;

	public TczhMyItemAdapter(Context context, List<String> list) {
		inflater = LayoutInflater.from(context);
		mItemList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tczh_my_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mItemList.get(position));
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
	}
}
