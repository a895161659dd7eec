/*
 * Creates a WeChat API handle once and then shares a web page through it. initWX creates and
 * registers the handle, and shareWeixin builds a page message from the JSON and sends it as a
 * request.
 */
package com.platform.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat share, loaded by name from InterfaceAndroidSdk.shareWeixin.
 */
public class ShareHelper {
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	/**
	 * Both methods use this handle, and only initWX assigns it, so initWX has to run before
	 * shareWeixin sends anything.
	 */
	private static IWXAPI api;

	public static void initWX(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * Sends a web page with the json's url, title and description to a WeChat chat.
	 */
	public static void shareWeixin(JSONObject prms) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = prms.optString("url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = prms.optString("title");
		msg.description = prms.optString("description");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request a transaction tag that differs from
		// any request made in another millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
