/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), a device service
 * not served here. start() delivers one network fix (TypeNetWorkLocation) on the main thread; its
 * province, city, district and street come from the UTF-8 settings file stubs/location.properties
 * (keys province, city, district, street), read relative to the working directory. Without that
 * file the fix fails (TypeCriteriaException, no address).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

	private static final String SETTINGS_FILE = "stubs/location.properties";

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = readLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private BDLocation readLocation() {
		Properties settings = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(SETTINGS_FILE), "UTF-8")) {
			settings.load(reader);
		} catch (Exception e) {
			e.printStackTrace();
			return new BDLocation(BDLocation.TypeCriteriaException, null, null, null, null);
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, settings.getProperty("province"),
				settings.getProperty("city"), settings.getProperty("district"), settings.getProperty("street"));
	}
}
