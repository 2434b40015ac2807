// Stand-in for the Getui push SDK (not served by any registry). There is no push server here:
// initialize() hands the app a client id, and sendMessage() delivers a notice's payload, both as
// the SDK's broadcast to the app's push receiver.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.MESSAGE";
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
				.putExtra("action", PushConsts.GET_CLIENTID).putExtra("clientid", clientId));
	}

	public void sendMessage(Context context, byte[] payload) {
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
				.putExtra("action", PushConsts.GET_MSG_DATA).putExtra("payload", payload));
	}
}
