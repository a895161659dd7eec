/*
 * Forwards system low-memory warnings to receiveCallBack through AndroidNDKHelper as a lowMemory
 * message. Unlike the message PlatformApplication sends, this one also carries isSystemWarning set
 * to "1".
 */
package com.platform.main.sdk.base;

import android.app.Activity;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;

public class TestActivty extends Activity {

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		try {
			JSONObject jsonResult = new JSONObject();  
			jsonResult.put("functionName", "lowMemory");
			jsonResult.put("isSystemWarning", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack" , jsonResult);
			Log.i("sdklib", "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
