/*
 * Sets up app-wide services once per process and offers helpers that activities reach by casting
 * getApplicationContext() to this type, as AppGuide and AppStart do. onCreate initialises the SMS
 * SDK and the shared ImageLoader. The other methods answer network questions, open private
 * SharedPreferences files and report login state. The "user" preferences file is shared state:
 * AppStart and AppGuide read and write its "isFristGo" and "city" keys through
 * getSharedPreferences(String).
 */
package com.zalmenia.buytime_android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.smssdk.SMSSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 
 * 
 * 重写了程序的上下问
 */
public class AppContext extends Application {

	/* 工具常量 */
	private static final String TAG = "AppContext";

	/* 网络联通 */
	public final static int NET_TYPE_WIFI = 0x01;

	public final static int NET_TYPE_MOBILE = 0x02;

	/**
	 * 初始化系统(SDK,网络等)
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		// SDK初始化
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		// ImageLoader is a process-wide singleton, so configuring it here, before any activity
		// runs, gives every later image request the same cache settings.
		initImageLoader(getApplicationContext());
	}

	/**
	 * 检查网络是否连接
	 * 
	 * @return true or false
	 */
	public boolean isNetWorkConnected() {

		ConnectivityManager _Manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo _NetworkInfo = _Manager.getActiveNetworkInfo();

		// A null active network means no connection; a link that is still connecting also counts,
		// so true does not mean the link is fully up.
		return (_NetworkInfo != null && _NetworkInfo.isConnectedOrConnecting());
	}

	/**
	 * 网络连接类型 -wifi 或者是移动网络
	 * 
	 * @return NET_TYPE_WIFI、NET_TYPE_MOBILE,否则为 0
	 */
	public int getNetWorkType() {

		ConnectivityManager _ConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo _NetworkInfo = _ConnectivityManager.getActiveNetworkInfo();

		// 0 is the result both with no active network and with any type other than mobile or
		// Wi-Fi, such as Ethernet.
		int _Type = 0x00;
		if (_NetworkInfo != null) {

			int _NewType = _NetworkInfo.getType();

			if (_NewType == ConnectivityManager.TYPE_MOBILE) {

				_Type = NET_TYPE_MOBILE;
			} else if (_NewType == ConnectivityManager.TYPE_WIFI) {
				_Type = NET_TYPE_WIFI;
			}
		}

		return _Type;
	}

	/**
	 * 获取手机本地IP
	 * 
	 * */
	public String getLocalIP() {

		StringBuilder IPStringBuilder = new StringBuilder();

		try {

			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {

				NetworkInterface networkInterface = en.nextElement();

				for (Enumeration<InetAddress> enumIPAddr = networkInterface
						.getInetAddresses(); enumIPAddr.hasMoreElements();) {

					InetAddress inetAddress = enumIPAddr.nextElement();

					// Keeps only private-range addresses (for IPv4: 10.x, 172.16–31.x and
					// 192.168.x), skips loopback and link-local ones, and joins the kept ones with
					// '-' separators.
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()
							&& inetAddress.isSiteLocalAddress()) {

						IPStringBuilder.append(inetAddress.getHostAddress()
								.toString() + "-");
					}

				}

			}

		} catch (SocketException ex) {
		}
		String[] ips = IPStringBuilder.toString().split("-");

		if (ips.length > 0)
			return ips[0];

		return "";
	}

	/**
	 * 初始化ImageLoader UIL_图片加载缓存 使用
	 */
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 50 Mb
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs()
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 使用SharedPreferences属性配置
	 */
	public SharedPreferences getSharedPreferences(String name) {

		// MODE_PRIVATE makes the file readable only by this app; the same name always opens the
		// same file, so every caller shares its contents.
		return getSharedPreferences(name, Context.MODE_PRIVATE);

	}

	/**
	 * 返回用户是否登陆
	 * 
	 * @return
	 */
	public boolean isUserLoging() {
		SharedPreferences preferences = getSharedPreferences("user");

		// Logged in means both keys exist in the "user" file; their values are not checked.
		if (preferences.contains("userId") && preferences.contains("userName"))
			return true;

		return false;
	}

	/**
	 * 终止程序
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public RequestQueue getRequestQueue() {
		// RequestQueue的初始化
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		return requestQueue;
	}

}
