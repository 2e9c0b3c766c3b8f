/*
 * Bridges Java callers to the native "crossplt" library. SetupSDK gathers device, app and screen
 * details into a JSON string and sends it through a "/var/set" call. It then pushes proxy and
 * network state and finally initializes the library with asset and storage paths. After setup, the
 * invoke overloads pass an address and a data string to native_call: blocking, on a worker thread
 * with the reply posted to the main thread, or with stream input and output. Events fan out from
 * OnEvent to listeners registered by event name.
 */
package com.sina.crossplt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.sina.crossplt.util.NetworkChangedReceiver;
import com.sina.crossplt.util.ProxyChangedReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CpltUtil {
	
	/**
	 * Set by the first SetupSDK call after the library loads. While it is false, each invoke and
	 * listener method returns its empty or false result.
	 */
	private static boolean isSetup = false;
	/**
	 * False when loading the native library failed; SetupSDK then does nothing, so isSetup stays
	 * false and the invoke methods never reach native_call.
	 */
	private static boolean soLoaded = false;
	static {
		try {
			System.loadLibrary("crossplt");
			soLoaded = true;
		} catch (Throwable e) {
			soLoaded = false;
		}
	}
	
	// Events may arrive on any thread while listeners are added or removed on another: OnEvent walks
	// a snapshot of the list.
	private static Map<String, List<ICpltEventListener>> eventListenerMap = new ConcurrentHashMap<String, List<ICpltEventListener>>();
	
	/**
	 * Returns false before setup. The list accepts duplicates, so a listener added twice is kept
	 * twice and gets each event twice.
	 */
	public static boolean addEventListener(String EventListener, ICpltEventListener cpltEventListener) {
		
		boolean bRet = false;
		
		do {
			
			if (!isSetup) {
				break;
			}
			
			List<ICpltEventListener> listeners = eventListenerMap.get(EventListener);
			if (listeners == null) {
				listeners = new CopyOnWriteArrayList<ICpltEventListener>();
				eventListenerMap.put(EventListener, listeners);
			}
			
			bRet = listeners.add(cpltEventListener);
			
		} while (false);
		
		return bRet;
	}
	
	/**
	 * Returns false before setup and true when no list exists for the name. Otherwise it removes
	 * one occurrence and reports whether it was present.
	 */
	public static boolean removeEventListener(String EventListener, ICpltEventListener cpltEventListener) {
		boolean bRet = false;
		
		do {
			
			if (!isSetup) {
				break;
			}
			
			List<ICpltEventListener> listeners = eventListenerMap.get(EventListener);
			if (listeners == null) {
				bRet = true;
				break;
			}
			
			bRet = listeners.remove(cpltEventListener);
		} while (false);
		
		return bRet;
	}
	
	/**
	 * Runs listeners on the calling thread in the order they were added, and does not check
	 * isSetup. An exception thrown by a listener ends delivery to the listeners after it.
	 */
	public static void OnEvent(String EventName, String EventArgs) {
		
		Log.d("CROSSPLT_LOG", "OnEvent EventName=" + EventName + ",EventArgs=" + EventArgs);
		
		List<ICpltEventListener> listeners = eventListenerMap.get(EventName);
		if (listeners == null) {
			return;
		}

		for (ICpltEventListener l : listeners) {
			l.OnEvent(EventName, EventArgs);
		}
		
	}
	
	/**
	 * Blocking call that returns the native string reply, or an empty string before setup; flag 0
	 * and a null byte payload are passed.
	 */
	public static String invoke(String func_addr, String func_data) {
		
		String strRet = "";
		
		do {
			
			if (!isSetup) {
				break;
			}
			
			CCpltResult cpltResult = native_call(0, func_addr, func_data,
					null);
			strRet = cpltResult._response_string;
			
		} while (false);
		
		return strRet;
	}

	/**
	 * Must be called from the main thread: from any other thread, or before setup, it returns
	 * false and the listener is never called. The native call runs on _es, and the code and string
	 * reach the listener on the main thread. The listener's int return is ignored.
	 */
	public static Boolean invoke(final String func_addr, final String func_data,
			final ICpltListener listener) {
		
		Boolean bRet = false;
		
		do {
			
			if (!isSetup) {
				break;
			}
			
			if (Looper.myLooper() != Looper.getMainLooper()) {
				break;
			}
			
			_es.execute(new Runnable() {
				@Override
				public void run() {
						
					CCpltResult cpltResult = native_call(0, func_addr, func_data, null);
						
					final String strResponseData = cpltResult._response_string;
					final int nResponseCode = cpltResult._response_code;
				
					Handler mainLoop = new Handler(Looper.getMainLooper());
					mainLoop.post(new Runnable() {
						@Override
						public void run() {
							listener.OnResponse(nResponseCode, strResponseData);
						}
					});
					
				}
			});
			
			bRet = true;
			
		} while (false);
		
		return bRet;
	}
	
	/**
	 * Reads in_stream fully into memory in 8196-byte chunks and sends the bytes as the payload; a
	 * null in_stream sends an empty array. Reply bytes go to out_stream only when both are
	 * non-null. Any exception from reading, the native call or writing gives an empty string, and
	 * neither stream is closed here.
	 */
	public static String invoke(String func_addr, String func_data,
			InputStream in_stream, OutputStream out_stream) {
		
		String strRet = "";
		
		do {
			
			if (!isSetup) {
				break;
			}
			
			try {
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (in_stream != null) {
					byte[] buffer = new byte[8196];
					int readszie = -1;
					while((readszie = in_stream.read(buffer)) != -1) {
						out.write(buffer, 0, readszie);
					}
				}
				
				CCpltResult cpltResult = native_call(0, func_addr, func_data,
						out.toByteArray());

				if (out_stream != null && cpltResult._response_data != null) {
					out_stream.write(cpltResult._response_data);
				}
				
				strRet = cpltResult._response_string;
				
			} catch (Exception e) {
				break;
			}
			
		} while (false);
		

		return strRet;
	}
	
	/**
	 * The first call after the library loads collects device details, merges them into param and
	 * starts the library; later calls only forward param to "/var/set". A lookup that fails leaves
	 * its field as an empty string, so setup continues.
	 */
	public static void SetupSDK(Context ctx, String param) {
		
		do {
			
			if (!soLoaded) {
				break;
			}
			
			if (isSetup) {
				invoke("/var/set", param);
				break;
			}

			// Set before the "/var/set" calls below, because invoke, setProxyState and
			// setNetworkState all return early while it is false.
			isSetup = true;
			
			try {
				
				// If param is not valid JSON, this whole block is skipped and no device details
				// are sent, but the proxy, network and native setup below still run.
				JSONObject jsonObj = new JSONObject(param);
				
				String imei = "";
				try {
					TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
					imei = tm.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String pn = "";
				try {
				    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				    pn = tm.getLine1Number();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String mac = "";
				try {
					WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					mac = info.getMacAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String carrier = "";
				try {
					TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
					String IMSI = tm.getSubscriberId();
					// Keeps the first five characters of the subscriber ID. A null ID, or one
					// shorter than five characters, throws and leaves carrier empty.
					carrier = IMSI.substring(0, 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String appver = "";
				String appid = "";
				try {
					PackageManager manager = ctx.getPackageManager();
					PackageInfo packageInfo = manager.getPackageInfo(ctx.getPackageName(), 0);
					appver = packageInfo.versionName;
					appid = packageInfo.packageName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// For example, package p at version 1.2 on Android 9 gives "p/1.2 (Android 9;
				// en_US; " followed by manufacturer, model and product.
				String useragent = appid + "/" + appver + " (Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + "; " + Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.PRODUCT + ")";
					
				// Keys set here overwrite any keys of the same name in param.
				jsonObj.put("mac", mac);
				jsonObj.put("manufacturer"	, Build.MANUFACTURER);
				jsonObj.put("brand", Build.BRAND);
				jsonObj.put("model"  				, Build.MODEL);
				jsonObj.put("product"				, Build.PRODUCT);
				jsonObj.put("appver"				, appver);
				jsonObj.put("appid"					, appid);
				jsonObj.put("useragent"				, useragent);
				jsonObj.put("osversion", Build.VERSION.RELEASE);				
				jsonObj.put("imei", imei);
				jsonObj.put("pn", pn);
				jsonObj.put("os", "android");
				jsonObj.put("carrier", carrier);
				
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager windowManage = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				windowManage.getDefaultDisplay().getMetrics(dm);
				
				// Screen size in pixels as width x height, e.g. 1080 by 1920 gives "1080x1920".
				jsonObj.put("rp"	, String.format("%dx%d",dm.widthPixels,dm.heightPixels));
				
				invoke("/var/set", jsonObj.toString());
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ProxyChangedReceiver.setProxyState();
			NetworkChangedReceiver.setNetworkState(ctx);
			
			// Native setup runs last, after the values above were already pushed through
			// native_call.
			native_setupSDK(ctx.getAssets(), ctx.getCacheDir().getAbsolutePath(), ctx.getFilesDir()
					.getAbsolutePath());
			
		} while (false);
	}
	
	/**
	 * Passes the cache directory path to the native crash handler; unlike the other entry points,
	 * it checks neither soLoaded nor isSetup.
	 */
	public static void InstallCrashHandler(Context ctx) {
		native_crash_handler_install(ctx.getCacheDir().getPath());
	}
	
	private static native void native_setupSDK(AssetManager assets,
			String cache_path, String files_path);
	
	private static native void native_crash_handler_install(String cache_path);
	
	/**
	 * flag is 0 in every call shown; in_data is null except in the stream overload.
	 */
	private static native CCpltResult native_call(long flag,
			String func_addr, String func_data, byte[] in_data);

	/**
	 * Holds native_call's reply: every invoke returns the string, the bytes go only to out_stream,
	 * and the code goes only to ICpltListener.
	 */
	private class CCpltResult {
		
		private String _response_string;
		private byte[] _response_data;
		private int _response_code;
		
		public CCpltResult(String response_string, byte[] response_data,
				int response_code) {
			_response_string = response_string;
			_response_data = response_data;
			_response_code = response_code;

		}
	}

	/**
	 * Cached pool: each async invoke gets an idle or new thread, so calls are not queued behind
	 * one another.
	 */
	private static ExecutorService _es = Executors.newCachedThreadPool();

}
