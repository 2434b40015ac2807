/*
 * Lets the user pick a license-plate prefix from a list built from the carIdPrefix string array. A
 * tapped item's first comma-separated field goes back to the caller as extra "carLocation" with
 * result code 106. The back button and the back key both return RESULT_CANCELED with an empty
 * intent.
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

import com.garbedor.adapter.CardIdPrefixItemAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CardIdPrefixActivity extends RoboActivity {

	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.cardIdPrefixList)
	ListView cardIdPrefixListView;
	
	private Context mContext;
	private CardIdPrefixItemAdapter adapter;
	private List<String> prefixList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_id_prefix);
		init();
		Event();
	}
	
	private void init(){
		mContext = this;
		title.setText("选择车牌前缀");
		loadData();
	}
	
	/**
	 * 加载车牌前缀
	 */
	private void loadData() {
		// Each array entry becomes one row, in the order the resource lists them.
		String[] carIdPrefix = getResources().getStringArray(R.array.carIdPrefix);
		prefixList = new ArrayList<String>();
		for(String item : carIdPrefix){
			prefixList.add(item);
		}
		adapter = new CardIdPrefixItemAdapter(mContext,prefixList);
		cardIdPrefixListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void Event(){
		cardIdPrefixListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the text before the first comma, so an entry "A,B" returns "A"; an entry
				// without a comma returns whole.
				String carLocation = prefixList.get(position).split(",")[0];
				Intent intent = new Intent();
				intent.putExtra("carLocation", carLocation);
				// Uses 106 rather than RESULT_OK, so the caller must compare the result code
				// against 106.
				setResult(106, intent);
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the cancelled result and finishes, then still passes the key event on to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
