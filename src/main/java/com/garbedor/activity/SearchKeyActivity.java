/*
 * Shows the keywords from the searchKey string array resource as a list for the caller to pick
 * from. Tapping a row returns result code 109 with the keyword under "searchKey" and its row
 * position under "flag", then closes; tapping the background closes without setting a result.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garbedor.adapter.SearchKeyAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SearchKeyActivity extends  RoboActivity{
	@InjectView(R.id.searchList) ListView searchListView;//搜索列表
	@InjectView(R.id.background) LinearLayout background;//背景布局，退出的控件
	private SearchKeyAdapter searchKeyAdapter;//搜索列表的适配器
	private List<String> searchList;//搜索的关键字
	private Context mContext;//上下文对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.search_key);
 		init();
 		Event();
	}
	
	private void init() {
		mContext = this;
		String[] searchKeyArray = getResources().getStringArray(R.array.searchKey);
		searchList = new ArrayList<String>();
		// The list keeps the resource's order, so a row position equals the keyword's index in the
		// string array.
		for (String searchKey : searchKeyArray) {
			searchList.add(searchKey);
		}
		searchKeyAdapter = new SearchKeyAdapter(mContext,searchList);
		searchListView.setAdapter(searchKeyAdapter);
		searchKeyAdapter.notifyDataSetChanged();
	}
	
	private void Event() {
		searchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("searchKey", searchList.get(position));
				intent.putExtra("flag", position);
				// Callers must match result code 109 to read the extras; "flag" is the tapped
				// row's index, the same as its index in the array resource.
				setResult(109, intent);
				finish();
			}
		});
		background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
