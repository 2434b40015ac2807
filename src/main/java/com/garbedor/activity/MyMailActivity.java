/*
 * Lists the mails stored in the local SQLite mail table on two tabs: unread (status 0) and read
 * (status 1). Each tab has its own ListView and adapter. A tab click clears the shared
 * checked-item set, records the tab in type and rebuilds that tab's list from the database.
 * Opening an unread mail starts the detail screen, drops the row from the unread list at once and,
 * through a handler message, posts a read notice to the server. Delete removes every checked item
 * from the table and from the server, then reloads the current tab.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garbedor.adapter.MyMailItemAdapter;
import com.garbedor.database.DBHelper;
import com.garbedor.entity.MyMailItem;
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
 * 我的邮箱列表页面
 */
public class MyMailActivity extends RoboActivity {
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.noRead)
	LinearLayout noRead; //未读
	@InjectView(R.id.hasRead)
	LinearLayout hasRead; //已读
	@InjectView(R.id.noReadStatus)
	TextView noReadStatus;
	@InjectView(R.id.hasReadStatus)
	TextView hasReadStatus;
	@InjectView(R.id.noReadText)
	TextView noReadText;
	@InjectView(R.id.hasReadText)
	TextView hasReadText;
	@InjectView(R.id.deleteBtn)
	Button deleteBtn;
	@InjectView(R.id.noReadListView)
	ListView noReadListView;
	@InjectView(R.id.hasReadListView)
	ListView hasReadListView;
	@InjectView(R.id.title)
	TextView title;
	private DBHelper dbHelper;	
	private SQLiteDatabase database;	  
	/**
	 * Static so MyMailDetailActivity can edit the lists and notify the adapters after deleting a
	 * mail. Each load replaces both the list object and its adapter with new ones.
	 */
	public static List<MyMailItem> noReadList;
	public static List<MyMailItem> hasReadList;
	public static MyMailItemAdapter noReadAdapter;
	public static MyMailItemAdapter hasReadAdapter;
	private Context mContext = null;
	/**
	 * Server id (mail_id column) of the last unread row tapped. The handler reads it when message
	 * 0 arrives, so it must be set before that message is sent.
	 */
	private String mailId = "";
	/**
	 * Current tab, "noRead" or "hasRead". It is passed to the detail screen, and deleteMail uses
	 * it to pick which list to edit and reload.
	 */
	private String type = "noRead";
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_mail);
		
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("我的邮箱");
		noReadListView.setVisibility(View.VISIBLE);
		dbHelper = new DBHelper(mContext);
		// 上一次打开时勾选(未删除)的邮件不属于这个页面
		MyMailItemAdapter.CheckedItems.clear();
		loadNoReadData();
	}
	
	//加载未读数据
	private void loadNoReadData(){
		// Opens a connection each call and closes it before returning. deleteMail and the detail
		// screen also open and close their own. The query has no ORDER BY, so rows come in
		// whatever order SQLite returns them. The detail screen writes status "1" when a mail is
		// opened, which moves it to the other tab.
		database = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM mail WHERE status=?";
		Cursor cursor = database.rawQuery(sql, new String [] {"0"});
		noReadList = new ArrayList<MyMailItem>();
		// An empty result skips the loop and leaves a new empty list, so the tab shows no rows
		// instead of keeping the old ones.
		if(cursor.getCount()!=0){
			while(cursor.moveToNext()){
				MyMailItem mailItem = new MyMailItem();
				mailItem.setId(cursor.getString(cursor.getColumnIndex("id")));
				mailItem.setMailId(cursor.getString(cursor.getColumnIndex("mail_id")));
				mailItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				mailItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
				mailItem.setDateTime(cursor.getString(cursor.getColumnIndex("mail_date")));
				// The flag comes from which query ran, not from a column of the row.
				mailItem.setFlag("未读");
				noReadList.add(mailItem);
			}
		}
		cursor.close();
		database.close();
		// A new adapter replaces the static one on each load, so the detail screen always reaches
		// the adapter bound to the current list.
		noReadAdapter = new MyMailItemAdapter(mContext, noReadList);
		noReadListView.setAdapter(noReadAdapter);
		noReadAdapter.notifyDataSetChanged();
	}
	
	//加载已读数据
	private void loadHasReadData(){
		// Same steps as loadNoReadData, but with status "1", the read flag text, and the read
		// list, adapter and view.
		database = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM mail WHERE status=?";
		Cursor cursor = database.rawQuery(sql, new String [] {"1"});
		hasReadList = new ArrayList<MyMailItem>();
		if(cursor.getCount()!=0){
			while(cursor.moveToNext()){
				MyMailItem mailItem = new MyMailItem();
				mailItem.setId(cursor.getString(cursor.getColumnIndex("id")));
				mailItem.setMailId(cursor.getString(cursor.getColumnIndex("mail_id")));
				mailItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				mailItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
				mailItem.setDateTime(cursor.getString(cursor.getColumnIndex("mail_date")));
				mailItem.setFlag("已读");
				hasReadList.add(mailItem);
			}
		}
		cursor.close();
		database.close();
		hasReadAdapter = new MyMailItemAdapter(mContext, hasReadList);
		hasReadListView.setAdapter(hasReadAdapter);
		hasReadAdapter.notifyDataSetChanged();
	}
	
	private void Event() {
		// Each tab click clears the shared checked set before reloading. Items ticked on the other
		// tab can then not be deleted from this one.
		noRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				noReadStatus.setBackgroundColor(getResources().getColor(R.color.blue_font));
				noReadText.setTextColor(getResources().getColor(R.color.blue_font));
				hasReadStatus.setBackgroundColor(getResources().getColor(R.color.white));
				hasReadText.setTextColor(getResources().getColor(R.color.font_color));
				noReadListView.setVisibility(View.VISIBLE);
				hasReadListView.setVisibility(View.GONE);
				type = "noRead";
				MyMailItemAdapter.CheckedItems.clear();
				loadNoReadData();
			}
		});
		
		hasRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				noReadStatus.setBackgroundColor(getResources().getColor(R.color.white));
				noReadText.setTextColor(getResources().getColor(R.color.font_color));
				hasReadStatus.setBackgroundColor(getResources().getColor(R.color.blue_font));
				hasReadText.setTextColor(getResources().getColor(R.color.blue_font));
				noReadListView.setVisibility(View.GONE);
				hasReadListView.setVisibility(View.VISIBLE);
				type = "hasRead";
				MyMailItemAdapter.CheckedItems.clear();
				loadHasReadData();
			}
		});
		
		noReadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes noReadList before the removal below. The row is taken out right
				// after the detail screen is started, because opening it marks it read. For this
				// tab the detail screen relies on that and only notifies the adapter when
				// deleting.
				MyMailItem mailItem = noReadList.get(position);
				mailId = mailItem.getMailId();
				Intent intent = new Intent(mContext, MyMailDetailActivity.class);
				intent.putExtra("id", mailItem.getId());
				intent.putExtra("position", position);
				intent.putExtra("mailId", mailId);
				intent.putExtra("type", type);
				startActivity(intent);
				noReadList.remove(position);
				noReadAdapter.notifyDataSetChanged();
				// Message 0 makes the handler post the read notice for mailId on a later pass of
				// the main loop, after this click returns.
				handler.sendEmptyMessage(0);
			}
		});
		
		hasReadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Read mails stay in hasReadList. If the mail is deleted, the detail screen
				// removes hasReadList[position] itself, so position must still match this list's
				// order at that time.
				MyMailItem mailItem = hasReadList.get(position);
				mailId = mailItem.getMailId();
				Intent intent = new Intent(mContext, MyMailDetailActivity.class);
				intent.putExtra("id", mailItem.getId());
				intent.putExtra("position", position);
				intent.putExtra("mailId", mailId);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		
		//删除邮件
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDeleteMail();
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	//通知服务器邮件已读
	private void readMailAction(String mailId){
		// Sends the server mail id and the user id. Both listeners are empty, so the reply and any
		// error are ignored, and the local status stays read either way.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mailId);
		map.put("uid", MainApplication.userId);
		Request<JSONObject> request = new NormalPostRequest("/msg_notice_doRead.action", new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, map);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	//删除邮件
	private void deleteMailAction(String mailId){
		// Same request shape as readMailAction but to the delete endpoint. deleteMail calls it
		// once per checked mail.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mailId);
		map.put("uid", MainApplication.userId);
		Request<JSONObject> request = new NormalPostRequest("/msg_notice_doDelete.action", new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, map);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	private void alertDeleteMail() {
		// The custom alert_dialog layout is put into the dialog's window after show(). The cancel
		// and ok buttons and the message text are then looked up in that layout.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);
		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Dismiss first, then delete on the main thread.
				deleteMail();
			}
		});
		
		TextView message = (TextView) alertDialog.getWindow().findViewById(R.id.alertMessage);
		message.setText(R.string.delete_mail);
	}
	
	private void deleteMail(){
		// Deletes by mail_id, so every local row with that server id is removed. An empty checked
		// set skips the loop but still reloads the tab and shows the success toast.
		database = dbHelper.getWritableDatabase();
		for(int i = 0; i < MyMailItemAdapter.CheckedItems.size(); i++){
			MyMailItem mailItem = MyMailItemAdapter.CheckedItems.get(i);
			database.delete("mail", "mail_id=?", new String[] {mailItem.getMailId()});	
			deleteMailAction(mailItem.getMailId());
			if(type.equals("noRead")){
				// remove(Object) matches by MyMailItem's equals. The reload below rebuilds the
				// list from the table either way.
				noReadList.remove(mailItem);
			}else{
				hasReadList.remove(mailItem);
			}
			
		}
		database.close();
		if(type.equals("noRead")){
			loadNoReadData();
		}else{
			loadHasReadData();
		}
		
		// Cleared after the reload, so the next selection starts empty.
		MyMailItemAdapter.CheckedItems.clear();
		ToastUtils.Short(mContext, "删除成功!");
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Only what == 0 is
	 * handled; other codes are dropped.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				readMailAction(mailId);
				break;
			}
		}
	};
}
