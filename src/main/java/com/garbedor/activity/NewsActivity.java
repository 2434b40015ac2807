/*
 * Lists news notices and opens the detail screen for the one tapped. Creating the screen sends a
 * POST with number=1. The "news" array in the reply is turned into NewsItem objects, which are
 * bound to the list through a new adapter. newsList is shared between the parser and the click
 * handler, so a list position maps straight to an item. Its id is passed on as the "newsId" extra.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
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
import com.garbedor.adapter.NewsItemAdapter;
import com.garbedor.compont.CustomProgress;
import com.garbedor.entity.NewsItem;
import com.garbedor.utils.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/***
 * 新闻通知界面
 */
public class NewsActivity extends RoboActivity {
	@InjectView(R.id.newsListView)
	ListView newsListView;// 新闻列表
	/**
	 * It stays null until the first response is parsed; the adapter is built from this same list,
	 * so the two keep the same order.
	 */
	private List<NewsItem> newsList;
	private NewsItemAdapter adapter;// 新闻列表适配器
	private Context mContext;
	private CustomProgress progress;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("新闻通知");
		progress = new CustomProgress(mContext);
		// The request is sent only after progress exists, because newsListAction shows it at once.
		newsListAction();
	}

	private void Event() {
		newsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position matches the index because the adapter was created from
						// newsList itself.
						NewsItem item = newsList.get(position);
						Intent intent = new Intent(mContext,
								NewsDetailActivity.class);
						// NewsDetailActivity.init reads this key to decide which article to fetch.
						intent.putExtra("newsId", item.getId());
						startActivity(intent);
					}
				});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void newsListAction() {
		progress.show(mContext, "数据加载中...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		// The request always carries number "1"; no other value is ever sent.
		params.put("number", "1");
		Request<JSONObject> request = new NormalPostRequest(
				"/msg_news_viewApp.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.Dismiss();
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	private void ParseJson(JSONObject json) {
		try {
			JSONArray arr = json.getJSONArray("news");
			// A new list is made for each response. If any element lacks a field, the loop throws:
			// newsList then keeps only the items parsed so far, and the list view keeps its
			// earlier adapter.
			newsList = new ArrayList<NewsItem>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = arr.getJSONObject(i);
				NewsItem item = new NewsItem();
				item.setBnum(object.getString("bnum"));
				item.setFlag(object.getString("flag"));
				item.setNdate(object.getString("ndate"));
				item.setPic(object.getString("pic"));
				item.setTitle(object.getString("title"));
				item.setId(object.getString("id"));
				newsList.add(item);
			}
			// The adapter is rebuilt on every load rather than updated in place.
			adapter = new NewsItemAdapter(mContext, newsList);
			newsListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progress.Dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			// Dismissing here as well as in the success path means the dialog closes even when
			// parsing fails.
			progress.Dismiss();
		}
	}
}
