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
import com.garbedor.entity.AreaItem;

import java.util.List;

/**
 * 附近的人列表Adapter
 */
public class AreaItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<AreaItem> mAreaList;
	Context mContext;

	public AreaItemAdapter(Context context, List<AreaItem> areaList) {
		inflater = LayoutInflater.from(context);
		mAreaList = areaList;
		mContext = context;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView nikeName;
		public TextView distance;
		public ImageView sex;
		public ImageView headImage;
	}

	@Override
	public int getCount() {
		return mAreaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAreaList.get(position);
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
			convertView = inflater.inflate(R.layout.area_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.nikeName = (TextView) convertView.findViewById(R.id.nikeName);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mAreaList.get(position).getTitle());
		holder.nikeName.setText(mAreaList.get(position).getNikeName());
		holder.distance.setText(mAreaList.get(position).getDistance());
		if (mAreaList.get(position).getSex().equals("女")) {
			holder.sex.setImageResource(R.drawable.female);
		} else {
			holder.sex.setImageResource(R.drawable.male);
		}
		MainApplication.mImageLoader.displayImage(
				"http://www.app-server.example/" + mAreaList.get(position).getHeadImage(),
				holder.headImage);
		return convertView;
	}
}
