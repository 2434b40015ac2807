/*
 * Shows the users who follow the current user. onCreate sets the title and back button, then
 * loadData posts the user id with fixed paging values to the server. The reply reaches ParseJson,
 * which builds FollowMeEntity items and binds them to the ListView through a new
 * FollowMeItemAdapter. The list and adapter live in public static fields and are replaced on each
 * successful parse.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.FollowMeItemAdapter;
import com.garbedor.entity.FollowMeEntity;
import com.garbedor.utils.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class FollowMeActivity extends RoboActivity{
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.followMeList)
	ListView followMeListView;
	
	private Context mContext = null;
	
	/**
	 * These are static, so they are shared by all instances of this screen and overwritten by the
	 * latest parse.
	 */
	public static List<FollowMeEntity> followMeList;
	public static FollowMeItemAdapter adapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_me);
		init();
		Event();
		loadData();
		
	}
	
	private void init(){
		mContext = this;
		title.setText("\u5173\u6ce8\u6211\u7684");
	}
	
	private void loadData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		// Only one request is made, with fixed paging values, and nothing here fetches further
		// pages.
		map.put("page", "20");
		map.put("pagenum", "1");
		
		NormalPostRequest myRequest = new NormalPostRequest(
				"/ufpfindByfolids.action",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject arg0) {
						// The raw reply is printed to standard output before parsing.
						System.out.println("follow me:" + arg0);
						ParseJson(arg0);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
					}
				}, map);
		MainApplication.requestQueue.add(myRequest);
		MainApplication.requestQueue.start();
	}
	
	private void ParseJson(JSONObject json) {
		try {
			// Each element of "people" must supply uid, pic, nicename and sign. A missing key
			// throws, and the empty catch leaves the adapter unset, so the list shows nothing.
			JSONArray array = json.getJSONArray("people");

			followMeList = new ArrayList<FollowMeEntity>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				FollowMeEntity info = new FollowMeEntity();

				info.setId(object.getString("uid"));
				info.setImage(object.getString("pic"));
				info.setNikeName(object.getString("nicename"));
				info.setMotto(object.getString("sign"));
				// Every entry gets follow flag "0" whatever the reply holds.
				info.setFollowFlag("0");

				followMeList.add(info);
			}

			// A fresh adapter is made and set on each parse rather than refilling the old one.
			adapter = new FollowMeItemAdapter(mContext,
					followMeList);
			followMeListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}
	
	private void Event(){
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				FollowMeActivity.this.finish();
			}
		});
	}
}
