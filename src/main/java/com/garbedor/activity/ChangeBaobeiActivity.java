package com.garbedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Only shows the layout and inflates the change_baobei menu; returning true lets the menu appear.
 */
public class ChangeBaobeiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_baobei);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_baobei, menu);
		return true;
	}

}
