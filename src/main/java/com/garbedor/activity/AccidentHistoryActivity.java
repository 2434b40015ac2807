/*
 * Shows the user's accident packages as a list, filled in onCreate from the local SQLite table
 * lipei for rows whose status is 2, each titled by its date_time plus a suffix. loadDataAction can
 * instead post the user id to /bxclaims_view_lpbo.action, and ParseJson then rebuilds the list
 * from the wdlpbo array. The list and adapter are static so that the static handler can remove an
 * entry and refresh the view from outside this activity.
 */
package com.garbedor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.AccidentItemAdapter;
import com.garbedor.database.DBHelper;
import com.garbedor.entity.AccidentItem;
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
 * 事故包历史订单
 */
@SuppressLint("HandlerLeak")
public class AccidentHistoryActivity extends RoboActivity {
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;

	@InjectView(R.id.historyListView)
	ListView historyListView;
	private Context mContext;
	/**
	 * Static and shared with handler; it stays null until a load finds rows, and each load
	 * replaces it with a new list instead of clearing it.
	 */
	private static List<AccidentItem> accidentList;
	private static AccidentItemAdapter adapter;

	private SQLiteDatabase database;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_history);
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("我的事故包");
		// 初始化
		dbHelper = new DBHelper(mContext);
		// Opened once here and closed at the end of loadLocalDataAction, so a second local load
		// would need a new getReadableDatabase call.
		database = dbHelper.getReadableDatabase();
		// 加载数据
		loadLocalDataAction();
	}

	// 加载本地数据
	private void loadLocalDataAction() {
		String sql = "SELECT * FROM lipei WHERE status=?";
		String[] selectionArgs = new String[] { "2" };
		Cursor c = database.rawQuery(sql, selectionArgs);
		// With zero matching rows the list and adapter are left untouched, so nothing is shown.
		if (c.getCount() != 0) {// 判断是否有数据
			accidentList = new ArrayList<AccidentItem>();
			while (c.moveToNext()) {
				AccidentItem item = new AccidentItem();
				item.setId(c.getString(c.getColumnIndex("cid")));
				item.setTitle(c.getString(c.getColumnIndex("date_time")) + " 事故包");
				accidentList.add(item);
				// A new adapter over the same growing list is set for every row, so after the last
				// row the view shows all of them; three rows end with one adapter over three
				// items.
				adapter = new AccidentItemAdapter(mContext, accidentList);
				historyListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		c.close();
		database.close();
	}

	// 加载服务器数据
	private void loadDataAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MainApplication.userId);
		params.put("spage", "20");
		params.put("lpage", "1");
		Request<JSONObject> request = new NormalPostRequest(
				"/bxclaims_view_lpbo.action",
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
			// A missing wdlpbo array or a missing id or cxtimes field throws into the empty catch,
			// and the old list stays on screen because the adapter is replaced only after the
			// loop.
			JSONArray array = json.getJSONArray("wdlpbo");
			accidentList = new ArrayList<AccidentItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AccidentItem item = new AccidentItem();
				item.setId(object.getString("id"));
				item.setTitle(object.getString("cxtimes") + " 事故包");
				accidentList.add(item);
			}
			adapter = new AccidentItemAdapter(mContext, accidentList);
			historyListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	private void Event() {
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {

			}
		});
		// 返回事故记录
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Message 0 removes the entry given by MainApplication.deleteId, refreshes the view and resets
	 * deleteId to 0; it relies on a load having already assigned accidentList and adapter.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				accidentList.remove(MainApplication.deleteId);
				adapter.notifyDataSetChanged();
				MainApplication.deleteId = 0;
				break;
			default:
				break;
			}
		};
	};
}
