package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.MyItemAdapter;
import com.garbedor.database.DBHelper;
import com.garbedor.entity.MyItem;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Entry screen for claims: lists the claim menu and, on enter, checks the lipei table for a row
 * with status 0 before moving on.
 */
public class LipeiActivity extends RoboActivity {

	@InjectView(R.id.itemList)
	ListView itemListView;
	
	@InjectView(R.id.enterBtn)
	Button enterBtn;
	
	private Context mContext;
	
	private MyItemAdapter adapter;
	
	private List<MyItem> itemList;
	
	private DBHelper dbHelper;
	
	private SQLiteDatabase database;
	
	private boolean isFinish = false;
	
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lipei);
		mContext = this;
		init();
		Event();
	}
	
	private void init(){
		// Titles and icons are paired by index, so lipeiIconArray needs at least as many entries
		// as lipeiTitleArray; an entry that is not a resource yields id 0.
		String[] titleArray = getResources().getStringArray(R.array.lipeiTitleArray);
		TypedArray iconArray = getResources().obtainTypedArray(R.array.lipeiIconArray);
		int[] resourceArray = new int[iconArray.length()];
		for(int position = 0;position < iconArray.length();++position){
			resourceArray[position] = iconArray.getResourceId(position, 0);
		}
		iconArray.recycle();
		itemList = new ArrayList<MyItem>();
		for(int i=0;i<titleArray.length;i++){
			MyItem item = new MyItem();
			item.setImageId(resourceArray[i]);
			item.setTitle(titleArray[i]);
			itemList.add(item);
		}
		adapter = new MyItemAdapter(mContext, itemList);
		itemListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void Event(){
		enterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getDataFromDatabase reopens the database for reading and closes it again.
				dbHelper = new DBHelper(mContext);
				database = dbHelper.getWritableDatabase();
				getDataFromDatabase();
				// isFinish is true only when no lipei row has status 0.
				if(!isFinish){
					alertExit();	
				}else{
					startActivity(new Intent(mContext, LipeiCommitActivity.class));
				}
			}
		});
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Positions follow the order of lipeiTitleArray: 0 opens the claim history, 1 the
				// accident history, others do nothing.
				switch (position) {
				case 0:
					startActivity(new Intent(mContext, LipeiHistoryActivity.class));
					break;
				case 1:
					startActivity(new Intent(mContext, AccidentHistoryActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 从数据库中获取数据
	 */
	private void getDataFromDatabase(){
		database = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM lipei WHERE status=?";
		Cursor cursor = database.rawQuery(sql, new String[]{"0"});
		// If several rows have status 0, MainApplication.cid ends up holding the cid of the last
		// one read.
		if(cursor.getCount() != 0){
			while (cursor.moveToNext()) {
				MainApplication.cid = cursor.getString(cursor.getColumnIndex("cid"));
				isFinish = false;
			}	
		}else{
			isFinish = true;
		}
		cursor.close();
		database.close();
	}
	
	/**
	 * Sets status 2 on the row whose cid is MainApplication.cid, so getDataFromDatabase must have
	 * run first.
	 */
	private void updateDB(){
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("status", "2");
		String where = "cid=?";
		database.update("lipei", values, where, new String[]{MainApplication.cid});
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	
	/**
	 * 弹出对话框
	 */
	private void alertExit(){
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);
		// Cancel marks the pending claim as status 2 and starts a new submission; ok resumes at
		// the car damage step.
		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				updateDB();
				startActivity(new Intent(mContext, LipeiCommitActivity.class));
			}
		});
		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				startActivity(new Intent(mContext, LipeiCarDamageActivity.class));
			}
		});
		((TextView)(alertDialog.getWindow().findViewById(R.id.alertMessage))).setText(R.string.lipei_message);
	}
}
