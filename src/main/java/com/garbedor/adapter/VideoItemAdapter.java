/*
 * Lists video entities as rows with a thumbnail, file name, length and date, and in selection mode
 * adds a checkbox to each row. Checking or unchecking a box adds or removes that row's entity in
 * the static CheckedItems list. Any code can read that list to learn the current selection, and it
 * also sets the checkbox state whenever a row is bound again.
 */
package com.garbedor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.activity.R;
import com.garbedor.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表Adapter
 * 
 */
public class VideoItemAdapter extends BaseAdapter {

	/**
	 * 选择项
	 */
	public static List<VideoEntity> CheckedItems = new ArrayList<VideoEntity>();

	public final class ViewHolder {
		public ImageView videoImage;
		public TextView videoName;
		public TextView lengthText;
		public TextView dateTime;
		public LinearLayout selectLayout;
		public CheckBox selectBtn;
	}

	LayoutInflater inflater;
	List<VideoEntity> mVideoList;
	Context mContext;
	/**
	 * When true, selection mode is on. When false, getView never touches the select layout or the
	 * checkbox.
	 */
	boolean mFlag;

	public VideoItemAdapter(Context context, List<VideoEntity> videoList, boolean flag) {
		inflater = LayoutInflater.from(context);
		mVideoList = videoList;
		mContext = context;
		mFlag = flag;
	}

	public int getCount() {
		return mVideoList.size();
	}

	public Object getItem(int pos) {
		return mVideoList.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder;
		// Views are inflated once per row and cached in the tag. Everything below is bound again
		// on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cut_video_item, null);
			holder = new ViewHolder();
			holder.videoImage = (ImageView) convertView.findViewById(R.id.videoImage);
			holder.videoName = (TextView) convertView.findViewById(R.id.videoName);
			holder.lengthText = (TextView) convertView.findViewById(R.id.length);
			holder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
			holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.selectLayout);
			holder.selectBtn = (CheckBox) convertView.findViewById(R.id.selectBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mFlag) {
			holder.selectLayout.setVisibility(View.VISIBLE);
			// A recycled checkbox first shows whether this row's video is selected, with no
			// listener to report it. The listener is replaced on every bind so the checkbox
			// reports for its current position.
			holder.selectBtn.setOnCheckedChangeListener(null);
			holder.selectBtn.setChecked(CheckedItems.contains(mVideoList.get(position)));
			holder.selectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// 选中则加入选择项 取消则移除
					if (isChecked) {
						// The listener fires only on a real change, so checking a box once adds
						// the entity once. Removal uses equals and drops the first match.
						CheckedItems.add(mVideoList.get(position));
					} else {
						CheckedItems.remove(mVideoList.get(position));
					}
				}
			});
		}

		holder.videoImage.setImageResource(R.mipmap.image_default_icon);
		holder.videoImage.setImageBitmap(mVideoList.get(position).getBitmap());
		// The file name is the last '/' segment, so "/sdcard/v/a.mp4" gives "a.mp4". A path with
		// no slash is shown whole, and a trailing slash is ignored because split drops trailing
		// empty strings.
		String[] videoPath = mVideoList.get(position).getPath().split("/");
		holder.videoName.setText(videoPath[videoPath.length - 1]);
		holder.lengthText.setText(mVideoList.get(position).getLength());
		holder.dateTime.setText(mVideoList.get(position).getDateTime());
		return convertView;
	}

}
