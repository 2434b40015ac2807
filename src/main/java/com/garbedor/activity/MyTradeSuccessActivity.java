/*
 * Lists the user's completed trades fetched from the server and lets the user delete one by
 * long-pressing it. loadDataAction shows a progress dialog and posts the user id. ParseJson maps
 * each element of the gamdisplace array into a MyRelease with display-ready price and follower
 * text, then installs a new adapter. A long press opens a confirmation dialog, and deleteAction
 * posts the trade id and removes the matching row from tradeList once the server answers success.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.MyTradeItemAdapter;
import com.garbedor.compont.CustomProgress;
import com.garbedor.entity.MyRelease;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MyTradeSuccessActivity extends RoboActivity {

	@InjectView(R.id.myTradeListView)
	ListView myTradeListView;
	
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.title)
	TextView title;
	
	private Context mContext = null;
	private CustomProgress progress = null;
	private AlertDialog alertDialog = null;
	
	private MyTradeItemAdapter adapter = null;
	/**
	 * This is null until the first parsed reply. The adapter is built on this same list, so
	 * removing from it and calling notifyDataSetChanged updates the rows.
	 */
	private List<MyRelease> tradeList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trade);
		
		init();
		Event();
		
		loadDataAction();
	}

	private void init() {
		mContext = this;
		title.setText("交易成功");
		progress = new CustomProgress(mContext);
	}
	
	private void loadDataAction() {
		// The dialog is dismissed in both the error listener and ParseJson, so each reply path
		// closes it.
		progress.show(mContext, "数据加载中...", true, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		Request<JSONObject> request = new NormalPostRequest(
				"/my_gamdisplace_success.action", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				ParseJson(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.Dismiss();
			}
		}, map);
		
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	private void ParseJson(JSONObject json) {
		try {
			JSONArray array = json.getJSONArray("gamdisplace");
			tradeList = new ArrayList<MyRelease>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				MyRelease data = new MyRelease();
				data.setDateTime(jsonObject.getString("ddate"));
				// Display text is built here. For example, price "25" becomes "￥ 25 元" and num "3"
				// becomes "3 人关注". The raw id is kept for deletion.
				data.setPrice("￥ " + jsonObject.getString("price") + " 元");
				data.setId(jsonObject.getString("id"));
				data.setGzNum(jsonObject.getString("num") + " 人关注");
				data.setTitle(jsonObject.getString("title"));
				data.setImage(jsonObject.getString("pics"));
				tradeList.add(data);
			}
			adapter = new MyTradeItemAdapter(mContext, tradeList);
			myTradeListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			
		}
		progress.Dismiss();
	}
	
	private void alertDeleteDialog(final String id, final int position) {
		// Each call builds a new dialog into the alertDialog field, and the ok listener hands the
		// captured id on to deleteAction.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);
		alertDialog.getWindow()
				.findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		alertDialog.getWindow()
				.findViewById(R.id.ok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						deleteAction(id, position);
					}
				});
		TextView alertMessage = (TextView) alertDialog.getWindow()
				.findViewById(R.id.alertMessage);
		alertMessage.setText(R.string.delete_message);
	}
	
	private void deleteAction(final String id, final int position) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		Request<JSONObject> request = new NormalPostRequest(
				"/delete_gamdisplace_success.action", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				System.out.println("delete trade:" + json);
				try {
					if (json.getString("msg").equals("success")) {
						// The row is removed only after the server reports "success", and by its
						// id, since an earlier delete's reply may have moved it from position.
						for (MyRelease trade : tradeList) {
							if (trade.getId().equals(id)) {
								// Breaking right after remove stops the for-each loop from reading
								// the changed list, which would throw
								// ConcurrentModificationException.
								tradeList.remove(trade);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						ToastUtils.Short(mContext, "删除成功!");
					}
					else {
						ToastUtils.Short(mContext, "删除失败，请重试!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.Short(mContext, "删除失败，请重试!");
			}
		}, map);
		
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	
	private void Event() {
		myTradeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as an index into tradeList, the list the adapter was
				// built from.
				String tradeId = tradeList.get(position).getId();
				alertDeleteDialog(tradeId, position);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}
