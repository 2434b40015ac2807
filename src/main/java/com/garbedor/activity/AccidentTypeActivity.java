/*
 * Lets the user pick an accident type and passes the choice back to the calling activity. onCreate
 * reads accType from the starting intent and posts it as flag to /bxaccselect.action. ParseJson
 * fills the list with each aname from bx_accident and maps that name to its id. Tapping a row
 * returns result code 107 with typeSelect and typeId, while the back button and the hardware back
 * key both return RESULT_CANCELED.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.AccidentTypeItemAdapter;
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
 * 事故类型
 * */
public class AccidentTypeActivity extends RoboActivity {
	// 声明控件
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;

	@InjectView(R.id.accidentType)
	ListView typeListView;
	private AccidentTypeItemAdapter adapter;
	// 声明变量
	private List<String> typeList;
	private Context mContext;
	private String accType = "";// 事故类型

	/**
	 * Keyed by display name, so two types with the same aname both resolve to the id of the later
	 * one.
	 */
	private Map<String, String> typeMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_type);
		init();
		Event();
		accidentTypeAction();
	}

	private void init() {
		mContext = this;
		title.setText("事故类型");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Callers must start this activity with extras carrying accType, because getExtras returns
		// null when the intent has no extras.
		accType = bundle.getString("accType");
	}

	private void Event() {
		// 点击事故类型选项 回传数据
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				String typeSelect = typeList.get(position);
				Intent intent = new Intent();
				intent.putExtra("typeSelect", typeSelect);
				String itemId = typeMap.get(typeSelect);
				intent.putExtra("typeId", itemId);
				// Callers test for code 107, not RESULT_OK, to read typeSelect and typeId.
				setResult(107, intent);
				finish();
			}
		});
		// 返回按钮事件
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回传返回标签
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	// 事故类型 请求后台
	private void accidentTypeAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("flag", accType);
		Request<JSONObject> nativeRequest = new NormalPostRequest(
				"/bxaccselect.action", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		// Uses a 20000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry waits
		// up to 20000 + 20000 × 1.0 = 40000 ms.
		nativeRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		MainApplication.requestQueue.add(nativeRequest);
		MainApplication.requestQueue.start();
	}

	// 解析
	private void ParseJson(JSONObject json) {
		try {
			// Any missing key throws into the empty catch and no adapter is set, so the list stays
			// empty and no row can be tapped.
			JSONArray array = json.getJSONArray("bx_accident");
			typeMap = new HashMap<String, String>();
			typeList = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				typeList.add(object.getString("aname"));
				typeMap.put(object.getString("aname"), object.getString("id"));
			}
			adapter = new AccidentTypeItemAdapter(mContext, typeList);
			typeListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Only the back key is intercepted, and it gives the same cancel result as the back button;
	 * other keys go straight to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
