/*
 * Read-only adapter that shows listings with an image, title, date, price and count and has no
 * buttons or requests of its own. Rows are reused through a ViewHolder kept as the row's tag, so
 * each child view is looked up once per inflated row and then only refilled on later binds.
 */
package com.garbedor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.activity.R;
import com.garbedor.entity.MyRelease;
import com.garbedor.utils.RemoteImageView;

import java.util.List;

public class MyTradeItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MyRelease> mReleaseList;
	Context mContext;

	public MyTradeItemAdapter(Context context, List<MyRelease> ReleaseList) {
		inflater = LayoutInflater.from(context);
		mReleaseList = ReleaseList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mReleaseList.size();
	}

	@Override
	public Object getItem(int position) {
		return mReleaseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when items are removed.
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder viewHolder = null;

		// A null convertView means a new row is inflated and its child views are cached in the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_trade_item, null);

			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.headImage = (RemoteImageView) convertView.findViewById(R.id.headImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.gzNum = (TextView) convertView.findViewById(R.id.gzNum);
			viewHolder.gzNum = (TextView) convertView.findViewById(R.id.gzNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The item's image value is appended to a fixed server base to form the URL the image view
		// loads.
		viewHolder.headImage.setImageUrl("http://www.app-server.example" + mReleaseList.get(position).getImage());
		viewHolder.title.setText(mReleaseList.get(position).getTitle());
		viewHolder.dateTime.setText(mReleaseList.get(position).getDateTime());
		viewHolder.price.setText(mReleaseList.get(position).getPrice());
		viewHolder.gzNum.setText(mReleaseList.get(position).getGzNum());
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		private RemoteImageView headImage;
		public TextView dateTime;
		public TextView gzNum;
		public TextView price;
	
	}
}
