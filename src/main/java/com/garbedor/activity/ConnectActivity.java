/*
 * Shows a dashcam menu list built from two parallel resource arrays, one of titles and one of icon
 * ids, and stores the launching intent's "type" extra in MainApplication.type. The exit,
 * device-settings and item-selection listeners take no action. Pressing back calls BaseActivity's
 * release before the default handling.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.cwits.stream.player.base.BaseActivity;
import com.jieli.lib.stream.util.ICommon;
import com.garbedor.adapter.MyItemAdapter;
import com.garbedor.entity.MyItem;

import java.util.ArrayList;
import java.util.List;

public class ConnectActivity extends BaseActivity implements ICommon{

	private Context mContext;
	private TextView title;
	private MyItemAdapter adapter;
	private ListView dvrListView;
	private List<MyItem> dvrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		init();
		Event();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mContext = ConnectActivity.this;

		title = (TextView)findViewById(R.id.title);
		title.setText("行车记录仪");
		
		// The activity must be started with a "type" string extra; with no extras, getExtras()
		// returns null and this line throws.
		MainApplication.type = getIntent().getExtras().getString("type");

		dvrListView = (ListView)findViewById(R.id.dvrList);
		String[] stringTitleArray = getResources().getStringArray(R.array.dvrTitleArray);

		TypedArray typedIconArray = getResources().obtainTypedArray(R.array.dvrIconArray);
		int[] intIconArray = new int[typedIconArray.length()];

		for (int i = 0; i < typedIconArray.length(); ++i) {
			// Entries that are missing or are not resources become 0.
			intIconArray[i] = typedIconArray.getResourceId(i, 0);
		}
		typedIconArray.recycle();

		dvrList = new ArrayList<MyItem>();

		// Iterates by title count, so the icon array needs at least as many entries as the title
		// array.
		for (int i = 0; i < stringTitleArray.length; i++) {
			MyItem item = new MyItem();
			item.setImageId(intIconArray[i]);
			item.setTitle(stringTitleArray[i]);
			dvrList.add(item);
		}

		adapter = new MyItemAdapter(mContext, dvrList);
		dvrListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/** 
	 * 按钮响应事件
	 */
	private void Event(){
		findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){ }
		});
		
		findViewById(R.id.setDevice).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){ }
		});
		
		// Reacts to selection, not to clicks, and every position returns without action.
		dvrListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(position){
				default:
					return;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
	
	@Override
	public void onBackPressed() {
		// release runs before super.onBackPressed finishes the activity.
		release();
		super.onBackPressed();
	}
}
