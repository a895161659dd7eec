package com.platform.main.sdk.push;

/**
 * One local notification: its text, due time in milliseconds, caller key and notification id. The
 * timed-out flag marks one that has been shown.
 */
public class BTPushData {
	private String content;
	private long time;
	/**
	 * The caller key. PushTest shows that a second add with the same key does not replace the
	 * first.
	 */
	private String key;
	private int pushId;
	private boolean timeOut = false;

	/**
	 * Leaves every field at null or zero, for code that fills it through the setters.
	 */
	public BTPushData() {
	}

	public BTPushData(String content, long time, String key, int pushId) {
		this.content = content;
		this.time = time;
		this.key = key;
		this.pushId = pushId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPushId() {
		return pushId;
	}

	public void setPushId(int pushId) {
		this.pushId = pushId;
	}

	public boolean isTimeOut() {
		return timeOut;
	}

	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}
}
