/*
 * Wraps a LocationClient. The constructor applies a default option that asks for an address,
 * listeners are added or removed through the wrapper, and start and stop run the client.
 * setLocationOption stops a running client before swapping options, so start must be called again
 * afterwards.
 */
package com.garbedor.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务的封装
 */
public class LocationService {

	private LocationClient client;
	private LocationClientOption mOption;
	private LocationClientOption diyOption;

	public LocationService(Context context) {
		client = new LocationClient(context);
		client.setLocOption(getDefaultLocationClientOption());
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		if (client.isStarted()) {
			client.stop();
		}
		diyOption = option;
		client.setLocOption(option);
		return true;
	}

	public LocationClientOption getOption() {
		// Returns only a custom option set through setLocationOption, which stays null until then
		// even though the default is in use.
		return diyOption;
	}

	public LocationClientOption getDefaultLocationClientOption() {
		// Created once and reused, so later calls return the same object.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setIsNeedAddress(true);
		}
		return mOption;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
