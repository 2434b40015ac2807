/*
 * Shows the detail of one nearby user's message and lets the viewer send that user a greeting. The
 * message id and poster id come from the Intent extras "id" and "uid". A POST with the message id
 * and the logged-in user id returns the poster's avatar, nickname, text, phone, sex and up to four
 * photo paths, which are shown in the injected views. The hello button posts the viewer's id
 * together with the poster's id and toasts the result. Both requests go through the shared
 * MainApplication request queue.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.compont.CustomProgress;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.RemoteImageView;
import com.garbedor.utils.ToastUtils;
import com.garbedor.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/***
 * 好友消息详情界面
 */
public class NearByDetailActivity extends RoboActivity {
	private Context mContext;
	private CustomProgress progress;// 进度对话框
	/**
	 * Sent as "id" to the detail endpoint; it is null if the extra was not supplied.
	 */
	private String id;// 消息ID
	/**
	 * The poster's user id, sent as "nuid" by helloAction.
	 */
	private String uid;// 消息用户ID
	@InjectView(R.id.nikeName)
	TextView nikeName;
	@InjectView(R.id.headImage)
	RoundImageView headImage;
	@InjectView(R.id.oneImage)
	RemoteImageView oneImage;
	@InjectView(R.id.twoImage)
	RemoteImageView twoImage;
	@InjectView(R.id.threeImage)
	RemoteImageView threeImage;
	@InjectView(R.id.fourImage)
	RemoteImageView fourImage;
	@InjectView(R.id.content)
	TextView content;
	@InjectView(R.id.sex)
	ImageView sex;
	@InjectView(R.id.phoneNumber)
	TextView phoneNumber;
	@InjectView(R.id.helloBtn)
	Button helloBtn;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_detail);

		// The order matters because init sets mContext, progress, id and uid, which both Event and
		// loadData rely on.
		init();
		Event();
		loadData();
	}

	private void init() {
		mContext = this;
		progress = new CustomProgress(mContext);
		title.setText("好友消息");

		// 页面传递参数
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		uid = intent.getStringExtra("uid");
	}

	private void loadData() {
		// The dialog shown here is closed either at the end of ParseJson or by the error listener.
		progress.show(mContext, "数据加载中...", true, null);

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// 获取当前登录ID
		params.put("uid", MainApplication.userId);
		Request<JSONObject> request = new NormalPostRequest(
				"/gam_displace_detail.action",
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
		MainApplication.requestQueue.add(request);
		// Starting the shared queue after each add ensures its dispatchers are running to send the
		// request.
		MainApplication.requestQueue.start();
	}

	private void ParseJson(JSONObject json) {
		try {
			// The avatar path from "pic" is appended to the base address, with a slash placed
			// between them.
			MainApplication.mImageLoader.displayImage("http://www.newsapp.example/"+json.getString("pic"), headImage);
			nikeName.setText(json.getString("nicename"));
			//详情
			content.setText(json.getString("content"));
			//联系方式
			phoneNumber.setText(json.getString("tel"));
			//性别
			if(json.getString("sex").equals("女")){
				sex.setImageResource(R.drawable.female);
			}else{
				sex.setImageResource(R.drawable.male);
			}
			//图片
			String[] images=json.getString("pics").split("#");
			for(int i=0;i<images.length;i++){
				
				switch(i){
				case 0:
					// Each photo path is joined to the base with no separator, so it must already
					// start with '/'.
					oneImage.setImageUrl("http://www.newsapp.example"+images[0]);
					oneImage.setVisibility(View.VISIBLE);
					break;
				case 1:
					twoImage.setImageUrl("http://www.newsapp.example"+images[1]);
					twoImage.setVisibility(View.VISIBLE);
					break;
				case 2:
					threeImage.setImageUrl("http://www.newsapp.example"+images[2]);
					threeImage.setVisibility(View.VISIBLE);
					break;
				case 3:
					fourImage.setImageUrl("http://www.newsapp.example"+images[3]);
					fourImage.setVisibility(View.VISIBLE);
					break;
				}
			}
		} catch (Exception e) {
		}
		// Runs whether or not parsing threw. A missing key stops filling at that field, and every
		// later view is left as it was.
		progress.Dismiss();
	}
	/**
	 * The greeting carries no text, only the two user ids.
	 */
	private void helloAction() {
		Map<String,String> params=new HashMap<String, String>();
		//自己的ID
		params.put("uid", MainApplication.userId);
		//对方的用户ID
		params.put("nuid", uid);
		
		Request<JSONObject> request=new NormalPostRequest("/gam_displace_sayHello.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The greeting counts as successful only when "result" equals this exact
					// string. If the key is missing, the exception is swallowed and no toast
					// appears.
					if(response.getString("result").equals("sucess")){
						ToastUtils.Short(mContext, "打招呼成功!");
					}else{
						ToastUtils.Short(mContext, "打招呼失败，请重试!");
					}
				}catch(Exception e){}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network or server error shows its own retry toast.
				ToastUtils.Short(mContext, "关注失败请重试!");
				
			}
		}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	private void Event() {
		helloBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helloAction();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
