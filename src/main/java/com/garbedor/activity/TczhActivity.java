/*
 * Shows a grid of exchange listings and a scrolling line of trade records, all loaded by POST
 * requests on the shared Volley queue in MainApplication. onCreate loads the first page, the
 * search button sends a keyword search, and the order button opens SearchKeyActivity, whose
 * returned flag picks a sort endpoint. For flag 0 no request goes out right away: the location
 * service starts, and only a network fix posts handler message 0, which adds the coordinates to
 * tempParams and requests nearby listings. Every response is parsed into the static itemList, and
 * a fresh adapter is then set on the grid.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.TczhItemAdapter;
import com.garbedor.compont.CustomProgress;
import com.garbedor.entity.TczhItem;
import com.garbedor.service.LocationService;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;
import com.garbedor.widget.VerticalSwitchTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class TczhActivity extends RoboActivity {
	private Context mContext;
	@InjectView(R.id.chatBtn)
	RelativeLayout chatBtn;// 跳转聊天页面
	@InjectView(R.id.releastBtn)
	RelativeLayout releastBtn;// 跳转发布页面
	@InjectView(R.id.myBtn)
	RelativeLayout myBtn;// 跳转我的页面
	@InjectView(R.id.homeBtn)
	RelativeLayout homeBtn;// 跳转主页面

	@InjectView(R.id.areaSearch)
	Button areaSearch;

	@InjectView(R.id.searchBtn)
	Button searchBtn;

	@InjectView(R.id.gridView)
	GridView gridView;

	@InjectView(R.id.searchKey)
	EditText searchKeyEdit;

	@InjectView(R.id.title)
	TextView title;

	@InjectView(R.id.orderBtn)
	TextView orderBtn;

	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.tradeLinear)
	LinearLayout tradeLinear;

	/**
	 * Static and public, so it is shared beyond this instance; each parse clears it and refills it
	 * in place.
	 */
	public static List<TczhItem> itemList;
    /**
     * Request code for SearchKeyActivity, checked again in onActivityResult.
     */
    private static final int ORDER_BY=100;
	public static TczhItemAdapter adapter;
	private CustomProgress progress;
	private String searchKeyStr = "";

	private LocationService locationService;

	/**
	 * Both stay empty until the location listener stores a network fix.
	 */
	private String lat = "";
	private String lng = "";
	
	/**
	 * Holds the parameters of the current sort request; orderSearch fills uid, start and size, and
	 * handler message 0 adds x and y before the nearby request reads it.
	 */
	private Map<String,String> tempParams;
	
	@InjectView(R.id.tradeList)
	VerticalSwitchTextView tradeListView;
	
	private ArrayList<String> tradeList;
	
	/**
	 * Created during construction on the main thread, so listener and parser results are applied
	 * to the views on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Stopping after the first usable fix keeps later fixes from sending more nearby
				// requests.
				locationService.stop();
				// x carries the longitude and y the latitude.
				tempParams.put("x", lng);
				tempParams.put("y", lat);
				loadDistanceOrderBy();
				break;
			case 1:
				// tradeList has already been replaced by ParseJson before it posts this message;
				// an empty list leaves the trade bar's visibility as it was.
				if(tradeList.size()!=0){
	                //显示交易记录并填入滚动文字
	                tradeLinear.setVisibility(View.VISIBLE);
					tradeListView.setTextContent(tradeList);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected view fields become usable only after the content view is set, so init and
		// Event have to follow this call.
		setContentView(R.layout.activity_tczh);
		init();
		Event();
		loadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is registered on every start and unregistered in onStop.
		initLocation();
	}

	private void init() {
		mContext = this;
		progress = new CustomProgress(mContext);
		title.setText("同城置换");
		itemList = new ArrayList<TczhItem>();
		itemList.clear();
        // A transparent selector hides the grid's default highlight on press.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        tempParams=new HashMap<String,String>();
        
        // Both callbacks are empty, so switching and tapping trade lines trigger nothing here.
        tradeListView.setCbInterface(new VerticalSwitchTextView.VerticalSwitchTextViewCbInterface() {  
            public void showNext(int id) {  
            }  
            public void onItemClick(int id) {  
            }  
        });  
	}

	/**
	 * Always asks for the first page of 10 results; the response goes through ParseJson, which
	 * also needs a record array.
	 */
	private void keySearchAction(String key) {
		progress.show(mContext, "数据加载中...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MainApplication.userId);
		params.put("searchKey", key);
		params.put("start", "0");
		params.put("size", "10");
		Request<JSONObject> request = new NormalPostRequest(
				"/gam_displace_search.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
                    public void onErrorResponse(VolleyError error) {
						// On failure only the progress dialog closes, and the grid keeps its
						// current items.
						progress.Dismiss();
                    }
                }, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	private void loadData() {
		progress.show(mContext, "数据加载中...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MainApplication.userId);
		params.put("start", "0");
		params.put("size", "10");
		Request<JSONObject> request = new NormalPostRequest(
				"/gam_displace_viewapp.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
                    public void onErrorResponse(VolleyError error) {
						progress.Dismiss();
                    }
                }, params);
		// 20000 ms timeout with one retry and a backoff of 1.0: the first try waits 20 s and the
		// retry 20 + 20 × 1.0 = 40 s.
		request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));	
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	/**
	 * Sends whatever tempParams holds, so orderSearch and then handler message 0 must have filled
	 * it; errors are ignored and the grid stays unchanged.
	 */
	private void loadDistanceOrderBy() {	
		Request<JSONObject> request = new NormalPostRequest(
				"/gam_displace_nearby.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.Dismiss();
						ParseSearchJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
                    public void onErrorResponse(VolleyError error) {
						
                    }
                }, tempParams);
		request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));	
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	private boolean dataCheck() {
		boolean flag = true;
		// The field value is kept in searchKeyStr as a side effect, and the search button passes
		// it on after clearing the field.
		searchKeyStr = EditTextUtil.getValue(searchKeyEdit);
		if (searchKeyStr.length() == 0) {
			ToastUtils.Short(mContext, "请输入搜索关键字");
			flag = false;
		}
		return flag;
	}

	private void ParseJson(JSONObject response) {
		try {
            // Both arrays are read before the list is cleared, so a response missing either one
            // throws and leaves itemList untouched.
            JSONArray array = response.getJSONArray("displace");
            System.out.println("array:"+array);
            JSONArray trade=response.getJSONArray("record");
            itemList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				TczhItem item = new TczhItem();
				item.setId(jsonObj.getString("id"));
				item.setUid(jsonObj.getString("uid"));
				item.setTitle(jsonObj.getString("title"));
				item.setNikeName(jsonObj.getString("nicename"));
				item.setGoodsGz(jsonObj.getString("isgoods"));
				item.setPopleGz(jsonObj.getString("isfollow"));
				item.setImage(jsonObj.getString("pics"));
				itemList.add(item);
			}
			
			// A new list on every parse; the handler shows whatever list was built last.
			tradeList=new ArrayList<String>();
			for(int i=0;i<trade.length();i++){
			   JSONObject jsonObj=trade.getJSONObject(i);
			   String number=jsonObj.getString("tel");
			   // This masks the phone number and needs at least 11 characters, e.g. 12345678901
			   // shows as 123****8901. A shorter value throws, which skips the new adapter below;
			   // the catch then refreshes the shown one.
			   String startString=number.substring(0, 3);
			   String endString=number.substring(7, 11);			
			   String time=jsonObj.getString("ctime");
			   StringBuffer tempBuffer=new StringBuffer("省道用户:");
			   tempBuffer.append(startString).append("****").append(endString)
			   .append("   ").append(time).append(" 交易成功");
			   tradeList.add(tempBuffer.toString());
			}  
			  //发送消息
		   	   handler.sendEmptyMessage(1);		   	   
			
			// A new adapter is made on every successful parse rather than the existing one being
			// reused.
			adapter = new TczhItemAdapter(mContext, itemList);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progress.Dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			// itemList may already be cleared and refilled; the shown adapter must know
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			progress.Dismiss();
		}
	}

	/**
	 * Needs only the displace array; used by the sort and nearby requests, and it closes no
	 * progress dialog itself.
	 */
	private void ParseSearchJson(JSONObject response) {
		try {
            JSONArray array = response.getJSONArray("displace");
            itemList.clear();
            // The grid is told the list is empty before parsing, so if an entry fails it shows at
            // most the items parsed up to that point.
            adapter.notifyDataSetChanged();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				TczhItem item = new TczhItem();
				item.setId(jsonObj.getString("id"));
				item.setUid(jsonObj.getString("uid"));
				item.setTitle(jsonObj.getString("title"));
				item.setNikeName(jsonObj.getString("nicename"));
				item.setGoodsGz(jsonObj.getString("isgoods"));
				item.setPopleGz(jsonObj.getString("isfollow"));
				item.setImage(jsonObj.getString("pics"));
				itemList.add(item);
			}
			adapter = new TczhItemAdapter(mContext, itemList);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} 
		catch (Exception e) {
		}
	}

	private void Event() {
		orderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchKeyActivity.class);
				// The result comes back to onActivityResult under ORDER_BY.
				startActivityForResult(intent, ORDER_BY);
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataCheck()) {
					// The field can be cleared here because dataCheck has already copied its text
					// into searchKeyStr.
					searchKeyEdit.setText("");
					keySearchAction(searchKeyStr);
				}
			}
		});

		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends message 1 to MainActivity's static handler instead of starting an activity
				// from here.
				MainActivity.handler.sendEmptyMessage(1);
			}
		});

		releastBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TczhActivity.this.startActivity(new Intent(mContext,
						ReleaseActivity.class));
			}
		});

		myBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TczhActivity.this.startActivity(new Intent(mContext,
						TczhMyActivity.class));
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, TczhDetailActivity.class);
				// The position indexes itemList, which backs the adapter currently set on the
				// grid.
				intent.putExtra("id", itemList.get(position).getId());
				intent.putExtra("uid", itemList.get(position).getUid());
				TczhActivity.this.startActivity(intent);
			}

		});

		areaSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TczhActivity.this.startActivity(new Intent(mContext,
						AreaSearchActivity.class));
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * start and size become strings in tempParams, and clearing it first drops any x and y from an
	 * earlier distance sort. Flags 1, 2, 4 and 5 map to fixed endpoints; flag 0 sends nothing yet.
	 */
	private void orderSearch(int start, int size, int flag) {
		String url = "";
		
		tempParams.clear();		
		tempParams.put("uid", MainApplication.userId);
		tempParams.put("start", start + "");
		tempParams.put("size", size + "");
		
		switch (flag) {
		case 0:
			// 按距离排序：定位成功后再请求
			locationService.start();
			break;
		case 1:
			url = "/gam_displace_time.action";
			break;
		case 2:
			url = "/gam_displace_sex.action";
			break;
		case 3:
			url = "";
			break;
		case 4:
			url = "/gam_displace_zh.action";
			break;
		case 5:
			url = "/gam_displace_jy.action";
			break;
		}
		
		// For flag 0 the request is sent later from handler message 0, once a location fix
		// arrives.
		if(flag!=0) {
			Request<JSONObject> request = new NormalPostRequest(
					url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							ParseSearchJson(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					}, tempParams);
			request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));	
			MainApplication.requestQueue.add(request);
			MainApplication.requestQueue.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ORDER_BY:
			if (resultCode != RESULT_CANCELED) {
				String searchKey = data.getStringExtra("searchKey");
				System.out.println("searchKey:" + searchKey);
				// A result without a flag extra defaults to 0, which means a distance sort;
				// searchKey is only printed.
				int flag = data.getIntExtra("flag", 0);
				System.out.println("flag:" + flag);
				orderSearch(0, 10, flag);
				
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 百度地图定位服务
	
	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null or server-error results are dropped; of the rest, only network-based fixes are
			// used, so other fix types leave the service running.
			if (location == null || location.getLocType() == BDLocation.TypeServerError){ 
				return;
			}
			else {
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					lat=location.getLatitude()+"";
					lng=location.getLongitude()+"";
					
					handler.sendEmptyMessage(0);
				}
			}
		}
		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	};

	/**
	 * Uses the application's shared location service. An absent or 0 from extra selects the
	 * default option, 1 selects the service's other option, and any other value leaves the option
	 * as it was.
	 */
	private void initLocation() {
		locationService = ((MainApplication) getApplication()).locationService;
		locationService.registerListener(mListener);
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
	}

	@Override
	protected void onStop() {
		// Leaving the screen removes the listener and stops the service, so a distance sort still
		// waiting for a fix is dropped.
		locationService.unregisterListener(mListener);
		locationService.stop();
		super.onStop();
	}

}
