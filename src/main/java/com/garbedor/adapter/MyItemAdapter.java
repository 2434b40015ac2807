/*
 * Shows a list of MyItem as menu rows, each an icon set from the item's imageId and a title. Rows
 * come from my_item, inflated only when no recycled view is passed in. A ViewHolder in the tag
 * lets reused rows keep their looked-up views.
 */
package com.garbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.activity.R;
import com.garbedor.entity.MyItem;

import java.util.List;

/**
 * 菜单列表Adapter: an icon and a title per row.
 */
public class MyItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MyItem> mItemList;
	Context mContext;

	public MyItemAdapter(Context context, List<MyItem> itemList) {
		inflater = LayoutInflater.from(context);
		mItemList = itemList;
		mContext = context;
	}

	public final class ViewHolder {
		public ImageView itemImage;
		public TextView itemTitle;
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_item, null);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.itemTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// imageId goes to setImageResource, so it must be a drawable resource id. The icon is set
		// on every call, so recycled rows never keep a stale image.
		holder.itemImage.setImageResource(mItemList.get(position).getImageId());
		holder.itemTitle.setText(mItemList.get(position).getTitle());
		return convertView;
	}
}
