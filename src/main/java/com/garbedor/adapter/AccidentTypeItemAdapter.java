package com.garbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.activity.R;

import java.util.List;

/**
 * 每行一个文字的列表；其他文字列表的适配器只换行布局(布局中的文字为R.id.title)
 */
public class AccidentTypeItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<String> mTypeList;
	Context mContext;
	int itemLayout;

	public AccidentTypeItemAdapter(Context context, List<String> list) {
		this(context, list, R.layout.accident_type_item);
	}

	protected AccidentTypeItemAdapter(Context context, List<String> list, int layout) {
		inflater = LayoutInflater.from(context);
		mTypeList = list;
		mContext = context;
		itemLayout = layout;
	}

	@Override
	public int getCount() {
		return mTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mTypeList.get(position));
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
	}
}
