package com.mivino.tetris;

import com.easyndk.classes.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as the launcher does and reads what the Java side sent to the game. */
public class Game {
	public static AppActivity start() {
		// setup() runs create, start, postCreate, resume and visible, as a real launch does.
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	public static Object sdk() {
		return AppActivity.sdkObject;
	}

	/** The messages sent to the game whose method or functionName is the given name. */
	public static List<JSONObject> sent(String name) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG)) {
			// Each log line is a name, one space, then the JSON message.
			int space = item.msg.indexOf(' ');
			JSONObject json = new JSONObject(item.msg.substring(space + 1));
			// A message matches on either its leading name or its functionName field.
			if (item.msg.substring(0, space).equals(name) || name.equals(json.optString("functionName"))) {
				found.add(json);
			}
		}
		return found;
	}

	/** Waits up to 10 s for a background thread's result: the first non-null answer. */
	public static <T> T await(Callable<T> found) throws Exception {
		// 100 tries 100 ms apart make about 10 s, plus the time spent in call().
		for (int i = 0; i < 100; i++) {
			T result = found.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
