/*
 * Shows a full-screen splash for three seconds, then opens AdvertisementActivity and closes
 * itself. After the switch it drops the current Wi-Fi connection when the network name starts with
 * "168". The WifiManager is fetched in init before the delay thread starts, because removeWIFI
 * uses it.
 */
package com.garbedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.cwits.stream.player.MainApplication;

public class MyWelcomeActivity extends Activity {
	
	private WifiManager wifiManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		
		
		MainApplication.getInstance().addActivity(this);
		
		init();
		Event();
	}

	private void init() {
		wifiManager = (WifiManager)super.getSystemService(Context.WIFI_SERVICE);
	}
	
	private void Event() {
		gotoAdvertisement();
	}
	
	
	private void gotoAdvertisement() {
		new Thread() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, the navigation and the Wi-Fi step are both
					// skipped, and the splash stays open.
					Thread.sleep(3000);
					startActivity(new Intent(MyWelcomeActivity.this, AdvertisementActivity.class));
					finish();
					
					removeWIFI();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	// disconnects from the current Wi-Fi network if its SSID starts with "168"
	private void removeWIFI() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = null;
		if (wifiInfo!=null) {
			ssid = wifiInfo.getSSID();
		}
		if (ssid == null) {
			return ;
		}
		// getSSID wraps a UTF-8 name in double quotes, so they are stripped before the prefix
		// check.
		ssid = ssid.replace("\"", "");
		if (ssid.startsWith("168")) {
			wifiManager.disableNetwork(wifiInfo.getNetworkId());
		}
	}
}
