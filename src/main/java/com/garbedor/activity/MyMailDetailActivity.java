/*
 * Shows one mail from the local mail table, picked by the row id passed in the intent, and marks
 * it read on open. If the row's status isn't "1", the current time is shown as the read time and
 * written back, with status "1", in a transaction. Delete removes the row by its mail_id and
 * updates MyMailActivity's static list for the tab the mail came from, using the passed type and
 * position. It then queues a server delete and closes the screen.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.database.DBHelper;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 我的邮箱详情页面
 */
public class MyMailDetailActivity extends RoboActivity {
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.deleteBtn)
	Button deleteBtn;
	@InjectView(R.id.pushTitle)
	TextView pushTitle;
	@InjectView(R.id.pushDate)
	TextView pushDate;
	@InjectView(R.id.pushContent)
	TextView pushContent;
	@InjectView(R.id.readTime)
	TextView readTime;
	@InjectView(R.id.title)
	TextView title;
	private DBHelper dbHelper;	
	private SQLiteDatabase database;	
	private Context mContext = null;
	private String pushId = "";
	private String mailId = "";
	private int position = 0;
	private AlertDialog alertDialog;
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_mail_detail);
		
		init();
		Event();
		// Must follow init, which fills pushId from the intent.
		readData(pushId);
	}

	private void init() {
		mContext = this;
		title.setText("邮箱信息");
		dbHelper = new DBHelper(mContext);
		// The extras come from MyMailActivity's item click. id is the local row key used by
		// readData; mailId is the server id used for deleting.
		pushId = getIntent().getStringExtra("id");
		mailId = getIntent().getStringExtra("mailId");
		// Row index in the list the mail was opened from. deleteMail removes this index from
		// MyMailActivity's read list when the mail was opened from there.
		position = getIntent().getIntExtra("position", 0);
		// "noRead" or "hasRead"; it decides how deleteMail edits MyMailActivity's lists.
		type = getIntent().getStringExtra("type");
	}
	
	private void Event() {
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
	
	//读取数据，未读邮件标记为已读
	private void readData(String pushId){
		// id is expected to match one row. With several rows, the last row's text stays on screen.
		// With none, the views keep their layout text and nothing is written.
		boolean unread = false;
		database = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM mail WHERE id=?";
		Cursor cursor = database.rawQuery(sql, new String [] {pushId});
		// Read once, so the time shown and the time stored are the same value.
		String currentTime = TimeUtils.getNormalDataTime2();
		if(cursor.getCount()!=0){
			while(cursor.moveToNext()){
				pushTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
				pushContent.setText(cursor.getString(cursor.getColumnIndex("content")));
				pushDate.setText("省道   " + cursor.getString(cursor.getColumnIndex("mail_date")));
				if(!cursor.getString(cursor.getColumnIndex("status")).equals("1")){
					unread = true;
					readTime.setText(currentTime);
				}else{
					readTime.setText(cursor.getString(cursor.getColumnIndex("read_date")));
				}
			}
		}
		cursor.close();
		if(unread == true){
			// Runs only for a row that was unread, so reopening a read mail keeps its first
			// read_date.
			database.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("read_date", currentTime);
			contentValues.put("status", "1");
			database.update("mail", contentValues, "id=?", new String [] {pushId});
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		database.close();
	}
	
	private void deleteMailAction(){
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
				deleteMail();
			}
		});
		
		TextView message = (TextView) alertDialog.getWindow().findViewById(R.id.alertMessage);
		message.setText(R.string.delete_mail);
	}

	private void deleteMail(){
		database = dbHelper.getWritableDatabase();
		// The local row goes first. The lists are updated next and the server request is queued
		// last; its result is ignored.
		database.delete("mail", "mail_id=?", new String[] {mailId});	
		database.close();
		if(type.equals("noRead")){
			// MyMailActivity already took an opened unread mail off noReadList.
			MyMailActivity.noReadAdapter.notifyDataSetChanged();
		}else{
			// position is the index tapped in hasReadList. This relies on that list keeping the
			// same order since the tap.
			MyMailActivity.hasReadList.remove(position);
			MyMailActivity.hasReadAdapter.notifyDataSetChanged();
		}
		
		ToastUtils.Short(mContext, "删除成功!");
		
		deleteMailAction();
		// Returns to MyMailActivity, whose static list and adapter were already updated above.
		finish();
	}
}
