/*
 * Shows a title-less pick list of keys read from the searchOrderKey string array and returns the
 * choice to the caller. Picking a row finishes with result 109, the key text as "searchKey" and
 * the row position as "flag". Tapping the background closes without setting a result, so the
 * caller receives a cancel.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garbedor.adapter.AreaSearchOrderAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class AreaSearchOrderActivity extends RoboActivity{

    @InjectView(R.id.background)
    RelativeLayout background;
    @InjectView(R.id.searchOrderListView)
    ListView searchOrderListView;
    
    private Context mContext;
    private AreaSearchOrderAdapter adapter;
    private List<String> orderList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题  
        setContentView(R.layout.area_search_order);
        
        init();
        Event();
	}
	
	
	private void init() {
		mContext = this;
		String[] searchKeyArray = getResources().getStringArray(R.array.searchOrderKey);
		
		orderList = new ArrayList<String>();
		
		for(String searchKey : searchKeyArray) { 
			orderList.add(searchKey);
		}

		adapter = new AreaSearchOrderAdapter(mContext, orderList);
		searchOrderListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	
	private void Event() {
		
		searchOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
			  	Intent intent = new Intent( );
			  	intent.putExtra("searchKey", orderList.get(position) );
			  	// The caller switches on this position, so the order of entries in searchOrderKey
			  	// decides what each row does.
			  	intent.putExtra("flag", position );
				AreaSearchOrderActivity.this.setResult(109, intent);
				AreaSearchOrderActivity.this.finish();
			}
		});
		
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AreaSearchOrderActivity.this.finish();
			}
		});
	}
    
	
}
