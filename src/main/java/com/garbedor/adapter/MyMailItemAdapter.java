/*
 * Binds mail items to rows with a checkbox each and collects the ticked items in the static
 * CheckedItems list, which other code can read. Rows are reused through a ViewHolder kept as the
 * row's tag. Each bind restores the checkbox from CheckedItems and then attaches a listener that
 * adds or removes the item at that position. Because CheckedItems is static, the selection
 * outlives any one adapter and is shared by all instances.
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
import android.widget.TextView;

import com.garbedor.activity.R;
import com.garbedor.entity.MyMailItem;

import java.util.ArrayList;
import java.util.List;

public class MyMailItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MyMailItem> mMailList;
	Context mContext;
	

	/**
	 * Membership uses MyMailItem.equals through contains and remove. An item is added only on an
	 * unchecked-to-checked change, so ordinary toggling does not add it twice.
	 */
	public static List<MyMailItem>CheckedItems = new ArrayList<MyMailItem>();
	
	public MyMailItemAdapter(Context context,List<MyMailItem> MailList) {
		inflater = LayoutInflater.from(context);
		mMailList = MailList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mMailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when items before it are removed.
		return position;
	}

	@SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mail_item, null);

			viewHolder = new ViewHolder();

			viewHolder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.status = (TextView) convertView.findViewById(R.id.statusText);
			viewHolder.statusBtn = (ImageView) convertView.findViewById(R.id.statusBtn);
			viewHolder.selectBtn = (CheckBox) convertView.findViewById(R.id.selectBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.dateTime.setText(mMailList.get(position).getDateTime());
		viewHolder.content.setText(mMailList.get(position).getContent());
		// The flag is shown as text; the status icon below is set to the same drawable for every
		// item.
		viewHolder.status.setText(mMailList.get(position).getFlag());
		viewHolder.statusBtn.setImageResource(R.drawable.yes_read);

		// The listener is replaced on each bind so that it refers to the current position. The
		// checked state is set from CheckedItems first, with no listener, so a recycled checkbox
		// shows its new mail's state and the old position's listener does not fire.
		viewHolder.selectBtn.setOnCheckedChangeListener(null);
		viewHolder.selectBtn.setChecked(CheckedItems.contains(mMailList.get(position)));
		viewHolder.selectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					  // Reads the list at click time, so the item at position when the box is
					  // toggled is the one added or removed.
					  CheckedItems.add(mMailList.get(position));
				}else{
					CheckedItems.remove(mMailList.get(position));
				}
				
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView dateTime;
		public TextView content;
		public TextView status;
		public ImageView statusBtn;
		public CheckBox  selectBtn;
	}
	
}
