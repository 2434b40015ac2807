/*
 * Shows the signed-in user's profile as a list of title/value rows, lets the user edit some of
 * them, and posts the whole set back with Volley. ParseJson turns the server's "userinfo" object
 * into two views of the same data: the MyInfo list that is displayed, and myInfoMap, which holds
 * the values under server field names. Tapping a row opens an input screen or a two-button picker
 * through startActivityForResult. onActivityResult sends each answer through changeValue, which
 * updates both the list and the map, and the change button submits the map's values plus the
 * stored insurance id.
 */
package com.garbedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.MyInfoItemAdapter;
import com.garbedor.compont.CustomProgress;
import com.garbedor.entity.MyInfo;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 
 * @说明：更改个人信息
 *
 */
public class MyEditActivity extends RoboActivity {
	
	/**
	 * RoboGuice injects these views during setContentView, so they can be used from init onward.
	 */
	@InjectView(R.id.title)     TextView title;
	@InjectView(R.id.backBtn)   LinearLayout backBtn;
	@InjectView(R.id.itemList)  ListView itemListView;
	@InjectView(R.id.changeBtn) Button changeBtn;
    
	/**
	 * Request codes that tell onActivityResult which child screen is answering.
	 */
	private static final int EDIT_INFO_CODE = 100;//修改信息的请求码
	private static final int SEX_SELECT     = 101;//用于性别的获取
	
	private List<MyInfo>       myInfoList;
    private MyInfoItemAdapter  adapter;
	private Context            mContext;
	private CustomProgress     progress; 
	/**
	 * Submission reads only from this map, never from the displayed list, so an edit reaches the
	 * server only if changeValue copies it here.
	 */
	private Map<String,String> myInfoMap;
	/**
	 * A tapped row's position indexes this array directly; that holds because ParseJson adds rows
	 * in title order.
	 */
	private String[]           titleArray;
	/**
	 * Read from the server in ParseJson and sent back unchanged on update; no row edits it.
	 */
	private String bxId = "";//所绑定的保险id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_edit);
		mContext = this;
		
