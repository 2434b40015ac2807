/*
 * Finishes the activity this receiver was registered from whenever its broadcast arrives.
 */
package com.garbedor.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到退出应用的广播(MainApplication.EXIT_APP_ACTION)时关闭注册它的界面
 */
public class ExitAppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only an Activity context can be finished; any other context is left alone.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
