/*
 * Reports the active network type to the native library as a "net-type" JSON value through a
 * "/var/set" invoke. It does so on each broadcast and once from SetupSDK, and the invoke does
 * nothing before setup.
 */
package com.sina.crossplt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.crossplt.CpltUtil;

import org.json.JSONObject;

public class NetworkChangedReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		setNetworkState(context);
	}
	
	public static void setNetworkState(Context context) {
		
		try  {
			
			String netInfo = "unknown";
			
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network leaves "unknown", and any type other than mobile or wifi also maps
			// to "unknown".
			if (info != null) {
				int netType = info.getType();
				switch (netType) {
				case ConnectivityManager.TYPE_MOBILE:	
					netInfo = "mobile";
					break;
				case ConnectivityManager.TYPE_WIFI:
					netInfo = "wifi";
					break;
				default:
					netInfo = "unknown";
					break;
				}
			}
		
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("net-type", netInfo);

			CpltUtil.invoke("/var/set", jsonObj.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
}
