/*
 * Builds a profile screen from the set layout: it shows the user's avatar, phone number and
 * nickname from MainApplication above a list of menu entries, and each tap opens another activity.
 * onCreateView runs the steps in a fixed order: look up views, build the list, attach listeners,
 * then fill the header. The header views are static so that the public static handler can refill
 * them through the static loadData when it receives message 0.
 */
package com.garbedor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.MyItemAdapter;
import com.garbedor.entity.MyItem;
import com.garbedor.utils.CircularImage;
import com.garbedor.utils.LocationFileLoad;

import java.util.ArrayList;
import java.util.List;

public class SetFragment extends Fragment {
	private Activity mActivity;
	private Context mContext;
	private View setFragment;
	private ListView itemListView;
	private Button editBtn;
	private List<MyItem> itemList;
	private MyItemAdapter adapter;
	/**
	 * Static, so every instance shares these three views and the most recently created view wins;
	 * loadData reads them without an instance.
	 */
	private static CircularImage userHeader;
	private static TextView nikeName;
	private static TextView phoneNumber;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		mActivity=getActivity();
		setFragment = inflater.inflate(R.layout.set, container, false);
		// Must come first, because init, Event and loadData all dereference the view fields it
		// assigns.
		findViewById();
		init();
		Event();
		loadData();
		return setFragment;
	}
	/**
	 * A message whose what is 0 re-reads the avatar and the two texts; any other what value is
	 * ignored.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadData();
				break;
			}
		}
	};
	/**
	 * Any exception, for example from a view that is not set up yet, is caught and dropped, and
	 * the header then keeps its previous content.
	 */
	private  static void loadData() {	
		try {
		userHeader.setImageBitmap(LocationFileLoad.headImage());
		phoneNumber.setText(MainApplication.phoneNumber);
		nikeName.setText(MainApplication.nikeName);
		} catch(Exception e) {}
	}
	private void init(){
		String[] titleArray=getResources().getStringArray(R.array.setTitleArray);
		
		// Icons and titles are parallel arrays: entry i pairs icon i with title i, so setIconArray
		// needs at least as many entries as setTitleArray or the loop below goes out of bounds.
		TypedArray ar = getResources().obtainTypedArray(R.array.setIconArray);
	    int[] iconArray = new int[ar.length()];
	    for (int i = 0; i < ar.length(); i++) {
	        // An entry that is not a resource reference yields 0.
	        iconArray[i] = ar.getResourceId(i, 0);
	    }
	    // The TypedArray goes back to the framework pool here, so the ids have to be copied out
	    // before this line.
	    ar.recycle();
		itemList=new ArrayList<MyItem>();
		for(int index=0;index<titleArray.length;index++){
			MyItem item=new MyItem();
			item.setImageId(iconArray[index]);
			item.setTitle(titleArray[index]);
			itemList.add(item);
		}
		adapter=new MyItemAdapter(mContext, itemList);
	    itemListView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();		
	}
	private void findViewById() {
		userHeader=(CircularImage)setFragment.findViewById(R.id.userHeader);
		editBtn=(Button)setFragment.findViewById(R.id.editBtn);
		itemListView=(ListView)setFragment.findViewById(R.id.itemList);
		nikeName=(TextView)setFragment.findViewById(R.id.nikeName);
		phoneNumber=(TextView)setFragment.findViewById(R.id.phoneNumber);
	}
	private void Event() {
		userHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mContext, MySetActivity.class));
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mContext, MyEditActivity.class));
			}
		});
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of the resource arrays, and positions above 5 do
				// nothing.
				switch(position){
				case 0:
					mActivity.startActivity(new Intent(mActivity, MySignActivity.class));
					break;
				case 1:
					mActivity.startActivity(new Intent(mContext, MyIntegralActivity.class));
					break;
				case 2:
					mActivity.startActivity(new Intent(mContext, MyMailActivity.class));
					break;
				case 3:
					mActivity.startActivity(new Intent(mContext, MyIntegralActivity.class));
					break;
				case 4:
					mActivity.startActivity(new Intent(mContext, ChangeBaobeiActivity.class));
					break;
				case 5:
					mActivity.startActivity(new Intent(mContext, MyFillListActivity.class));break;
				default:break;
				}
			}});
	}

}
