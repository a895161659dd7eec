// Stand-in for the store SDK's callback type (sign-in and billing are not rebuilt here).
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
