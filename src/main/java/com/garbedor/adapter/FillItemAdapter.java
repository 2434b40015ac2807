/*
 * Adapts a list of FillItem into fill_item rows by copying getter values into seven text views. It
 * has no click handling or network access. The list is kept by reference, so changes made
 * elsewhere appear after notifyDataSetChanged.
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
import com.garbedor.entity.FillItem;

import java.util.List;

public class FillItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<FillItem> mFillList;
	Context mContext;

	public FillItemAdapter(Context context, List<FillItem> fillList) {
		inflater = LayoutInflater.from(context);
		mFillList = fillList;
		mContext = context;
	}

	/**
	 * Holds the seven text views of one row, found once when the row is inflated and kept as the
	 * row's tag.
	 */
	public final class ViewHolder {
		public TextView date;
		public TextView name;
		public TextView address;
		public TextView price;
		public TextView totalPrice;
		public TextView amount;
		public TextView savePrice;
	}

	@Override
	public int getCount() {
		return mFillList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFillList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder = null;
		// Inflates and caches views only for a new row. A recycled row reuses its tagged holder,
		// and all fields are overwritten below, so no stale text remains.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fill_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.savePrice = (TextView) convertView.findViewById(R.id.savePrice);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.date.setText(mFillList.get(position).getDate());
		holder.name.setText(mFillList.get(position).getName());
		holder.address.setText(mFillList.get(position).getAddress());
		holder.price.setText(mFillList.get(position).getPrice());
		holder.totalPrice.setText(mFillList.get(position).getTotalPrice());
		holder.amount.setText(mFillList.get(position).getAddress());
		holder.savePrice.setText(mFillList.get(position).getSavePrice());
		return convertView;
	}
}
