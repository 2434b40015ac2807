/*
 * Shows a list of MyInfo as rows of two text views, filling keyMessage from getKeyMessage and
 * valueMessage from getValueMessage. Rows are inflated from my_info_item only when the list view
 * has none to recycle. The ViewHolder kept in each row's tag lets reused rows skip the view
 * lookups.
 */
package com.garbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.activity.R;
import com.garbedor.entity.MyInfo;

import java.util.List;

/**
 * 个人资料列表Adapter: one label and its value per row.
 */
public class MyInfoItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MyInfo> mInfoList;
	Context mContext;

	public MyInfoItemAdapter(Context context, List<MyInfo> infoList) {
		inflater = LayoutInflater.from(context);
		mInfoList = infoList;
		mContext = context;
	}

	public final class ViewHolder {
		public TextView keyMessage, valueMessage;
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_info_item, null);
			holder.keyMessage = (TextView) convertView.findViewById(R.id.keyMessage);
			holder.valueMessage = (TextView) convertView.findViewById(R.id.valueMessage);
			convertView.setTag(holder);
		} else {
			// Assumes every recycled view came from this adapter, so its tag is a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.keyMessage.setText(mInfoList.get(position).getKeyMessage());
		holder.valueMessage.setText(mInfoList.get(position).getValueMessage());
		return convertView;
	}
}
