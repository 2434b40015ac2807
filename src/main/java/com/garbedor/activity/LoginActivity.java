/*
 * Signs a user in with a phone number and password. The form is prefilled from the "userInfo"
 * preferences, checkData validates it, loginAction posts it through the shared Volley queue, and
 * ParseJson reads the "checklogin" object from the reply. On success ParseJson copies the profile
 * into MainApplication statics and saves the credentials. It then posts message 1 to handler so
 * loginHx signs into the chat server, and opens either the guide or the main screen. Success, a
 * server refusal, a parse failure and a network error each dismiss the progress dialog that
 * loginAction opened.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHelper;
import com.garbedor.compont.CustomProgress;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**登录界面
 * 
 *
 */
public class LoginActivity extends RoboActivity{
   @InjectView(R.id.phoneNumber)
   EditText phoneNumber;
   @InjectView(R.id.password) 
   EditText password;
   @InjectView(R.id.login) 
   Button loginBtn;
   @InjectView(R.id.registerBtn)
   TextView registerBtn;
   @InjectView(R.id.forgetPassBtn)
   TextView forgetPassBtn;
   
   private Context mContext = null;
   private SharedPreferences sharedPreferences;
   private CustomProgress progress;
   /**
    * Filled by checkData on every login tap, even a failing one, and then read by loginAction,
    * ParseJson and the chat login callback.
    */
   private String phoneNumberStr,passwordStr;
   
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MainApplication.getInstance().addActivity(this);
		init();
		Event();
	}

   private void init(){
	   // Private preferences file shared with ParseJson; empty strings are the defaults when
	   // nothing has been saved, which leaves both fields blank.
	   sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	   phoneNumber.setText(sharedPreferences.getString("phoneNumber", ""));
	   password.setText(sharedPreferences.getString("password", ""));
	   sharedPreferences.getString("password", "");
	   mContext = this;
   }
   
   /**
    * Checks only lengths, and checks the phone number first, so with both fields wrong only the
    * account message shows. For example, a 10-digit number fails whatever the password is, and an
    * 11-digit number with a 5-character password fails on the second test.
    */
   private boolean checkData(){
	   boolean isRight = false;
	   phoneNumberStr = EditTextUtil.getValue(phoneNumber);
	   passwordStr = EditTextUtil.getValue(password);
	   if(phoneNumberStr.length() != 11){
		   ToastUtils.Short(mContext, "请正确输入登录账号!");
	   }else if (passwordStr.length() < 6) {
		   ToastUtils.Short(mContext, "请正确输入登录密码!");
	   }else{
		   isRight = true;
	   }
	   return isRight;
   }
   
   private void Event(){
	   loginBtn.setOnClickListener(new View.OnClickListener() {
		
	   @Override
		public void onClick(View view) {
			if (checkData()) {
				loginAction();
			}
		}
	});
	   registerBtn.setOnClickListener(new View.OnClickListener() {
		
		   @Override
		   public void onClick(View view) {
			   Intent intent = new Intent(mContext, RegisterActivity.class);
			   startActivity(intent);
		}
	     });
	   forgetPassBtn.setOnClickListener(new View.OnClickListener() {
		
		   @Override
		   public void onClick(View view) {
			    Intent intent = new Intent(mContext, FindPasswordActivity.class);
			    startActivity(intent);
		}
	   });
   }
   
   //发送登录请求
   private void loginAction(){
	   // A new dialog is created on each tap, and the field keeps only the latest one, which is
	   // the one the callbacks dismiss.
	   progress = new CustomProgress(mContext);
	   progress.show(mContext, "登录中...", true,null);
	   Map<String, String> params = new HashMap<String,String>();
	   params.put("loginname", phoneNumberStr);
       params.put("password", passwordStr);
       params.put("teltype", "android");
       params.put("clientid", MainApplication.channelId);
   	   // Built only for printing, with the password masked; the request itself sends params.
   	   StringBuffer login = new StringBuffer("/userinfologin.action").append("?").append("loginname=").append(phoneNumberStr).
   	   append("&").append("password=").append("******").append("&").
   	   append("teltype=").append("android").append("&").append("clientid=").append(MainApplication.channelId);
   	    System.out.println(login.toString());
   	   //请求队列
	   Request<JSONObject> request = new NormalPostRequest("/userinfologin.action", new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			ParseJson(json);
		}
     },
     new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
        progress.Dismiss();
		}
     }
   , params);
   
    // 20 000 ms timeout, one retry, and a multiplier of 1.0, so the retry also waits 20 000 ms,
    // about 40 s in all before onErrorResponse.
    request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
    MainApplication.requestQueue.add(request);
    // RequestQueue.start stops any running dispatchers before starting new ones, so calling it on
    // every login does not multiply them.
    MainApplication.requestQueue.start();
   }

   //解析Json数据
   public void ParseJson(JSONObject json){
	   try {
		   // Throws if "checklogin" or any field read below is missing. The catch then dismisses
		   // the dialog without navigating, and statics assigned before the missing field keep
		   // their new values.
		   JSONObject object = json.getJSONObject("checklogin");
		   System.out.println("object:"+object);
		   String msg = object.getString("msg");
		   if(msg.equals("success")){
			   progress.Dismiss();
			   MainApplication.sex = object.getString("sex");
			   MainApplication.phoneNumber = object.getString("tel");
			   MainApplication.nikeName = object.getString("nicename");
			   MainApplication.trueName = object.getString("truename");
			   MainApplication.sign = object.getString("sign");
			   // The reply holds a relative picture path, prefixed here with the server host;
			   // MainActivity.loadHeadImage downloads from this value.
			   MainApplication.userHeadImageUrl = "http://www.app-server.example/"+object.getString("pic");
			   MainApplication.userId = object.getString("id");
			   MainApplication.carId = object.getString("carnum");
			   // commit writes synchronously, so the credentials are stored before this screen
			   // finishes.
			   SharedPreferences.Editor editor = sharedPreferences.edit();
			   editor.putString("phoneNumber", phoneNumberStr);
			   editor.putString("password", passwordStr);
			   editor.commit();
			   //登录环信
			   handler.sendEmptyMessage(1);
			   //跳转到首页
			   boolean isFirstLogin = sharedPreferences.getBoolean("isFirstLogin", true);
			   // A missing isFirstLogin key reads as true, so a device with no stored flag goes to
			   // GuideActivity. Both branches finish this screen, so Back does not return to
			   // login.
			   if (isFirstLogin) {
				   Intent intent = new Intent(mContext, GuideActivity.class);
				   startActivity(intent);
				   finish();
			   }else {
				   Intent intent = new Intent(mContext, MainActivity.class);
				   startActivity(intent);
				   finish();
			   }
		   }else{
			   progress.Dismiss();
			   ToastUtils.Short(mContext, object.getString("content"));
		   }
   	  } catch (Exception e) {
		 e.printStackTrace();
		 progress.Dismiss();
      }
   }	   

 //环信----------------------------------------
	private void loginHx() {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(phoneNumberStr, passwordStr, new EMCallBack() {
			// Uses the same phone number and password as the app login. It records the user name
			// and registers listeners before loading groups, conversations and the profile.
			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名
				DemoHelper.getInstance().setCurrentUserName(phoneNumberStr);
				// 注册群组和联系人监听
				DemoHelper.getInstance().registerGroupAndContactListener();
				// 加载群组列表
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				//获取当前用户信息
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			// Failures are only printed, so the app login stands even when the chat login fails.
			@Override
			public void onError(int code, String message) {
				System.out.println("code:"+code);
				System.out.println("message:"+message);
			}
		});
	}
	/**
	 * Created as a field on the main thread, so it runs on that thread's looper; only what == 1
	 * does anything.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loginHx();
				break;
			default:
				break;
			}
		};
	};

	
}
