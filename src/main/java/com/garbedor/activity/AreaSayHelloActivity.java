/*
 * Shows the people who greeted the current user nearby. onCreate sets the title and progress
 * dialog, wires the back button, then posts the user id to the say-hello endpoint through the
 * shared Volley queue. The reply's "people" array becomes AreaItem objects, which are stored in
 * the public static areaHelloList and shown through the public static adapter, so both are
 * replaced on every successful parse. The progress dialog is dismissed both when the request fails
 * and when the reply has been parsed.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.AreaHelloItemAdapter;
import com.garbedor.compont.CustomProgress;
import com.garbedor.entity.AreaItem;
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
 * 		附近打招呼的人
 */
public class AreaSayHelloActivity extends RoboActivity{

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.backBtn)
    LinearLayout backBtn;
    @InjectView(R.id.areaListView)
    ListView areaListView;
    
    private Context mContext;
    private CustomProgress progress;
    /**
     * Static and public, so other classes can reach the current adapter and list; each parse swaps
     * in new instances of both.
     */
    public static AreaHelloItemAdapter adapter ;
    public static List<AreaItem> areaHelloList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_say_hello);
		// init must run before loadData, which uses mContext and the progress dialog that init
		// creates.
		init();
		Event();
		loadData();
	}

	
	private void init() {
		mContext = this;
		title.setText("附近打招呼的人");
		progress = new CustomProgress(mContext);
	}
	
	
	private void loadData() {
		progress.show(mContext, "数据加载中...", true, null);
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put( "uid", MainApplication.userId );
		
		// Only uid is posted. A reply goes to ParseJson, while a failure just closes the dialog
		// and leaves whatever list is already shown.
		Request<JSONObject> request=new NormalPostRequest( "/gam_displace_sayHelloPeople.action", 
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
			 // A missing "people" key, or a missing field in any entry, throws and skips the
			 // adapter update, so the view keeps its previous adapter; the dialog is still
			 // dismissed afterwards.
			 JSONArray jsonArray = jsonObj.getJSONArray("people");
			 
			 areaHelloList = new ArrayList<AreaItem>();
			 
			 for( int i=0; i<jsonArray.length(); i++ ){
				JSONObject obj = jsonArray.getJSONObject(i);
				AreaItem item = new AreaItem();
				item.setId( obj.getString("id") ); 
				item.setNikeName( obj.getString("nicename") );
				item.setSex( obj.getString("sex") ); 
				item.setHeadImage( obj.getString("pic") ); 
				// The server's "sign" field is shown as the item's title.
				item.setTitle(obj.getString("sign"));
				areaHelloList.add(item);
			}
		 
			adapter = new AreaHelloItemAdapter(mContext, areaHelloList );
			areaListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		
		progress.Dismiss();
	}

	
	private void Event() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AreaSayHelloActivity.this.finish();
			}
		});
	}
	
	
}
