/*
 * Handles broadcasts from the push SDK, choosing the branch by the bundle's "action" code. A
 * client-id broadcast stores the id in MainApplication.channelId. A message broadcast parses the
 * UTF-8 JSON payload and inserts it as a new row in the mail table with status "0". Other action
 * codes do nothing.
 */
package com.garbedor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.cwits.stream.player.MainApplication;
import com.garbedor.database.DBHelper;
import com.igexin.sdk.PushConsts;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送服务的广播：clientid与推送的通知
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case PushConsts.GET_CLIENTID:
			MainApplication.channelId = bundle.getString("clientid");
			break;
		case PushConsts.GET_MSG_DATA:
			// 通知的内容 {"id","title","content","date"}，存为未读邮件
			try {
				JSONObject notice = new JSONObject(new String(bundle.getByteArray("payload"), StandardCharsets.UTF_8));
				SQLiteDatabase database = new DBHelper(context).getWritableDatabase();
				// Each row gets a fresh random UUID as its key and the notice's own id goes to
				// mail_id, so a notice delivered twice is stored twice.
				database.execSQL("INSERT INTO mail(id,mail_id,title,content,mail_date,status) VALUES(?,?,?,?,?,?)",
						new Object[] { UUID.randomUUID().toString(), notice.getString("id"), notice.getString("title"),
								notice.getString("content"), notice.getString("date"), "0" });
				database.close();
			} catch (JSONException e) {
				// A payload that is not JSON, or that lacks any of the four keys, throws here
				// before the insert, so no row is written.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
