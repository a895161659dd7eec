/*
 * Starts the push service after the device finishes booting, but only when the assets file
 * bt.properties sets push to true. Every broadcast first reloads that file into proMap. Only
 * ACTION_BOOT_COMPLETED then checks the flag and sends the com.platform.pushservice action to this
 * package's service.
 */
package com.platform.main.sdk.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.platform.main.sdk.base.LogUnitils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

public class BTPushReceiver extends BroadcastReceiver {
	/**
	 * Filled from bt.properties on each receive. Since put overwrites, keys accumulate on the same
	 * instance and are never removed.
	 */
	private HashMap<String ,String> proMap ;
	private String TAG = "android logcat BTPushReceiver ";
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUnitils.printLog(TAG+" onReceive action="+intent.getAction());
		if (proMap == null)
			proMap = new HashMap<String, String>();
		getProperties(context);
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			LogUnitils.printLog(TAG+" onReceive action="+intent.getAction());
			// The value must be exactly the string true; a missing file or key leaves the service
			// unstarted.
			if (isMapKey("push")&&"true".equals(proMap.get("push"))) {
				LogUnitils.printLog(TAG+" start push");
				Intent serviceIntent = new Intent();
				// setPackage limits the implicit action to this app's own service.
				serviceIntent.setPackage(context.getPackageName());
				serviceIntent.setAction("com.platform.pushservice");
				context.startService(serviceIntent);
			}else {
				LogUnitils.printLog(TAG+" not containsKey push");
			}
		}
	}
	private boolean isMapKey(String mKey){
		LogUnitils.printLog(TAG+" isMapKey");
		return proMap.containsKey(mKey);
	}
	@SuppressLint("NewApi")
	private void getProperties(Context context){
		LogUnitils.printLog(TAG+" getProperties");
		try {
				Properties properties = new Properties();
				// A missing asset or a read error is caught below and only printed, leaving proMap
				// as it was.
				InputStream in = context.getAssets().open("bt.properties");
				properties.load(in);
				in.close();
				Set<String> set = properties.stringPropertyNames();  
				for(String key:set){
					LogUnitils.printLog(key+" : "+properties.getProperty(key));
					proMap.put(key, properties.getProperty(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
