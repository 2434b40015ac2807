/*
 * Shows the current user's profile header from values held in MainApplication, plus a list of the
 * user's posts fetched from the server. onCreate fills the header, wires the back button, then
 * posts the user id. The JSON reply's list array is turned into MyRelease items and bound to the
 * ListView through a new adapter. The static list and adapter are replaced on each parse that gets
 * past the list lookup.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.MyReleaseItemAdapter;
import com.garbedor.entity.MyRelease;
import com.garbedor.utils.CircularImage;
import com.garbedor.utils.LocationFileLoad;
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
 * 我的发布页面
 */
public class MyReleaseActivity extends RoboActivity {
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.userHeader)
	CircularImage userHeader;
	@InjectView(R.id.nikeName)
	TextView nikeName;
	@InjectView(R.id.phoneNumber)
	TextView phoneNumber;
	@InjectView(R.id.sex)
	ImageView sex;
	@InjectView(R.id.myReleaseList)
	ListView myReleaseList;
	public static List<MyRelease> releaseList;
	public static MyReleaseItemAdapter releaseAdapter;
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_release);
		
		init();
		Event();
		loadDataAction();
	}

	private void init() {
		mContext = this;
		title.setText("我的发布");
		
		try {
			// An exception at any step leaves the header fields after it unset and is ignored, so
			// the screen still opens.
			userHeader.setImageBitmap(LocationFileLoad.headImage());
			phoneNumber.setText(MainApplication.phoneNumber);
			nikeName.setText(MainApplication.nikeName);
			// "1" shows the male icon; any other value shows the female one.
			if(MainApplication.sex.equals("1")){
				sex.setImageResource(R.drawable.male);
			}else{
				sex.setImageResource(R.drawable.female);
			}
		} catch (Exception e) {
		}
	}
	
	private void loadDataAction() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		// Volley delivers the reply on the main thread, so ParseJson can set the ListView
		// directly. Errors are ignored and the list stays empty.
		Request<JSONObject> request = new NormalPostRequest("/gam_user_findbyid.action", new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				ParseJson(response);
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, map);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	private void ParseJson(JSONObject response) {
		try {
			System.out.println("json:" + response);
			// A missing list key, or a missing field in any item, throws and stops the parse. The
			// adapter is set only after the loop, so items built before the failure are never
			// shown.
			JSONArray array = response.getJSONArray("list");
			releaseList = new ArrayList<MyRelease>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				MyRelease myRelease = new MyRelease();
				myRelease.setId(item.getString("id"));
				myRelease.setDateTime(item.getString("ddate"));
				// Display text is built here. For example, count "3" gives "3 人关注", and price "20"
				// gives "￥ 20 元".
				myRelease.setGzNum(item.getString("count") + " 人关注");
				myRelease.setTitle(item.getString("title"));
				myRelease.setImage(item.getString("pics"));
				myRelease.setPrice("￥ " + item.getString("price") + " 元");
				myRelease.setTradeStatus(item.getString("cflag"));
				releaseList.add(myRelease);
			}	
			
			// A new adapter replaces the static one each time the reply is parsed.
			releaseAdapter = new MyReleaseItemAdapter(mContext, releaseList);
			myReleaseList.setAdapter(releaseAdapter);
			releaseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	private void Event() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

}
