// Stand-in for the store SDK's entry point (sign-in and billing are not rebuilt here). It shows no
// page: it keeps the last intent it was given and answers the callback at once with its current
// answer, by default a refusal (not logged in, unpaid, which 0). Only a test's own call to
// setAnswer gives another answer.
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	private static final String REFUSAL = "{\"errno\":-1,\"error_code\":-1,\"error_msg\":\"未登录\",\"which\":0}";
	private static String answer = REFUSAL;
	private static Intent lastIntent;

	public static void init(Context context) {
	}

	public static void destroy(Context context) {
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent, callback);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		lastIntent = intent;
		if (callback != null) {
			callback.onFinished(answer);
		}
	}

	/** The next pages' answer; null gives the refusal again. */
	public static void setAnswer(String json) {
		answer = json == null ? REFUSAL : json;
	}

	public static Intent getLastIntent() {
		return lastIntent;
	}
}
