/*
 * Debug logging gated by the static logEnable flag; the one-argument form prints to standard
 * output, while the tagged form writes to the Android verbose log.
 */
package com.platform.main.sdk.base;

public class LogUnitils {
	/** 日志打印开关 正式发布时一定要改为false */
	public static boolean logEnable = false;

	public static void printLog(String log) {
		if (LogUnitils.logEnable) {
			System.out.println(log);
		}
	}
	
	public static void printLog(String tag , String log) {
		if (LogUnitils.logEnable) {
			 android.util.Log.v(tag , log);
		}
	}
}
