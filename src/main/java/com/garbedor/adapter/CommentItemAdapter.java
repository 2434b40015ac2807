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
import com.garbedor.entity.CommentItem;
import com.garbedor.utils.LocationFileLoad;

import java.util.List;

/**
 * 新闻评论列表Adapter. A comment the user has just posted carries pic "self" and shows the
 * locally saved head image.
 */
public class CommentItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<CommentItem> mCommentList;
	Context mContext;

	public CommentItemAdapter(Context context, List<CommentItem> commentList) {
		inflater = LayoutInflater.from(context);
		mCommentList = commentList;
		mContext = context;
	}

	public final class ViewHolder {
		public ImageView headImage;
		public TextView name, date, content, znum;
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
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
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.znum = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentItem item = mCommentList.get(position);
		holder.name.setText(item.getName());
		holder.date.setText(item.getDate());
		holder.content.setText(item.getContent());
		holder.znum.setText(item.getZnum());
		if (item.getPic().equals("self")) {
			holder.headImage.setImageBitmap(LocationFileLoad.headImage());
		} else {
			MainApplication.mImageLoader.displayImage(
					"http://www.app-server.example/" + item.getPic(), holder.headImage);
		}
		return convertView;
	}
}
