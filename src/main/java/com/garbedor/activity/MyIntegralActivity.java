/*
 * Shows the user's points history in a list under the title set in init, with a back button that
 * finishes the activity. The list is filled locally in init with ten identical sample entries,
 * with no network request.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.adapter.IntegralAdapter;
import com.garbedor.entity.Integral;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MyIntegralActivity extends RoboActivity{
	
	@InjectView(R.id.backBtn)
	LinearLayout backBtn; 

	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.itemList)
	ListView itemListView;	
	
	private List<Integral> integralList;
	
	private Context mContext = null;
	
	private IntegralAdapter adapter = null;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_integral); 
        init();
        Event();
    }  
	
	private void init(){
		mContext = this;
		title.setText("我的积分");
		
		// Builds ten identical entries with a fixed date and "+50" points each, so every row shows
		// the same values.
		integralList = new ArrayList<Integral>();
		for(int i = 0; i < 10; i++){
			Integral integral = new Integral();
			integral.setType("积分日期");
			integral.setDate("2017-08-02 15:12:34");
			integral.setIntegral("+50");
			integralList.add(integral);
		}
		// The adapter is created once here from the finished list, and Event then wires only the
		// back button.
		adapter = new IntegralAdapter(mContext, integralList);
		itemListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void Event(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
