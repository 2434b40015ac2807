/*
 * Shows a claims menu: a ListView built from parallel resource arrays of titles and icons, plus a
 * button that opens LipeiCarDamageActivity. onCreateView inflates the layout, then finds the
 * views, fills the list and attaches listeners in that order, because init and Event both use the
 * views found first. List row 0 starts LipeiHistoryActivity, row 1 AccidentHistoryActivity, and
 * other rows do nothing.
 */
package com.garbedor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LipeiFragment extends Fragment {
	private Context mContext;
	private Activity mActivity;

	private View lipeiFragment;
	private AlertDialog alertDialog;

	private SQLiteDatabase database;
	private DBHelper dbHelper;

	private List<MyItem> itemList;
	private MyItemAdapter adapter;

	private ListView itemListView;
	private Button enterBtn;

	private boolean isFinish = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 得到上下文
		mContext = getActivity();
		// Both fields hold the host activity, which is attached while the view is being created.
		mActivity = getActivity();

		lipeiFragment = inflater.inflate(R.layout.lipei, container, false);

		// 获取所有的View
		findViewById();

		// 初始化数据
		init();

		// 注册监听
		Event();

		return lipeiFragment;
	}

	private void init() {
		String[] titleArray = getResources().getStringArray(R.array.lipeiTitleArray);
		TypedArray ta = getResources().obtainTypedArray(R.array.lipeiIconArray);
		// Each id falls back to 0 when an entry is not a resource; the typed array is recycled
		// right after because the ids are copied into plain ints.
		int resIds[] = new int[ta.length()];
		for (int i = 0; i < ta.length(); i++) {
			resIds[i] = ta.getResourceId(i, 0);
		}
		ta.recycle();

		itemList = new ArrayList<MyItem>();
		// resIds is indexed by title position, so lipeiIconArray needs at least as many entries as
		// lipeiTitleArray, or the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titleArray.length; i++) {
			MyItem item = new MyItem();
			item.setImageId(resIds[i]);
			item.setTitle(titleArray[i]);

			itemList.add(item);
		}

		adapter = new MyItemAdapter(mContext, itemList);
		itemListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// 获取所有的View
	private void findViewById() {
		itemListView = (ListView) lipeiFragment.findViewById(R.id.itemList);
		enterBtn = (Button) lipeiFragment.findViewById(R.id.enterBtn);
	}

	private void Event() {
		enterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LipeiCarDamageActivity.class));
			}
		});

		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions follow the order of lipeiTitleArray; indexes past 1 have no action.
				switch (position) {
				case 0:// 理赔记录

					startActivity(new Intent(mContext, LipeiHistoryActivity.class));
					break;
				case 1:// 事故记录
					startActivity(new Intent(mContext, AccidentHistoryActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}

	// 检测数据库当前是否有0的状态码
	private void getDataFromDatabase() {
		database = dbHelper.getReadableDatabase();

		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?", new String[] { "0" });

		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				MainApplication.cid = cursor.getString(cursor.getColumnIndex("cid"));
				isFinish = false;
			}
		} else {
			isFinish = true;
		}

		cursor.close();
		database.close();
	}

	private void updateDB() {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", "2");
		database.update("lipei", contentValues, "cid=?", new String[] { MainApplication.cid });
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}

	private void alertExit() {
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);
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
				startActivity(new Intent(mContext, LipeiVideoActivity.class));
			}
		});

		((TextView) alertDialog.getWindow().findViewById(R.id.alertMessage)).setText(R.string.lipei_message);
	}
}
