/*
 * Reports on the device's active network through ConnectivityManager: whether one is available,
 * its type constant and its extra info text. Each method queries the system service anew and keeps
 * no state.
 */
package com.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接工具类
 * 
 * 
 */
public class NetTools {

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnect(Context context) {
		// 或取网络连接管理对象
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns true only when a manager exists and its active network is present and available;
		// otherwise it returns false.
		if (connectivity != null) {
			// 如果连接管理为真
			NetworkInfo info = connectivity.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取网络状态类型
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// -1 means no available active network; otherwise the value is a ConnectivityManager type
		// constant such as TYPE_WIFI.
		int type = -1;
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				type = info.getType();
			}
		}
		return type;
	}
	
	/**
	 * 获取网络类型名称
	 * @param context
	 * @return 网络的附加信息，无可用网络时返回"无网络"
	 */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String type = "无网络";
		// A null manager throws inside the try and is swallowed, so the method still returns 无网络.
		try{
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// For an available network the text comes from getExtraInfo, not from the type name.
			type = (info != null && info.isAvailable()) ? info.getExtraInfo() : "无网络";
		}catch(Exception e){
			
		}
		return type;
	}
}
