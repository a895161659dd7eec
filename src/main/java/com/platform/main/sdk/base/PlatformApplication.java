/*
 * Sends a lowMemory message to receiveCallBack through AndroidNDKHelper whenever the system
 * reports low memory. Because onCreate calls onLowMemory directly, the same message also goes out
 * once at each process start.
 */
package com.platform.main.sdk.base;

import android.app.Application;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;

public class PlatformApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		onLowMemory();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		try {
			JSONObject jsonResult = new JSONObject();  
			jsonResult.put("functionName", "lowMemory");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack" , jsonResult);
			Log.i("sdklib", "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
