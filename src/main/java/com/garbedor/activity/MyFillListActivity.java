/*
 * Shows the user's fuel-purchase records with their total. onCreate fills the header from
 * MainApplication fields, binds listeners, then starts a worker thread. The thread POSTs paging
 * parameters through HttpURLConnection, parses the JSON into TradeItem objects and sum, and sends
 * message 1. The handler then binds the adapter and total text on the thread that created it.
 * Tapping a record with status "1" rebuilds its fields as JSON and opens PayResultActivity.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.TradeItemAdapter;
import com.garbedor.entity.TradeItem;
import com.garbedor.utils.CircularImage;
import com.garbedor.utils.HttpConnectPostUtil;
import com.garbedor.utils.HttpConnectUtil;
import com.garbedor.utils.LocationFileLoad;
import com.garbedor.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 
 * @说明：加油记录
 *
 */
public class MyFillListActivity extends RoboActivity {
	
	@InjectView(R.id.title)      TextView title;
	@InjectView(R.id.backBtn)    LinearLayout backBtn;	
	@InjectView(R.id.fillList)   ListView fillListView;
	@InjectView(R.id.total)      TextView totalView;
	@InjectView(R.id.deleteBtn)  Button deleteBtn;
	@InjectView(R.id.nikeName)   TextView nikeName;
	@InjectView(R.id.phoneNumber)TextView phoneNumber;
	@InjectView(R.id.userHeader) CircularImage userHeader;
	
	private Context           mContext;
	private TradeItemAdapter  adapter;
	/**
	 * Written by the worker thread and read on the UI thread only after message 1 has bound the
	 * adapter.
	 */
	private List<TradeItem>   tradeList;
	private int               sum = 0;
	
    /**
     * Created during field initialisation with the no-argument constructor, so it posts to the
     * Looper of the thread that builds the activity, normally the main thread.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				adapter = new TradeItemAdapter(mContext, tradeList);
				fillListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// Formats the integer total, for example sum 120 shows as "￥120元".
				totalView.setText("￥"+sum+"元");
				
				break;
			}
    	};
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fill_list);
		
		this.init();
		this.Event();
		
		//启动线程并加载数据
		new Thread(){
			@Override
			public void run() {
				super.run();
				//加载数据
				loadData();
			};
		}.start();
	}
	
	/**
	 * 加载加油消费记录的方法
	 */
	private void loadData(){
		try {
			Map<String,String> params = new HashMap<String, String>();
			params.put("userId", MainApplication.userId);
			// Asks for page 0 with at most 50 records; any records beyond that are not shown.
			params.put("pageSize", "50");
			params.put("pageNumber", "0");
			
			//返回结果
			HttpURLConnection connection = 
					HttpConnectPostUtil.submitPostData(params, "UTF-8", "http://www.fuelrecords.example/gas_show_record.action");
			
			// On any non-200 status no message is sent, so the list stays empty and the total text
			// is unchanged; exceptions are only logged.
			if(connection.getResponseCode() == 200){
				String result = HttpConnectUtil.getHttpStream(connection);
				JSONObject jsonObj   = new JSONObject(result);
				JSONArray  jsonArray = jsonObj.getJSONArray("record");
				// If "sum" is missing, getInt throws before the list is built, so no message is
				// sent.
				sum = jsonObj.getInt("sum");
				
				tradeList = new ArrayList<TradeItem>();
				//JSON解析
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					TradeItem tradeItem = new TradeItem();
					tradeItem.setTime(object.getString("gtime"));
					tradeItem.setStationName(object.getString("sname"));
					tradeItem.setTotalPrice(object.getString("cash"));
					tradeItem.setSavePrice(object.getString("grants"));
					tradeItem.setRid(object.getString("rid"));
					// Balance is read as an int; every other field is kept as a string.
					tradeItem.setBalance(object.getInt("balance"));
					tradeItem.setStatus(object.getString("status"));
					tradeItem.setRtype(object.getString("rtype"));
					tradeList.add(tradeItem);
				}
				handler.sendEmptyMessage(1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 实例化对象
	 */
	private void init(){
		mContext = this;
		title.setText("加油记录");
		userHeader.setImageBitmap(LocationFileLoad.headImage());
		phoneNumber.setText(MainApplication.phoneNumber);
        nikeName.setText(MainApplication.nikeName);
	}
	
	/**
	 * 
	 * 事件处理
	 */
	private void Event(){
		//Item点击
		fillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TradeItem temp = tradeList.get(position);
				// Only records with status "1" open the result screen; taps on other records do
				// nothing.
				if(temp.getStatus().equals("1")){
					JSONObject object = new JSONObject();
					try {
						object.put("grants", temp.getSavePrice());
						object.put("rtype", temp.getRtype());
						object.put("balance", temp.getBalance());
						object.put("sname", temp.getStationName());
						// The server's "gtime" is sent under the key "time", and "flag" is always
						// "success".
						object.put("time", temp.getTime());
						object.put("rid", temp.getRid());
						object.put("flag", "success");
						object.put("cash", temp.getTotalPrice());
					} catch (Exception e) {
					}
					
					Intent intent = new Intent(mContext,PayResultActivity.class);
					intent.putExtra("orderNumber", temp.getRid());
					intent.putExtra("resultJson", object.toString());
					startActivity(intent);
				}

			}
		});
		
		//删除记录
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button only shows a toast; it removes no records.
				ToastUtils.Short(mContext, "删除!");
			}
		});
		
		//返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
