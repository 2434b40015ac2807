package com.garbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.activity.R;
import com.garbedor.entity.Integral;

import java.util.List;

/**
 * 积分列表Adapter
 */
public class IntegralAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Integral> mIntegralList;
	Context mContext;

	public IntegralAdapter(Context context, List<Integral> integralList) {
		inflater = LayoutInflater.from(context);
		mIntegralList = integralList;
		mContext = context;
	}

	public final class ViewHolder {
		public TextView type, date, integral;
	}

	@Override
	public int getCount() {
		return mIntegralList.size();
	}

	@Override
	public Object getItem(int position) {
		return mIntegralList.get(position);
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
			convertView = inflater.inflate(R.layout.integral_item, null);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.integral = (TextView) convertView.findViewById(R.id.integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.type.setText(mIntegralList.get(position).getType());
		holder.date.setText(mIntegralList.get(position).getDate());
		holder.integral.setText(mIntegralList.get(position).getIntegral());
		return convertView;
	}
}
