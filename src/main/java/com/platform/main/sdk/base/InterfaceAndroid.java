/*
 * Lifecycle hooks matching the Android Activity callbacks, for code that an activity forwards its
 * events to; only onCreate also receives the Activity with its saved state.
 */
package com.platform.main.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public interface InterfaceAndroid {
	public void onCreate(Bundle savedInstanceState, Activity act); // 创建
	public void onStart(); // 开始
	public void onResume(); // 重新获得焦点
	public void onPause(); // 失去焦点
	public void onStop(); // 结束
	public void onDestroy(); // 回收
	public void onLowMemory(); // 低内存
	public boolean onKeyDown(int keyCode, KeyEvent event); // 系统按键
}
