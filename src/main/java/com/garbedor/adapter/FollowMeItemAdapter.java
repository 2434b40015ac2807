/*
 * Adapts a list of FollowMeEntity into follow_me_item rows showing nickname, motto, a remotely
 * loaded image and a follow icon. Tapping the icon on an unfollowed row posts the current user id
 * and the person's id. The tapped position and entity are recorded in adapter fields. A success
 * response sends message 0 to a main-thread Handler, which marks that entity followed in
 * FollowMeActivity's static list and refreshes that activity's static adapter. On the rebind, the
 * row shows the followed icon and can't be clicked.
 */
package com.garbedor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.FollowMeActivity;
import com.garbedor.activity.R;
import com.garbedor.entity.FollowMeEntity;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;
import com.garbedor.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FollowMeItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<FollowMeEntity> mFollowMeList;
	Context mContext;

	public FollowMeItemAdapter(Context context, List<FollowMeEntity> followMeList) {
		inflater = LayoutInflater.from(context);
		mFollowMeList = followMeList;
		mContext = context;
	}

	public final class ViewHolder {
		public TextView nikeName;
		public RoundImageView image;
		public TextView motto;
		public ImageView gzImage;
	}

	@Override
	public int getCount() {
		return mFollowMeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFollowMeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.follow_me_item, null);
			holder.nikeName = (TextView) convertView.findViewById(R.id.nikeName);
			holder.motto = (TextView) convertView.findViewById(R.id.motto);
			holder.gzImage = (ImageView) convertView.findViewById(R.id.gzImage);
			holder.image = (RoundImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nikeName.setText(mFollowMeList.get(position).getNikeName());
		holder.motto.setText(mFollowMeList.get(position).getMotto());
		MainApplication.mImageLoader.displayImage(
				"http://www.app-server.example/" +
						mFollowMeList.get(position).getImage(),
				holder.image);
		
		// Only "1" counts as followed. Any other value, including "0" or "", shows the
		// not-followed icon, and a null flag throws NullPointerException.
		if (mFollowMeList.get(position).getFollowFlag().equals("1")) {
			holder.gzImage.setImageResource(R.drawable.gz_yes);
			holder.gzImage.setClickable(false);
		} else {
			holder.gzImage.setImageResource(R.drawable.gz_no);
		}
		// The request is sent first, then the tapped position and entity are stored. The handler
		// reads these fields when the success message arrives, so a later tap before then replaces
		// them.
		holder.gzImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				followPersonAction(mFollowMeList.get(position).getId());
				followPosition = position;
				entity = mFollowMeList.get(position);
			}
		});
		// 设置监听会让图标重新可点,已关注的行在其后设为不可点
		holder.gzImage.setClickable(!mFollowMeList.get(position).getFollowFlag().equals("1"));
		return convertView;
	}
	
	/**
	 * The row index and entity of the most recent icon tap, read by the handler.
	 */
	int followPosition;
	FollowMeEntity entity;
	
	/**
	 * For what 0, it removes the element at followPosition, sets its flag to "1", and inserts it
	 * back at the same index. For example, a tap on row 2 gives remove(2) and then add(2, entity),
	 * so the order is kept and only the icon changes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				FollowMeActivity.followMeList.remove(followPosition);
				entity.setFollowFlag("1");
				FollowMeActivity.followMeList.add(followPosition, entity);
				FollowMeActivity.adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 关注交情
	private void followPersonAction(String id) {
		// uid identifies the current user and folid the person being followed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MainApplication.userId);
		params.put("folid", id);
		
		Request<JSONObject> request = new NormalPostRequest(
				"/ufpinsert.action",
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
						try {
							// Expects a "follow" object holding "msg". A missing key throws, and
							// the empty catch swallows it, leaving the row unchanged with no
							// toast.
							JSONObject jsonObject = response
									.getJSONObject("follow");
							if (jsonObject.getString("msg").equals("success")) {
								// Hands the list update to the handler instead of editing the list
								// here.
								handler.sendEmptyMessage(0);
								ToastUtils.Short(mContext, "关注成功!");
							} else {
								ToastUtils.Short(mContext, "关注失败!");
							}
						} catch (Exception e) {
						}
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						// Network or server errors show a retry toast but leave the row's icon and
						// clickable state as they were.
						ToastUtils.Short(mContext, "关注失败请重试!");
					}
				}, params);

		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
}
