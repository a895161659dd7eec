package com.platform.main.sdk.src.qihoo.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token part of a login result.
 */
public class TokenInfo {
	private String accessToken;

	/**
	 * Reads the login result's data object; null when it is not JSON.
	 */
	public static TokenInfo parseJson(String str) {
		try {
			JSONObject json = new JSONObject(str);
			TokenInfo tokenInfo = new TokenInfo();
			// optString gives "" for a missing key, so an object without a token still parses but
			// is not valid.
			tokenInfo.accessToken = json.optString("access_token");
			return tokenInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			// Null only for text that is not JSON. Callers must still check isValid.
			return null;
		}
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(accessToken);
	}

	public String getAccessToken() {
		return accessToken;
	}
}
