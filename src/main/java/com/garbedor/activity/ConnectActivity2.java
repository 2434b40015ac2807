/*
 * Shows the same dashcam menu as ConnectActivity, from the same title and icon arrays and layout.
 * It differs in using injected views and a back button that finishes the screen, and it reads no
 * "type" extra and makes no release call.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.adapter.MyItemAdapter;
import com.garbedor.entity.MyItem;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ConnectActivity2 extends RoboActivity {
	/**
	 * These views are injected once setContentView runs, so init must follow it in onCreate.
	 */
	@InjectView(R.id.dvrList)ListView dvrListView;
	@InjectView(R.id.title)TextView title;
	@InjectView(R.id.backBtn)LinearLayout backBtn;
	
	private Context mContext;
	private MyItemAdapter adapter;
	private List<MyItem> dvrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		init();
		Event();
	}

	private void init() {
		mContext = ConnectActivity2.this;
		
		title.setText("行车记录仪");
		
		String[] stringTitleArray = getResources().getStringArray(R.array.dvrTitleArray);
		TypedArray typedIconArray = getResources().obtainTypedArray(R.array.dvrIconArray);

		int[] intIconArray = new int[typedIconArray.length()];
		for (int i = 0; i < typedIconArray.length(); ++i) {
			intIconArray[i] = typedIconArray.getResourceId(i, 0);
		}
		// Recycled after reading so the TypedArray is returned for reuse.
		typedIconArray.recycle();

		dvrList = new ArrayList<MyItem>();
		// Pairs title i with icon i; the icon array must be at least as long as the title array.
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

	private void Event(){
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finishes without setting a result.
				ConnectActivity2.this.finish();
			}
		});
		
		dvrListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 9 each break without action, and any other position passes
				// through the switch the same way.
				switch(position){
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;	
				case 7:
					break;	
				case 8:
					break;	
				case 9:
					break;	
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
}
