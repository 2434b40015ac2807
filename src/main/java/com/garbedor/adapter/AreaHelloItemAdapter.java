/*
 * Adapts a list of AreaItem into area_hello_item rows, showing title, nickname, distance, a sex
 * icon and a head image. The head image is loaded through the shared image loader from the server
 * address plus the item's relative path. Each row's accept button posts the current user id and
 * the item id. On success, the item is removed from AreaSayHelloActivity's static list and that
 * activity's static adapter is refreshed, rather than this adapter's own list.
 */
package com.garbedor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.garbedor.activity.AreaSayHelloActivity;
import com.garbedor.activity.R;
import com.garbedor.entity.AreaItem;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.RemoteImageView;
import com.garbedor.utils.ToastUtils;
import com.garbedor.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AreaHelloItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<AreaItem> mAreaList;
	Context mContext;

	public AreaHelloItemAdapter(Context context, List<AreaItem> areaList) {
		inflater = LayoutInflater.from(context);
		mAreaList = areaList;
		mContext = context;
	}

	/**
	 * Caches the views found once per inflated row. The holder is stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView title;
		private ImageView type;
		public TextView nickName;
		public TextView distance;
		private ImageView sex;
		private Button acceptBtn;
		public RoundImageView headImage;
		public RemoteImageView image;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder holder = null;
		// A null convertView means a new row must be inflated. Otherwise, the recycled row's
		// holder is reused.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.area_hello_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.nickName = (TextView) convertView.findViewById(R.id.nikeName);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.headImage = (RoundImageView) convertView.findViewById(R.id.headImage);
			holder.acceptBtn = (Button) convertView.findViewById(R.id.acceptBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mAreaList.get(position).getTitle());
		holder.nickName.setText(mAreaList.get(position).getNikeName());
		holder.distance.setText(mAreaList.get(position).getDistance());
		// Only exactly "女" shows the female icon. Any other value, including "", shows the male
		// icon, and a null sex throws NullPointerException.
		if (mAreaList.get(position).getSex().equals("女")) {
			holder.sex.setImageResource(R.drawable.female);
		} else {
			holder.sex.setImageResource(R.drawable.male);
		}

		MainApplication.mImageLoader.displayImage(
				"http://www.app-server.example/" +
						mAreaList.get(position).getHeadImage(),
				holder.headImage);
		// The listener is replaced on every bind, so a recycled row acts on the item now at this
		// position.
		holder.acceptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				acceptAction(mAreaList.get(position).getId(), position);
			}
		});
		return convertView;
	}

	/**
	 * nuid is the row item's id. position is used only to take hold of the item object before the
	 * request is sent.
	 */
	private void acceptAction(String nuid, final int position) {
		final AreaItem accepted = mAreaList.get(position);// 回复到达前列表可能已移位
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MainApplication.userId);
		params.put("nuid", nuid);
		Request<JSONObject> request = new NormalPostRequest(
				"/gam_displace_acceptPeople.action",
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
						System.out.println("json:" + response);
						try {
							// A response without "result" throws, and the empty catch swallows it,
							// so no toast is shown.
							if (response.getString("result").equals("success")) {
								// Removes by object rather than by index, using the list's first
								// element equal to it. If no equal element is found, nothing is
								// removed, but the adapter is still refreshed and the success
								// toast still shows.
								AreaSayHelloActivity.areaHelloList.remove(accepted);
								AreaSayHelloActivity.adapter.notifyDataSetChanged();
								ToastUtils.Short(mContext, "接受成功!");
							} else {
								ToastUtils.Short(mContext, "接受失败!");
							}
						} catch (Exception e) {
						}
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						ToastUtils.Short(mContext, "接受失败!");
					}
				}, params);

		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
}
