/*
 * Shows a splash layout that is looked up by its name at run time. After delaytime milliseconds
 * (2000), it starts AppActivity and finishes itself, so Back does not return to the splash.
 */
package com.mivino.tetris;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class SplashView extends Activity {
	private static int delaytime = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置显示资源文件
		int resID = getRes(getBaseContext(), "splash", "layout");
		// getIdentifier returns 0 when no layout named splash exists; the screen then stays
		// without content but the timed switch still happens.
		if (resID > 0) {
			setContentView(resID);
		}

		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashView.this, AppActivity.class);
				SplashView.this.startActivity(intent);
				SplashView.this.finish();
			}
		}, delaytime);
	}

	/**
	 * Resolves a resource id by name and type in this app's package, logging an error and
	 * returning 0 when none is defined.
	 */
	private int getRes(Context context, String resource, String type) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		Log.i("zyx", "package=" + packageName);
		int identifier = resources.getIdentifier(resource, type, packageName);
		if (identifier == 0) {
			Log.e("ZYXSDK", "resource " + resource + ", type " + type + ", undefined.");
		}
		return identifier;
	}
}
