// Stand-in for the EasyNDK bridge to the game's native side (not rebuilt here): each message the
// Java side sends to the game is written to the log under the tag AndroidNDKHelper.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
	public static final String TAG = "AndroidNDKHelper";
	/**
	 * Drops the receiver; EasyNDK keeps it to route calls from the native side.
	 */
	public static void SetNDKReciever(Object reciever) {
	}

	public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
		Log.i(TAG, methodToCall + " " + paramList);
	}
}
