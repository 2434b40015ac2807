package com.garbedor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.LipeiHistoryItemAdapter;
import com.garbedor.entity.LipeiHistoryItem;
import com.garbedor.utils.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 理赔记录
 */
@SuppressLint("HandlerLeak")
public class LipeiHistoryActivity extends RoboActivity {
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.historyListView)
	ListView historyListView;

	private Context mContext;
	private static List<LipeiHistoryItem> historyList;
	private static LipeiHistoryItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lipei_history);
		mContext = this;
		title.setText("理赔记录");
		loadDataAction();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 加载服务器数据
	private void loadDataAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MainApplication.userId);
		Request<JSONObject> request = new NormalPostRequest(
				"/bxclaims_view_lpjl.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);

		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	private void ParseJson(JSONObject json) {
		try {
			JSONArray array = json.getJSONArray("wdlpjl");
			historyList = new ArrayList<LipeiHistoryItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				LipeiHistoryItem item = new LipeiHistoryItem();
				item.setId(object.getString("id"));
				item.setDateTime(object.getString("cxtimes"));
				item.setAddress(object.getString("cxaddress"));
				item.setBxCompany(object.getString("safename"));
				item.setUserName(object.getString("skdc"));
				item.setType(object.getString("aname"));
				item.setStatus(object.getString("status"));
				item.setStatusDesc(object.getString("statusdesc"));
				historyList.add(item);
			}
			adapter = new LipeiHistoryItemAdapter(mContext, historyList);
			historyListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	// 删除成功后移除该行
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				historyList.remove(MainApplication.deleteId);
				adapter.notifyDataSetChanged();
				MainApplication.deleteId = 0;
				break;
			default:
				break;
			}
		};
	};
}
