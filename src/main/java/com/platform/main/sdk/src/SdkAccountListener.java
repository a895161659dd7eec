/*
 * Declares a single callback through which an implementer receives an integer error code.
 */
package com.platform.main.sdk.src;

/**
 * SDK登录回调接口
 */
public interface SdkAccountListener {
	public void onGotError(int errorCode);
}
