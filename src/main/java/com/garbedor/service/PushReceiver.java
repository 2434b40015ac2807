package com.garbedor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cwits.stream.player.MainApplication;
import com.igexin.sdk.PushConsts;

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
		default:
			break;
		}
	}
}
