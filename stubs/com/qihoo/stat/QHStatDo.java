// Stand-in for the store's statistics service (outside code): each event is written to the log
// under the tag QHStatDo.
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class QHStatDo {
	public static final String TAG = "QHStatDo";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void event(String id, HashMap<String, String> attributes) {
		Log.i(TAG, id + " " + attributes);
	}

	public static void OnExit() {
		Log.i(TAG, "OnExit");
	}
}
