/*
 * Sets up the main screen from activity_tczh_main with four injected section layouts and inflates
 * the tczh_main options menu.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class TczhMainActivity extends RoboActivity implements View.OnClickListener {
	@InjectView(R.id.homeLayout)
	RelativeLayout homeLayout;
	@InjectView(R.id.releaseLayout)
	RelativeLayout releaseLayout;
	@InjectView(R.id.myReleaseLayout)
	RelativeLayout myReleaseLayout;
	@InjectView(R.id.chatLayout)
	RelativeLayout chatLayout;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tczh_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tczh_main, menu);
		// Returning true tells Android to show the inflated menu.
		return true;
	}

	@Override
	public void onClick(View arg0) {
		
		
	}
	
}
