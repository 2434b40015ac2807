/*
 * Shows a list of NewsItem as rows with a picture, title, date and count. getView inflates
 * news_item only when no view is recycled and keeps the four views in a ViewHolder stored as the
 * row's tag. It then fills them from the item at that position, and the picture goes through the
 * shared MainApplication.mImageLoader.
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
import com.garbedor.entity.NewsItem;

import java.util.List;

/**
 * 新闻列表Adapter: picture, title, date and read count.
 */
public class NewsItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<NewsItem> mNewsList;
	Context mContext;

	public NewsItemAdapter(Context context, List<NewsItem> newsList) {
		inflater = LayoutInflater.from(context);
		mNewsList = newsList;
		mContext = context;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView title, date, number;
	}

	@Override
	public int getCount() {
		return mNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsList.get(position);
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
			convertView = inflater.inflate(R.layout.news_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItem item = mNewsList.get(position);
		holder.title.setText(item.getTitle());
		holder.date.setText(item.getNdate());
		// getBnum returns a String, so setText shows it as text instead of reading it as a
		// resource id.
		holder.number.setText(item.getBnum());
		// There is no empty check here: a load is issued for every row, with the pic path appended
		// after the prefix's trailing slash.
		MainApplication.mImageLoader.displayImage(
				"http://www.newsapp.example/" + item.getPic(), holder.image);
		return convertView;
	}
}
