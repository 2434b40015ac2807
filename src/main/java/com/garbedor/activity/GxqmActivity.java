/*
 * Edits the user's personal signature. onResume fills the text box from the shared
 * MainApplication.sign, and a TextWatcher keeps a remaining-characters counter current. OK runs
 * checkData and then posts the text with the user id. A "success" reply copies the text into
 * MainApplication.sign and closes the screen; any other msg shows a failure toast and keeps the
 * screen open.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class GxqmActivity extends RoboActivity {
	
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.okBtn)
	Button okBtn;
	
	@InjectView(R.id.contentSize)
	TextView contentSize;
	
	@InjectView(R.id.content)
	EditText content;
	
	private Context mContext = null;
	private String contentStr = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gxqm);
		mContext = this;
		init();
		Event();
	}
	
	private void init(){
		title.setText("\u7f16\u8f91\u4e2a\u4eba\u7b7e\u540d");
	}
	
	protected void onResume(){
		super.onResume();
		// This runs on every return to the screen. If a stored signature exists, it replaces
		// whatever is in the box, including unsaved edits.
		if(MainApplication.sign.length()!=0){
			content.setText(MainApplication.sign);
		}
	}
	
	/************************
	 * Validates the input
	 ************************/
	private boolean checkData(){
		boolean result = true;
		
		contentStr = EditTextUtil.getValue(content);
		
		// Only emptiness is checked here; this method does not enforce the 20-character figure
		// shown by the counter.
		if(contentStr.length() == 0){
			result = false;
			ToastUtils.Short(mContext,  "\u7b7e\u540d\u4e0d\u80fd\u4e3a\u7a7a!");
		}
		
		return result;
	}
	
	
	private void Event(){
		content.addTextChangedListener(new TextWatcher() { 
		     public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		     } 
		     
		     public void onTextChanged(CharSequence s, int start, int before, int count) { 
		    	 // The remaining count is 20 minus the current length. For example, 5 characters
		    	 // shows 15 and 20 characters shows 0.
		    	 contentSize.setText((20-s.length())+"/20\u5b57");
		     } 
		     
		     public void afterTextChanged(Editable s) { 
		     } 
		}); 
		
		okBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				if(checkData()){
					signUpdateAction();
				}
			}
		});
		
		backBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				GxqmActivity.this.finish();
			}
		});
	}
	
	private void signUpdateAction(){
		Map<String, String> map = new HashMap< String,String>();
		// contentStr was set by checkData just before this call.
		map.put("sign", contentStr);
		map.put("id", MainApplication.userId);
		
		NormalPostRequest myRequest = new NormalPostRequest("/update_userinfosign.action",  
	            new Response.Listener<JSONObject>() {
	                public void onResponse(JSONObject arg0) {
	                	try{
	                		// The reply is read from "userinfo_sign"/"msg". Any parse error is
	                		// swallowed with no toast, and the screen stays open.
	                		JSONObject object = arg0.getJSONObject("userinfo_sign");
	                		String msg = object.getString("msg");
	                		if(msg.equals("success")){
	                			// The shared copy changes only after the server confirms, so a
	                			// failed save leaves the old signature in place.
	                			MainApplication.sign = contentStr;
	                			ToastUtils.Short(mContext, "\u4fee\u6539\u6210\u529f!");
	                			GxqmActivity.this.finish();
	                		}
	                		else{
	                			ToastUtils.Short(mContext, "\u4fee\u6539\u5931\u8d25\u8bf7\u91cd\u8bd5!");
	                		}
	                	}
	                	catch(Exception e){}
	                }
	            }, new Response.ErrorListener() {
	               // Network errors are ignored: no toast is shown and the screen stays open.
	               public void onErrorResponse(VolleyError error) {
	            }
	        }, map);
		
		MainApplication.requestQueue.add(myRequest);
		MainApplication.requestQueue.start();
	}
}
