/*
 * Binds each TradeItem of a transaction list to a reused row. Each row shows the station name,
 * time, total and discount amounts, and a payment-type label. The list is read on every getView
 * call, so changes to it appear after the caller refreshes.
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
import com.garbedor.entity.TradeItem;

import java.util.List;

/**
 * 交易记录列表Adapter
 * 
 */
public class TradeItemAdapter extends BaseAdapter {
	public final class ViewHolder {
		public TextView stationName, time, totalPrice, savePrice, type;
	}

	LayoutInflater inflater;
	List<TradeItem> mFillList;
	Context mContext;

	public TradeItemAdapter(Context context, List<TradeItem> fillList) {
		inflater = LayoutInflater.from(context);
		mFillList = fillList;
		mContext = context;
	}

	public int getCount() {
		return mFillList.size();
	}

	public Object getItem(int pos) {
		return mFillList.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder;
		// Row views are inflated once and their child views are cached in the tag, so a recycled
		// row only has its texts reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trade_item, null);
			holder = new ViewHolder();
			holder.stationName = (TextView) convertView.findViewById(R.id.stationName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			holder.savePrice = (TextView) convertView.findViewById(R.id.savePrice);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.stationName.setText(mFillList.get(position).getStationName());
		holder.time.setText(mFillList.get(position).getTime());
		// Amounts are shown as given. For example, a total of "12.5" and a saving of "3" render as
		// "￥12.5元" and "优惠3元".
		holder.totalPrice.setText("\uffe5" + mFillList.get(position).getTotalPrice() + "元");
		holder.savePrice.setText("优惠" + mFillList.get(position).getSavePrice() + "元");
		// Rtype "1" maps to 余额支付 and "2" maps to 微信. Every other code, including an unknown one,
		// falls into the last label.
		if (mFillList.get(position).getRtype().equals("1")) {
			holder.type.setText("余额支付");
		} else if (mFillList.get(position).getRtype().equals("2")) {
			holder.type.setText("微信");
		} else {
			holder.type.setText("支付宝");
		}

		return convertView;
	}

}
