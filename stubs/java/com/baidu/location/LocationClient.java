// Stand-in for the Baidu location SDK (not served by any registry). There is no location device
// here: start() reports one network fix (type 161) on the main thread, taken from the system
// properties location.latitude, location.longitude and location.address.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = new BDLocation(BDLocation.TypeNetWorkLocation,
						Double.parseDouble(System.getProperty("location.latitude", "31.2304")),
						Double.parseDouble(System.getProperty("location.longitude", "121.4737")),
						option.isNeedAddress() ? System.getProperty("location.address", "上海市黄浦区人民大道200号") : null);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
