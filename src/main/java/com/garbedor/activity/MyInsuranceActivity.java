package com.garbedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows a static layout and adds the my_insurance options menu.
 */
public class MyInsuranceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_insurance);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_insurance, menu);
		// Returning true lets the inflated menu show.
		return true;
	}

}
