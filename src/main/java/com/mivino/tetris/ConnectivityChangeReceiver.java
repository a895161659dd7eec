/*
 * Turns connectivity broadcasts into a code passed to native code through
 * AppActivity.setNetWorkType. The code is 0 when there is no connectivity service or no active
 * network, 1 for a connected mobile network and 2 for any other connected type. AppActivity
 * registers this receiver in onCreate.
 */
package com.mivino.tetris;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			checkNetWork(context);
		}
	}

	public void checkNetWork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			AppActivity.setNetWorkType(0);
		} else {
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				AppActivity.setNetWorkType(0);
			} else {
				System.out.println("===状态===" + activeNetInfo.getState());
				System.out.println("===类型===" + activeNetInfo.getTypeName());
				// If an active network exists but is not yet CONNECTED, for example while
				// connecting, nothing is sent and the last reported code stands.
				if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
					if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						AppActivity.setNetWorkType(1);
					} else {
						AppActivity.setNetWorkType(2);
					}
				}
			}
		}
	}

}
