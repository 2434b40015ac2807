/*
 * Shows a month calendar of the user's sign-in days. onCreate sets the title and wires the month
 * navigation and back buttons, then requests sign-in data for the current year and month.
 * ParseJson turns the reply into a list of day numbers and hands it to monthDateView, which also
 * fills the date and week labels.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.utils.MonthDateView;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MySignActivity extends RoboActivity {

	@InjectView(R.id.mothView)
	private MonthDateView monthDateView;
	
	@InjectView(R.id.date_text)
	TextView dateTextView;
	
	@InjectView(R.id.tv_today)
	TextView todayTextView;
	
	@InjectView(R.id.iv_left)
	ImageView leftBtn;
	
	@InjectView(R.id.iv_right)
	ImageView rightBtn;
	
	@InjectView(R.id.week_text)
	TextView weekTextView;
	
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.title)
	TextView title;
	
	
	private Context mContext = null;
	
	
	/**
	 * This stays null when the server sends an empty sdate, so monthDateView then receives null
	 * rather than an empty list.
	 */
	private List<Integer> list=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_date);
		
		init();
		Event();
		
		loadData();
	}
	
	private void init() {
		mContext = this;
		title.setText("我的签到");
	}
	
	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MainApplication.userId);
		map.put("year", TimeUtils.getYear());
		map.put("month", TimeUtils.getMonth());
		Request<JSONObject> request = new NormalPostRequest(
				"/usersigndkview.action",new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				ParseJson(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.Short(mContext, "加载失败，请重试!");
				// On failure the date and week labels are still filled, but no day list is given
				// to the calendar.
				monthDateView.setTextView(dateTextView, weekTextView);
			}
		}, map);
		
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	private void ParseJson(JSONObject json) {
		try {
			// comma-separated list of signed-in days of the month
			String signData = json.getJSONObject("sign").getString("sdate");
			if (signData.length() != 0) {
				list = new ArrayList<Integer>();
				// For example, "3,5,12" becomes [3, 5, 12]. Any failure, such as a missing key or
				// a non-numeric part, is swallowed. The labels and whatever list was built up to
				// that point are still passed on below.
				String [] date = signData.split(",");
				for (int i = 0; i < date.length; i++) {
					list.add(Integer.parseInt(date[i]));
				}
			}
		} catch (Exception e) {
			
		}
		monthDateView.setTextView(dateTextView, weekTextView);
		monthDateView.setDaysHasThingList(list);
		
	}

	private void Event() {
		monthDateView.setDateClick(new MonthDateView.DateClick() {
			@Override
			public void onClickOnDate() {

			}
		});
		// The arrows and the today label only forward to monthDateView. No new request is made
		// here when the shown month changes.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				monthDateView.onLeftClick();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				monthDateView.onRightClick();
			}
		});
		todayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthDateView.setTodayToView();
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
