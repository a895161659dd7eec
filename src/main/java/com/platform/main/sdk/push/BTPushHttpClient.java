package com.platform.main.sdk.push;

import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BTPushHttpClient {

	/**
	 * Returns the body of a successful GET, or "" when the request fails.
	 */
	public static String executeGet(String url) {
		// Stays "" for a non-200 status or any exception, so callers cannot tell an empty body
		// from a failed request.
		String result = "";
		try {
			HttpResponse resp = new DefaultHttpClient().execute(new HttpGet(url));
			if (resp.getStatusLine().getStatusCode() == 200) {
				// UTF-8 applies only when the response names no charset of its own.
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the string's UTF-8 bytes.
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff keeps each value in 0..255, so every byte gives exactly two digits. For
				// example, 10 gives "0a" and -1 gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Gives an empty string, not null, when MD5 or UTF-8 is unavailable.
			return "";
		}
	}
}
