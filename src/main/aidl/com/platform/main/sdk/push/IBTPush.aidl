package com.platform.main.sdk.push;

interface IBTPush {
	void addPush(String contents, long time, String key);
	void clear();
	String getPushToken();
	void setPushPid(String pid);
	void setPushUrl(String url);
	void setTickTime(int tick);
	void cancelPush(String key);
	void cancelAll();
}
