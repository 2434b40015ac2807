/*
 * Feeds a list view from a list of TczhItem, one row per item with a picture, title, price and
 * date. getView inflates my_follow_goods_item only when no view is passed in for reuse. It keeps
 * the four looked-up views in a ViewHolder set as the row's tag, then refills them from the item
 * at that position. Pictures load through the shared MainApplication.mImageLoader.
 */
package com.garbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.R;
import com.garbedor.entity.TczhItem;

import java.util.List;

/**
 * 我关注的商品Adapter. The cell shows the first of the '#'-joined pictures.
 */
public class MyFollowGoodsAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list show once the list
	 * view asks again, for example after notifyDataSetChanged.
	 */
	List<TczhItem> mGoodsList;
	Context mContext;

	public MyFollowGoodsAdapter(Context context, List<TczhItem> goodsList) {
		inflater = LayoutInflater.from(context);
		mGoodsList = goodsList;
		mContext = context;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView title, price, date;
	}

	@Override
	public int getCount() {
		return mGoodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoodsList.get(position);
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
			convertView = inflater.inflate(R.layout.my_follow_goods_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TczhItem item = mGoodsList.get(position);
		holder.title.setText(item.getTitle());
		holder.price.setText(item.getPrice());
		holder.date.setText(item.getDate());
		// An empty image string clears the picture so a recycled row does not keep the previous
		// item's. Otherwise only the part before the first '#' is loaded, e.g. "/a.jpg#/b.jpg"
		// gives "/a.jpg". getImage() must not be null here.
		if (item.getImage().length() != 0) {
			MainApplication.mImageLoader.displayImage(
					"http://www.app-server.example" + item.getImage().split("#")[0], holder.image);
		} else {
			holder.image.setImageDrawable(null);
		}
		return convertView;
	}
}
