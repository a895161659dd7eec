/*
 * Contract for a platform SDK adapter: initialize, login, exit and pay take a JSONObject, logout
 * takes nothing, two callbacks report a token or an error code, and getPlatform returns a string.
 */
package com.platform.main.sdk.base;

import org.json.JSONObject;

public interface InterfaceAndroidPlatform {
	
	public void initialize(JSONObject obj);

	public void onGotAuthorizationCode(String accessToken, String playerID);
	
	public void onGotError(int aErrorCode);
	
	public void login(JSONObject obj);
	
	public void logout();

	public void logoutCallBack();
	
	public void exit(JSONObject obj);
	
	public void pay(JSONObject obj);
	
	public String getPlatform();
}
