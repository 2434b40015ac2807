/*
 * Binds claim-history records to list rows and lets the user delete records whose status is "0".
 * getView reuses inflated rows through a ViewHolder kept as the row's tag, fills the text fields,
 * and picks status and delete-button colours from the record's status. A delete click stores the
 * position in MainApplication.deleteId and opens a confirm dialog. On OK, deleteAction posts the
 * record id through the shared Volley queue, and any successful response sends message 0 to
 * LipeiHistoryActivity.handler.
 */
package com.garbedor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.LipeiHistoryActivity;
import com.garbedor.activity.R;
import com.garbedor.entity.LipeiHistoryItem;
import com.garbedor.utils.NormalPostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LipeiHistoryItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, so changes the caller makes to it appear here after
	 * notifyDataSetChanged.
	 */
	List<LipeiHistoryItem> mHistoryList;
	Context mContext;
	/**
	 * Replaced on each alertExit call; the dialog's button listeners read this field, so they act
	 * on the most recent dialog.
	 */
	private AlertDialog alertDialog;

	public LipeiHistoryItemAdapter(Context context,List<LipeiHistoryItem> HistoryList) {
		inflater = LayoutInflater.from(context);
		mHistoryList = HistoryList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a removal the same record reports a different id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder viewHolder = null;

		// A null convertView means no reusable row is offered, so a new one is inflated and its
		// child views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lipei_history_item, null);

			viewHolder = new ViewHolder();

			viewHolder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.bxCompany = (TextView) convertView.findViewById(R.id.bxCompany);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.statusDesc = (TextView) convertView.findViewById(R.id.statusDesc);
			viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.dateTime.setText(mHistoryList.get(position).getDateTime());
		viewHolder.address.setText(mHistoryList.get(position).getAddress());
		viewHolder.bxCompany.setText(mHistoryList.get(position).getBxCompany());
		viewHolder.userName.setText(mHistoryList.get(position).getUserName());
		viewHolder.type.setText(mHistoryList.get(position).getType());
		// recycled rows may still carry a delete listener from another item
		viewHolder.deleteBtn.setOnClickListener(null);
		// getStatus() must not be null here, or equals throws before the row is filled.
		if(mHistoryList.get(position).getStatus().equals("1")){
			viewHolder.statusDesc.setTextColor(mContext.getResources().getColor(R.color.red));
			viewHolder.deleteBtn.setTextColor(mContext.getResources().getColor(R.color.grey));
		}else if(mHistoryList.get(position).getStatus().equals("0")){
			viewHolder.statusDesc.setTextColor(mContext.getResources().getColor(R.color.blue_font));
			viewHolder.deleteBtn.setTextColor(mContext.getResources().getColor(R.color.red));
			viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// position is the final value captured at bind time, so the click deletes the
					// record shown when the row was last bound.
					alertExit(mHistoryList.get(position).getId());
					MainApplication.deleteId = position;
				}
			});
		}
		viewHolder.statusDesc.setText(mHistoryList.get(position).getStatusDesc());

		return convertView;
	}

	public final class ViewHolder {
		public TextView dateTime;
		public TextView address;
		public TextView bxCompany;
		public TextView userName;
		public TextView type;
		public TextView statusDesc;
		public Button  deleteBtn;
	}
	
	private void alertExit(final String id) {

		// show() runs before setContentView, so the custom layout replaces the content the dialog
		// builds when it is first shown, and its buttons can then be found through the window.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);

		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request is sent; id was captured when the dialog
				// opened, so later clicks do not change it.
				alertDialog.dismiss();
				deleteAction(id);
			}
		});

		((TextView) alertDialog.getWindow().findViewById(R.id.alertMessage)).setText(R.string.delete_message);
	}
	
	private void deleteAction(final String id){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id",id);

		NormalPostRequest normalPostRequest = new NormalPostRequest(
				"/bxclaims_view_lpjl_delete.action", new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						// The response body is not read: any reply Volley delivers as a successful
						// JSONObject sends message 0.
						LipeiHistoryActivity.handler.sendEmptyMessage(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						
					}
				}, params);
		// The request goes onto the application-wide queue, and start() is called after it is
		// added.
		MainApplication.requestQueue.add(normalPostRequest);
		MainApplication.requestQueue.start();
	}

}
