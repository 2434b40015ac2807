/*
 * Lists people near the current user once a network-based location fix arrives, posting the
 * coordinates to a server endpoint and showing the reply as AreaItem rows with a formatted
 * distance. Control runs from onCreate, which starts the shared location service after a
 * one-second delay, through the listener, which stores lat and lng and messages the handler, to
 * the handler, which stops locating and calls loadData. The url and params fields persist between
 * loads, so a filter picked in AreaSearchOrderActivity affects every later request. onStop
 * detaches the listener and stops the service.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.AreaItemAdapter;
import com.garbedor.compont.CustomProgress;
import com.garbedor.entity.AreaItem;
import com.garbedor.service.LocationService;
import com.garbedor.utils.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * @Description: 
 * 		附近
 */
public class AreaSearchActivity extends RoboActivity{

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.searchBtn)
    Button searchBtn;
    @InjectView(R.id.backBtn)
    LinearLayout backBtn;
    @InjectView(R.id.areaListView)
    ListView areaListView;
    
    private Context mContext;
    private CustomProgress progress;
    private AreaItemAdapter adapter = null;
    private List<AreaItem> areaList;
    
  	/** 经度 */
  	private String lng;
  	/** 纬度 */
  	private String lat;
  	
  	private LocationService locationService;
  	
  	/**
  	 * Starts as the nearby endpoint and is switched to the gender endpoint by any of the three
  	 * filter choices in onActivityResult; nothing switches it back.
  	 */
  	private String url = "/gam_displace_nearby.action";
  	/**
  	 * Reused across loads: loadData overwrites its fixed keys each time, but a "gender" entry
  	 * stays until filter choice 2 removes it.
  	 */
  	Map<String,String> params;
  	
  	
  	private static final int ORDER_BY = 100;
  	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_search);
		
		init();
		Event();
		initLocation();
		
		// Starts locating from a background thread after a one-second pause; if the sleep is
		// interrupted, the service is not started.
		new Thread(){
			@Override
			public void run() {
				 try {  
					    sleep(1000);  
					    locationService.start();
					    
					} catch (InterruptedException e) {  
					    e.printStackTrace();
					}
			}
		}.start();
		
	}
	

	private void init() {
		mContext = this;
		progress = new CustomProgress(mContext);
		title.setText("附近的人");
		areaList = new ArrayList<AreaItem>();
		params = new HashMap<String,String>();

	}
	
	
	/**
	 * Message 0 is sent by the listener after the coordinates are stored; locating is stopped
	 * before the list is requested with those coordinates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				locationService.stop();
				loadData();
				break;

			default:
				break;
			}
		}
	};
	
	
	/************************
	 * 百度定位
	 ************************/
	private void initLocation() {
		locationService = ((MainApplication) getApplication()).locationService;
		locationService.registerListener(mListener);
		// The "from" extra picks the options: 0 or absent uses the default client options, 1 uses
		// getOption, and any other value keeps the current options.
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
	}
	
	/*****
	 *
	 * 定位结果回调，重写onReceiveLocation方法
	 *
	 */
	private BDLocationListener mListener = new BDLocationListener() {
	
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network-based fixes are used; null results, server errors and other fix types
			// leave lat and lng unchanged and send no message.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				if( location.getLocType() == BDLocation.TypeNetWorkLocation ) {
					lat = String.valueOf(location.getLatitude());
					lng = String.valueOf(location.getLongitude());
					handler.sendEmptyMessage(0);
				}
			}
		}
		
		@Override
		public void onConnectHotSpotMessage(String s, int i){
			
		}
	};
	
	
	private void loadData() {
		progress.show(mContext, "数据加载中...", true, null);
		// x carries longitude and y latitude, as set in the listener; start and size are fixed at
		// "0" and "10" for every load.
		params.put( "uid", MainApplication.userId );
		params.put( "x", lng );
		params.put( "y", lat );
		params.put( "start", "0" );
		params.put( "size", "10" );
		
		
		Request<JSONObject> request=new NormalPostRequest( url, 
				new Response.Listener<JSONObject>() {
		
					@Override
					public void onResponse(JSONObject response) {
						// 解析json
						ParseJson(response);
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.Dismiss();
			}
		}, params );
		
		//设置HTTP请求超时等待时间
		request.setRetryPolicy(new DefaultRetryPolicy(1000*20, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	
	private void ParseJson(JSONObject jsonObj) {
		
		try {
			// 先清空集合
			areaList.clear();
			
			// A missing "displace" key throws right after the clear, leaving the list empty for
			// the catch block to report.
			JSONArray jsonArray = jsonObj.getJSONArray("displace");
			System.out.println("array:"+jsonArray);
			 for( int i=0; i<jsonArray.length(); i++ ){
				JSONObject obj = jsonArray.getJSONObject(i);
				AreaItem item = new AreaItem();
				item.setId( obj.getString("id")); // id
				item.setUid(obj.getString("uid")); // uid
				item.setHeadImage( obj.getString("pic")); //头像
				item.setNikeName(obj.getString("nicename"));// 昵称
				item.setTitle(obj.getString("title"));// 留言
				item.setSex(obj.getString("sex"));// 性别
				item.setImage(obj.getString("pics"));// 图片
			
				int tempDistance = 0;
				// distance is treated as metres. Values above 1000 are shown in whole kilometres
				// by integer division, so 2500 gives "2Km" while 1000 gives "1000m". An empty
				// value shows "100m", and a non-numeric one throws and ends the loop.
				if(obj.getString("distance").length()!= 0){
					tempDistance = Integer.parseInt(obj.getString("distance"));
					if( tempDistance >1000 ){
						item.setDistance( tempDistance/1000 + "Km" );
					}else{
						item.setDistance(tempDistance + "m");
					}
				}else{
					item.setDistance("100m");
				}
				areaList.add(item);
			}
		 
			// The item click listener indexes areaList directly, so row positions match the list
			// given to this adapter.
			adapter = new AreaItemAdapter(mContext, areaList );
			areaListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// areaList was already cleared and partly refilled; the shown adapter must know
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		progress.Dismiss();
	
	}

	
	private void Event() {
		
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent( mContext , NearByDetailActivity.class );
				intent.putExtra("id",areaList.get(position).getId());
				intent.putExtra("uid",areaList.get(position).getUid());
				startActivity(intent);
			}
		});
		
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 Intent intent = new Intent(mContext, AreaSearchOrderActivity.class );
				 startActivityForResult(intent, ORDER_BY);
			}
		});
		
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AreaSearchActivity.this.finish();
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//requestCode 标示请求的标示   resultCode 表示有数据
		  switch (requestCode) {
	        case ORDER_BY:
	       		 // A picked row returns result 109 with "flag" set to its position. A background
	       		 // tap finishes without a result, arrives as RESULT_CANCELED and is ignored.
	       		 if( resultCode != RESULT_CANCELED ){
		       		 int flag = data.getIntExtra("flag", 0);
		       		 // Flags 0 and 1 filter by gender "0" or "1". Flag 2 drops the gender filter
		       		 // but keeps the gender endpoint. Flag 3 opens the say-hello list without
		       		 // reloading, and any other value does nothing.
		       		 switch (flag) {
		       		 case 0:
		       			url = "/gam_displace_viewgender.action";
		       			params.put("gender", "0" );
						loadData();
		       			break;
		       		 case 1:
		       			url = "/gam_displace_viewgender.action";
		       			params.put("gender", "1" );
						loadData();
		       			 break;
		       		 case 2:
		       			url = "/gam_displace_viewgender.action";
		       			params.remove("gender");
						loadData();
		       			 break;
		       		 case 3:
		       			 startActivity(new Intent( mContext, AreaSayHelloActivity.class ) );
		       			 break;
		       		 }
	       		 }
	       		 break;
			 default:
				break;
	        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onStop() {
         
		// Location is started only in onCreate, so returning to this screen after onStop does not
		// resume locating.
		locationService.unregisterListener(mListener); //注销掉监听
		locationService.stop(); //停止定位服务
         
		super.onStop();
	}
}
