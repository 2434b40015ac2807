package com.garbedor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.AccidentHistoryActivity;
import com.garbedor.activity.R;
import com.garbedor.database.DBHelper;
import com.garbedor.entity.AccidentItem;

import java.util.List;

/**
 * 事故包列表Adapter. The delete button asks for confirmation, removes the package's rows from
 * the local lipei table and sends message 0 to AccidentHistoryActivity.handler.
 */
public class AccidentItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<AccidentItem> mAccidentList;
	Context mContext;
	private AlertDialog alertDialog;

	public AccidentItemAdapter(Context context, List<AccidentItem> accidentList) {
		inflater = LayoutInflater.from(context);
		mAccidentList = accidentList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mAccidentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAccidentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.accident_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(mAccidentList.get(position).getTitle());
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertExit(mAccidentList.get(position).getId(), position);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public Button deleteBtn;
	}

	private void alertExit(final String id, final int position) {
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
				deleteAction(id, position);
			}
		});

		((TextView) alertDialog.getWindow().findViewById(R.id.alertMessage)).setText(R.string.delete_message);
	}

	// 删除本地事故包记录
	private void deleteAction(String id, int position) {
		SQLiteDatabase database = new DBHelper(mContext).getWritableDatabase();
		database.delete("lipei", "cid=? AND status=?", new String[] { id, "2" });
		database.close();
		MainApplication.deleteId = position;
		AccidentHistoryActivity.handler.sendEmptyMessage(0);
	}
}
