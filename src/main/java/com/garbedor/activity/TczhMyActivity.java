/*
 * Shows the user's own profile page: avatar from LocationFileLoad, and phone, nickname and sex
 * read from the MainApplication fields. Below them, a list built from the R.array.tczhMy titles
 * opens a different screen for each row. The release button opens ReleaseActivity and the back
 * button closes the page.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.TczhMyItemAdapter;
import com.garbedor.utils.CircularImage;
import com.garbedor.utils.LocationFileLoad;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class TczhMyActivity extends RoboActivity {
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.userHeader)
	CircularImage userHeader;
	@InjectView(R.id.phoneNumber)
	TextView phoneNumber;
	@InjectView(R.id.nikeName)
	TextView nikeName;
	@InjectView(R.id.sex)
	ImageView sex;
	@InjectView(R.id.tczhMyList)
	ListView tczhMyList;
	@InjectView(R.id.releaseBtn)
	Button releaseBtn;
	
	private Context mContext;
	
	private TczhMyItemAdapter adapter;
	private List<String> itemList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tczh_my);
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("我的");
		userHeader.setImageBitmap(LocationFileLoad.headImage());
		phoneNumber.setText(MainApplication.phoneNumber);
		nikeName.setText(MainApplication.nikeName);
		// "1" selects the male icon and any other value the female one.
		if (MainApplication.sex.equals("1")) {
			sex.setImageResource(R.drawable.male);
		}else {
			sex.setImageResource(R.drawable.female);
		}
		// The order of this resource array fixes the row positions that the switch in Event maps
		// to screens.
		String [] titleArray = getResources().getStringArray(R.array.tczhMy);
		itemList = new ArrayList<String>();
		for (int i = 0; i < titleArray.length; i++) {
			itemList.add(titleArray[i]);
		}
		adapter = new TczhMyItemAdapter(mContext,itemList);
		tczhMyList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	private void Event() {
		tczhMyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// Positions 0 to 3 open the release, follow-me, my-follow and trade-success
				// screens; other positions do nothing, so reordering the array needs the same
				// change here.
				switch (position) {
				case 0:
					startActivity(new Intent(mContext,MyReleaseActivity.class));
					break;
				case 1:
					startActivity(new Intent(mContext,FollowMeActivity.class));
					break;
				case 2:
					startActivity(new Intent(mContext,MyFollowActivity.class));
					break;
				case 3:
					startActivity(new Intent(mContext,MyTradeSuccessActivity.class));
					break;
				}
			}
		});
		releaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext,ReleaseActivity.class));
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
