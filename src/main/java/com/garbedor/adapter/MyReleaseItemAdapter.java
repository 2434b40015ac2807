/*
 * Shows the user's own listings, each with an image, title, date, price and count, and offers
 * edit, delete and mark-as-traded actions per row. A delete or trade click stores the row in
 * itemPosition (and the item in myRelease for trade) and opens a confirm dialog. On OK a request
 * is posted through the shared Volley queue; on a "success" msg the inner handler edits
 * MyReleaseActivity.releaseList and refreshes MyReleaseActivity.releaseAdapter. itemPosition,
 * myRelease and alertDialog are single fields, so only one pending action is tracked: a second
 * click before the reply overwrites them.
 */
package com.garbedor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.EditReleaseActivity;
import com.garbedor.activity.MyReleaseActivity;
import com.garbedor.activity.R;
import com.garbedor.entity.MyRelease;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.RemoteImageView;
import com.garbedor.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyReleaseItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MyRelease> mReleaseList;
	Context mContext;
	private AlertDialog alertDialog;
	/**
	 * The item being marked as traded; its status is changed on success and it is put back into
	 * the list by handler message 1.
	 */
	MyRelease myRelease;
	/**
	 * Row index set by the delete and trade clicks and read later by the dialogs and the handler.
	 */
	int itemPosition;

	public MyReleaseItemAdapter(Context context, List<MyRelease> ReleaseList) {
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
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.release_item, null);

			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.headImage = (RemoteImageView) convertView.findViewById(R.id.headImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.gzNum = (TextView) convertView.findViewById(R.id.gzNum);
			viewHolder.editBtn = (Button) convertView.findViewById(R.id.editBtn);
			viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			viewHolder.successBtn = (Button) convertView.findViewById(R.id.successBtn);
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

		viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The edit screen gets only the listing id as the "id" extra. If the context is an
				// Activity it is finished after the new screen starts, so it leaves the back
				// stack.
				Intent intent = new Intent(mContext, EditReleaseActivity.class);
				intent.putExtra("id", mReleaseList.get(position).getId());
				mContext.startActivity(intent);
				if (Activity.class.isInstance(mContext)) {
					Activity activity = (Activity) mContext;
					activity.finish();
				}
			}
		});

		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stored before the dialog opens, because the dialog's OK handler looks the id up
				// through itemPosition instead of capturing it.
				itemPosition = position;
				alertDeleteExit();
			}
		});

		// "0" means the listing is still open; any other status gets the completed label, a
		// non-clickable success button and a hidden edit button. getTradeStatus() must not be
		// null.
		if(mReleaseList.get(position).getTradeStatus().equals("0")){
			// 复用的视图可能还带着已完成行的文字和隐藏的编辑按钮
			viewHolder.successBtn.setText("交易成功");
			viewHolder.editBtn.setVisibility(View.VISIBLE);
			viewHolder.successBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					itemPosition = position;
					// Kept so the success handler can change this same object and reinsert it at
					// itemPosition.
					myRelease = mReleaseList.get(position);
					alertTradeSuccess();
				}
			});
			
		}else{
			viewHolder.successBtn.setText("交易已完成");
			viewHolder.successBtn.setClickable(false);
			viewHolder.editBtn.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		private RemoteImageView headImage;
		public TextView dateTime;
		public TextView gzNum;
		public TextView price;
		public Button editBtn;
		public Button deleteBtn;
		public Button  successBtn;
		
	}

	private void deleteAction(final String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);

		// The reply is expected as {"dis_delete": {"msg": ...}}; a missing key throws a
		// JSONException, which is caught with no toast and no list change.
		NormalPostRequest normalPostRequest = new NormalPostRequest("/gam_dis_delete.action",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							JSONObject jsonController = response.getJSONObject("dis_delete");
							String msg = jsonController.getString("msg");
							if (msg.equals("success")) {
								// Message 0 removes the entry at itemPosition from the activity's
								// list.
								handler.sendEmptyMessage(0);
								ToastUtils.Short(mContext, "删除成功!");
							} else {
								ToastUtils.Short(mContext, "删除失败请重试!");
							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtils.Short(mContext, "删除失败请重试!");
					}
				}, params);
		MainApplication.requestQueue.add(normalPostRequest);
		MainApplication.requestQueue.start();
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the adapter, which must have one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Example: with itemPosition 2 and five listings, the third is removed and four
				// remain; the refresh then rebinds the rows.
				MyReleaseActivity.releaseList.remove(itemPosition);
				MyReleaseActivity.releaseAdapter.notifyDataSetChanged();	
				break;
			case 1:
				// The entry at itemPosition is replaced by myRelease at the same index, so order
				// is kept and the rebind sees tradeStatus "1" and shows the completed state.
				MyReleaseActivity.releaseList.remove(itemPosition);
				MyReleaseActivity.releaseList.add(itemPosition, myRelease);
				MyReleaseActivity.releaseAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	private void tradeSuccessAction(final String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);

		NormalPostRequest normalPostRequest = new NormalPostRequest("/trade_success.action",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							// Unlike the delete reply, msg is read at the top level of the
							// response.
							String msg = response.getString("msg");
							if (msg.equals("success")) {
								// The status is changed before the message is sent, so the rebind
								// that message 1 triggers already sees "1".
								myRelease.setTradeStatus("1");
								handler.sendEmptyMessage(1);
								ToastUtils.Short(mContext, "确定成功!");
							} else {
								ToastUtils.Short(mContext, "确定失败，请重试!");
							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtils.Short(mContext, "确定失败，请重试!");
					}
				}, params);
		MainApplication.requestQueue.add(normalPostRequest);
		MainApplication.requestQueue.start();
	}
	
	private void alertDeleteExit() {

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
				// The id is read from itemPosition when OK is pressed, so it is the row last
				// clicked.
				deleteAction(mReleaseList.get(itemPosition).getId());
				alertDialog.dismiss();
			}
		});

		((TextView) alertDialog.getWindow().findViewById(R.id.alertMessage)).setText(R.string.delete_message);
	}
	
	private void alertTradeSuccess() {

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
				// Same lookup as in the delete dialog; the trade request uses the id of the row at
				// itemPosition.
				tradeSuccessAction(mReleaseList.get(itemPosition).getId());
				alertDialog.dismiss();
			}
		});

		((TextView) alertDialog.getWindow().findViewById(R.id.alertMessage)).setText(R.string.trade_success_message);
	}

}