		// init must run before myInfoAction, because the request callbacks use progress and
		// myInfoMap.
		this.init();
		this.Event();
		myInfoAction();
	}
	
	/**
	 * 实例化对象
	 */
	private void init(){
		title.setText("修改资料");
		myInfoMap = new HashMap<String, String>();
		progress    = new CustomProgress(mContext);
	}
	
	/**
	 * 
	 * 事件处理
	 */
	private void Event(){
	    //Item点击事件
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    String title = titleArray[position];
				String value = "";
				Intent intent = null;
				
				//如果为手机号等则不能修改
				if(title.equals("手机号")){
					ToastUtils.Short(mContext, "此处不能修改");
				}else if(title.equals("车牌号")){
					ToastUtils.Short(mContext, "此处不能修改");
				}else if(title.equals("所在保险公司")){
					ToastUtils.Short(mContext, "此处不能修改");
				}
				else{
					//如果title为“性别”启动对话框
					if(title.equals("性别")){
						// The picker reports its choice as result code 100 or 101, handled under
						// SEX_SELECT.
						intent = new Intent(mContext,BottomSelectActivity.class);
						intent.putExtra("buttonOne", mContext.getResources().getString(R.string.male));
						intent.putExtra("buttonTwo", mContext.getResources().getString(R.string.female));
						startActivityForResult(intent,SEX_SELECT);
					}else{
						// Looks up the row's current value so the input screen can prefill it;
						// there is no break, so if titles repeat, the last match wins.
						for (int i = 0; i < myInfoList.size(); i++) {
							MyInfo info = myInfoList.get(i);
							if(info.getKeyMessage().equals(title)){
								value = info.getValueMessage();
							}
						}
						intent = new Intent(mContext,EditInputActivity.class);
						intent.putExtra("key", title);
						intent.putExtra("value", value); 
						startActivityForResult(intent,EDIT_INFO_CODE);
					}
				}
			}
		});
		
		//修改按钮事件
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateInfoAction();
			}
		});
		
		//返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 获取个人信息
	 */
	private void myInfoAction(){
		// The dialog stays up until the success path or one of the failure paths dismisses it.
		progress.show(mContext, "数据加载中...", true, null);
		
		// 用户个人信息
		Map<String, String> params = new HashMap<String, String>();// 传递参数
		params.put("id", MainApplication.userId);
		
		Request<JSONObject> jsonRequest  = new NormalPostRequest(
				"/userinfofindbyid.action",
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

		// Queues the POST on the application-wide queue and starts its dispatchers.
		MainApplication.requestQueue.add(jsonRequest);
		MainApplication.requestQueue.start();
	}
	/**
	 * JSON解析
	 */
	private void ParseJson(JSONObject json){
		try {
			System.out.println(json);
		    // getJSONObject throws if "userinfo" is absent; the catch then only dismisses the
		    // dialog and no adapter is set.
		    JSONObject infoObj = json.getJSONObject("userinfo");
			myInfoList = new ArrayList<MyInfo>();
		    titleArray = getResources().getStringArray(R.array.myInfoArray);
		    MyInfo info = null;
		    for (int i = 0; i < titleArray.length; i++) {
		    	// Each index from 0 to 6 is tied to one server field, so the order of the titles
		    	// in the array must match these cases.
		    	switch (i) {
				case 0:
					info = new MyInfo();
					info.setKeyMessage(titleArray[i]);
					info.setValueMessage(infoObj.getString("nicename"));
					myInfoMap.put("nicename", infoObj.getString("nicename"));
					break;
				case 1:
					info = new MyInfo();
					info.setKeyMessage(titleArray[i]);
				    info.setValueMessage(infoObj.getString("truename"));
				    myInfoMap.put("truename", infoObj.getString("truename"));
					break;
				case 2:
					info = new MyInfo();
					info.setKeyMessage(titleArray[i]);
				    info.setValueMessage(infoObj.getString("age"));
				    myInfoMap.put("age", infoObj.getString("age"));
					break;
				case 3:
					info = new MyInfo();
					info.setKeyMessage(titleArray[i]);
				    // A server value of "0" shows and stores female as "0"; any other value shows
				    // male and stores the male character, which is the same text the picker
				    // produces.
				    if(infoObj.getString("sex").equals("0")){
				    	info.setValueMessage("女");
				    	myInfoMap.put("sex", "0");
				    }else{
				    	info.setValueMessage("男");
				    	myInfoMap.put("sex", "男");
				    }
					break;
				case 4:
					info = new MyInfo();
					info.setKeyMessage(titleArray[i]);
				    info.setValueMessage(infoObj.getString("tel"));
				    myInfoMap.put("tel", infoObj.getString("tel"));
					break;
				case 5:
					info = new MyInfo();
					info.setKeyMessage(titleArray[i]);
				    info.setValueMessage(infoObj.getString("carnum"));
				    myInfoMap.put("carnum", infoObj.getString("carnum"));
					break;
				case 6:
					info = new MyInfo();
					info.setKeyMessage(titleArray[i]);
				    info.setValueMessage(infoObj.getString("safename"));
				    // The insurance id is kept outside the map and the list, for resubmission.
				    bxId = infoObj.getString("bxid");
				    myInfoMap.put("safename", infoObj.getString("safename"));
					break;
				}
		    	myInfoList.add(info);
		    }
		    // A new adapter is built on each load, so no previous list state is reused.
		    adapter = new MyInfoItemAdapter(mContext, myInfoList);
		    itemListView.setAdapter(adapter);
		    adapter.notifyDataSetChanged();
		    progress.Dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			progress.Dismiss();
		}	    
		
	}
	
	/**
	 * 提交资料修改请求
	 */
	private void updateInfoAction(){
		// 资料未加载(或加载失败)时没有可提交的资料
		if(myInfoMap.get("sex") == null){
			return;
		}
		progress.show(mContext, "正在提交请稍后...", true, null);
		
		// 用户个人信息
		Map<String, String> params = new HashMap<String, String>();// 传递参数
		params.put("id", MainApplication.userId);
		params.put("nicename", myInfoMap.get("nicename"));
		params.put("truename", myInfoMap.get("truename"));
		// The display text is turned back into a code: the male character gives "1", and anything
		// else ("0" or the female character) gives "0".
		if(myInfoMap.get("sex").equals("男")){
			params.put("sex", "1");
			MainApplication.sex = "1";
		}else{
			params.put("sex", "0");
			MainApplication.sex = "0";
		}
		params.put("tel", myInfoMap.get("tel"));
		params.put("age", myInfoMap.get("age"));
		params.put("carnum", myInfoMap.get("carnum"));
		params.put("bxid", bxId);
		
		// The global nickname and sex are set when the request is sent, whatever its outcome.
		MainApplication.nikeName = myInfoMap.get("nicename");
		
		Request<JSONObject> jsonRequest  = new NormalPostRequest(
				"/userinfoupdate.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						//JSON解析
						try {
							// Only a msg of "success" inside "userinfosave" shows a toast; any
							// other msg, or a parse failure, falls through silently to the
							// dismiss.
							JSONObject jsonObj = response.getJSONObject("userinfosave");
							String msg = jsonObj.getString("msg");
							if(msg.equals("success")){
								ToastUtils.Long(mContext, "修改成功!");
							}
						} catch (Exception e) {
							
						}
						
						progress.Dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.Dismiss();
					}
				}, params);

		MainApplication.requestQueue.add(jsonRequest);
		MainApplication.requestQueue.start();
	}
	
	
	/**
	 * 替换相关值并更新显示
	 * @param tempInfo
	 */
	private void changeValue(MyInfo tempInfo){
		// Replaces the matching row in place, keeping positions aligned with titleArray, and stops
		// at the first match. Titles without a branch below, such as the insurance company, change
		// only the display and never the submitted values.
		for (int i = 0; i < myInfoList.size(); i++) {
			MyInfo info = myInfoList.get(i);
			if(info.getKeyMessage().equals(tempInfo.getKeyMessage())){
				myInfoList.remove(i);
				myInfoList.add(i, tempInfo);
				adapter.notifyDataSetChanged();	
				
				//设置Map值
				if(info.getKeyMessage().equals("昵称")){
					myInfoMap.put("nicename", tempInfo.getValueMessage());
				}
				if(info.getKeyMessage().equals("真实姓名")){
					myInfoMap.put("truename", tempInfo.getValueMessage());
				}
				if(info.getKeyMessage().equals("年龄")){
					myInfoMap.put("age", tempInfo.getValueMessage());
				}
				if(info.getKeyMessage().equals("性别")){
					myInfoMap.put("sex", tempInfo.getValueMessage());
				}
				if(info.getKeyMessage().equals("手机号")){
					myInfoMap.put("tel", tempInfo.getValueMessage());
				}
				if(info.getKeyMessage().equals("车牌号")){
					myInfoMap.put("carnum", tempInfo.getValueMessage());
				}
				
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyInfo info = null;
		switch (requestCode) {
		case EDIT_INFO_CODE:
			// Any result other than a cancel is taken as an edit, which assumes the returned data
			// carries "key" and "value".
			if(resultCode != Activity.RESULT_CANCELED){
				info = new MyInfo();
				info.setKeyMessage(data.getStringExtra("key"));
				info.setValueMessage(data.getStringExtra("value"));
				changeValue(info);
			}
			break;
		case SEX_SELECT:
				info = new MyInfo();
			    info.setKeyMessage("性别");
			    
			    // 100 means male and 101 means female; any other code leaves the value null, so
			    // the row stays unchanged.
			    if(resultCode == 100){
			    	info.setValueMessage("男");
			    }else if(resultCode == 101){
			    	info.setValueMessage("女");
			    }
				
			    //未选择性别时保留原值
			    if(info.getValueMessage() != null){
			    	changeValue(info);//改变值
			    }
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
}
