/*
 * Pushes the system default HTTP proxy to the native library through a "/var/set" invoke, on each
 * broadcast and once from SetupSDK.
 */
package com.sina.crossplt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;

import com.sina.crossplt.CpltUtil;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ProxyChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		setProxyState();
	}
	
	public static void setProxyState() {
		
		try  {
		
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			
			String proxy = "";
			// Host h with port 8080 sends {"http-proxy":"h:8080"}; a null host or a port of zero
			// or below sends an empty string.
			if (proxyHost != null && proxyPort > 0) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("http-proxy", proxyHost + ":" + String.valueOf(proxyPort));
				proxy = jsonObj.toString();
			}
			
			CpltUtil.invoke("/var/set", proxy);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
}
