/*
 * Shows the details of one posted item, chosen by the "id" intent extra, and lets the user follow
 * it or go on to a buy screen. onCreate binds the views, registers the click handlers, then posts
 * a detail request on the shared Volley queue from MainApplication. ParseJson fills the poster's
 * profile, price, address, date, time, sex icon, follow state and up to four pictures from the
 * response. gzFlag is shared by ParseJson, followGoodsAction and the follow button so that an item
 * already followed is not sent again.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.RemoteImageView;
import com.garbedor.utils.ToastUtils;
import com.garbedor.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class TczhDetailActivity extends RoboActivity {
	@InjectView(R.id.temp)
	RelativeLayout tempLayout;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.gzBtn)
	LinearLayout gzBtn;
	@InjectView(R.id.buyBtn)
	Button buyBtn;
	@InjectView(R.id.gzTextView)
	TextView gzTextView;
	@InjectView(R.id.headImage)
	RoundImageView headImage;
	@InjectView(R.id.nikeName)
	TextView nikeName;
	@InjectView(R.id.content)
	TextView content;
	@InjectView(R.id.phoneNumber)
	TextView phoneNumber;
	@InjectView(R.id.price)
	TextView price;
	@InjectView(R.id.address)
	TextView address;
	@InjectView(R.id.date)
	TextView date;
	@InjectView(R.id.time)
	TextView time;
	@InjectView(R.id.sex)
	ImageView sex;
	@InjectView(R.id.oneImage)
	RemoteImageView oneImage;
	@InjectView(R.id.twoImage)
	RemoteImageView twoImage;
	@InjectView(R.id.threeImage)
	RemoteImageView threeImage;
	@InjectView(R.id.fourImage)
	RemoteImageView fourImage;
	
	/**
	 * Item id from the intent; sent as "id" when loading details and as "folid" when following.
	 */
	private String id;
	/**
	 * Poster id from the intent; it is only passed on to NearByDetailActivity.
	 */
	private String uid;
	/**
	 * Becomes true when the response has isgoods "1" or a follow request succeeds; it never goes
	 * back to false.
	 */
	private boolean gzFlag = false;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tczh_detail);
		// init must run before loadData, because loadData reads id, which init takes from the
		// intent.
		init();
		Event();
		loadData();
	}

	private void init() {
		mContext = this;
		title.setText("发布详情");
		id = getIntent().getStringExtra("id");
		uid = getIntent().getStringExtra("uid");
	}
	
	/**
	 * 加载URl方法
	 */
	private void loadData() {
		Map<String,String> params = new HashMap<String,String>();
        params.put("id",id);
        // This is the logged-in user's id from MainApplication, not the uid extra.
        params.put("uid",MainApplication.userId);
		Request<JSONObject> request = new NormalPostRequest("/gam_displace_detail.action",
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ParseJson(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.Short(mContext, "数据加载失败，请重试!");
			}
		}, params);
		// Volley grows the timeout by itself times the multiplier on each retry, so the first
		// attempt waits 20 s and the single retry waits 40 s.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	/**
	 * Any missing key throws, and the catch shows the same failure toast as a network error;
	 * fields set before the failing key keep their new values.
	 */
	private void ParseJson(JSONObject json) {
		System.out.println("json:"+json);
		try {
			MainApplication.mImageLoader.displayImage("http://www.app-server.example/"+json.getString("pic"), headImage);
			nikeName.setText(json.getString("nicename"));
			content.setText(json.getString("content"));
			phoneNumber.setText(json.getString("tel"));
			price.setText("￥"+json.getString("price"));
			address.setText(json.getString("addr"));
			date.setText(json.getString("ddate"));
			time.setText(json.getString("dtime"));
			// "0" selects the female icon; any other value selects the male one.
			if (json.getString("sex").equals("0")) {
				sex.setImageResource(R.drawable.female);
			}else {
				sex.setImageResource(R.drawable.male);
			}
			// Only sets the followed state; any value other than "1" leaves the default label and
			// gzFlag false.
			if (json.getString("isgoods").equals("1")) {
				gzTextView.setText("已关注");
				gzFlag = true;
			}
			// "pics" is a '#'-separated list of paths, e.g. "/a.jpg#/b.jpg" gives two entries,
			// which fill and show oneImage and twoImage; entries past the fourth match no case and
			// are skipped.
			String []picStr =json.getString("pics").split("#");
			for (int i = 0; i < picStr.length; i++) {
				switch (i) {
				case 0:
					oneImage.setImageUrl("http://www.app-server.example"+picStr[0]);
					oneImage.setVisibility(View.VISIBLE);
					break;
				case 1:
					twoImage.setImageUrl("http://www.app-server.example"+picStr[1]);
					twoImage.setVisibility(View.VISIBLE);
					break;
				case 2:
					threeImage.setImageUrl("http://www.app-server.example"+picStr[2]);
					threeImage.setVisibility(View.VISIBLE);
					break;
				case 3:
					fourImage.setImageUrl("http://www.app-server.example"+picStr[3]);
					fourImage.setVisibility(View.VISIBLE);
					break;
					
				}
			}
		}catch(Exception e) {
			ToastUtils.Short(mContext, "数据加载失败，请重试!");
		}
	}
	
	
	
	/**
	 * 提交服务器，关注商品
	 */
	private void followGoodsAction() {
		Map<String,String> params = new HashMap<String,String>();
        params.put("uid",MainApplication.userId);
        params.put("folid",id);
        Request<JSONObject> request = new NormalPostRequest("/ufgsave.action", 
        	new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					System.out.println("gzGoods:"+response);
					try{
						if(response.getJSONObject("goods").getString("msg").equals("success")){
							gzTextView.setText("已关注");
							gzFlag = true;
							ToastUtils.Long(mContext, "关注成功!");
						}else{
							ToastUtils.Long(mContext, "关注失败!");
						}
					}catch (Exception e) {
					}
				}
    	}, new Response.ErrorListener() {
        	@Override
        	public void onErrorResponse(VolleyError error) {
				ToastUtils.Short(mContext, "关注失败请重试!");
        	}
    	}, params); 
        MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	private void Event() {
		gzBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The request is only sent while gzFlag is false, so a second tap only shows a
				// toast.
				if (!gzFlag) {
					followGoodsAction();
				}else {
					ToastUtils.Short(mContext, "您已经关注过!");
				}
			}
		});
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing first removes this screen from the back stack, so going back from
				// NearByDetailActivity skips it.
				finish();
				Intent intent = new Intent(mContext,NearByDetailActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
}
