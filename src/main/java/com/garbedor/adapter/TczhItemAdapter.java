/*
 * Binds each TczhItem to a reused row that shows a title, a nickname, a remote image, a like
 * marker and a follow button. Tapping 加关注 records the row's position and item in fields, then
 * posts a follow request through the shared Volley queue. On a success reply the item is marked
 * followed and an empty message 0 goes to the handler. The handler puts that item back at the
 * recorded position in TczhActivity.itemList and refreshes TczhActivity.adapter, so the row
 * redraws as 已关注.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.R;
import com.garbedor.activity.TczhActivity;
import com.garbedor.entity.TczhItem;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.RemoteImageView;
import com.garbedor.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tczh列表Adapter
 * 
 */
public class TczhItemAdapter extends BaseAdapter {
	public final class ViewHolder {
		public TextView title, nikeName;
		public RemoteImageView image;
		public ImageView isGood;
		public Button gzBtn;
	}

	LayoutInflater inflater;
	List<TczhItem> mTczhList;
	Context mContext;

	public TczhItemAdapter(Context context, List<TczhItem> tczhList) {
		inflater = LayoutInflater.from(context);
		mTczhList = tczhList;
		mContext = context;
	}

	public int getCount() {
		return mTczhList.size();
	}

	public Object getItem(int pos) {
		return mTczhList.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * These two fields are shared by the click listener, the response callback and the handler.
	 * Each tap sets them and the reply reads them later, so they hold the row tapped most
	 * recently.
	 */
	TczhItem tczhItem;
	int itemPosition;

	/**
	 * The handler is bound to the looper of the thread that builds the adapter. Message 0 is sent
	 * only from the success branch of the follow response.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 关注成功后 用新数据替换列表中原位置的数据
				TczhActivity.itemList.remove(itemPosition);
				TczhActivity.itemList.add(itemPosition, tczhItem);
				TczhActivity.adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tczh_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.nikeName = (TextView) convertView.findViewById(R.id.nikeName);
			holder.image = (RemoteImageView) convertView.findViewById(R.id.image);
			holder.isGood = (ImageView) convertView.findViewById(R.id.isGood);
			holder.gzBtn = (Button) convertView.findViewById(R.id.gzBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mTczhList.get(position).getTitle());
		holder.nikeName.setText(mTczhList.get(position).getNikeName());
		String imagePath = mTczhList.get(position).getImage();
		if (imagePath.length() != 0) {
			// Only the text before the first '#' is loaded, e.g. "/a.jpg#/b.jpg" loads "/a.jpg";
			// an empty path clears the image a reused view still shows.
			holder.image.setImageUrl("http://www.appserver.example" + imagePath.split("#")[0]);
		} else {
			holder.image.setImageUrl(imagePath);
		}
		if (mTczhList.get(position).getGoodsGz().equals("0")) {// 不显示喜欢标签
			holder.isGood.setVisibility(View.GONE);
		} else {// 显示喜欢标签
			holder.isGood.setVisibility(View.VISIBLE);
		}

		// Only "0" counts as not followed. Any other value shows 已关注 and gives the button no click
		// action.
		if (mTczhList.get(position).getPopleGz().equals("0")) {// 没有关注
			holder.gzBtn.setText("加关注");
			holder.gzBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					itemPosition = position;
					followPersonAction(mTczhList.get(position).getUid());// 执行关注人动作
					// This is stored after the request is queued. Volley delivers the reply on the
					// main thread, which happens only after this listener returns, so the callback
					// sees this item.
					tczhItem = mTczhList.get(position);
				}
			});
		} else {
			holder.gzBtn.setText("已关注");
			// 复用的视图可能还带着其他行的关注监听
			holder.gzBtn.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * 关注人
	 */
	private void followPersonAction(String id) {
		// In the request body, uid is MainApplication.userId and folid is the uid of the person in
		// the tapped row.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		map.put("folid", id);
		// 关注请求
		Request<JSONObject> myReq = new NormalPostRequest("/ufpinsert.action", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The reply is expected as {"follow":{"msg":...}}, and only a msg of "success"
					// counts. A reply missing either key throws into the empty catch, so no toast
					// appears.
					JSONObject follow = response.getJSONObject("follow");
					if (follow.getString("msg").equals("success")) {
						// This flag change is what makes getView show 已关注 once the handler
						// refreshes the list.
						tczhItem.setPopleGz("1");// 设置为已经关注
						handler.sendEmptyMessage(0);
						ToastUtils.Long(mContext, "关注成功!");
					} else {
						ToastUtils.Long(mContext, "关注失败!");
					}

				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors land here and leave the item unchanged.
				ToastUtils.Short(mContext, "关注失败请重试!");
			}
		}, map);
		// 将请求添加到队列中
		MainApplication.requestQueue.add(myReq);
		MainApplication.requestQueue.start();
	}
}
