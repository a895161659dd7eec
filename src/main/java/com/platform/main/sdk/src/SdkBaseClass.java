/*
 * Connects a native game layer, reached through AndroidNDKHelper, to the Matrix game-center SDK.
 * Game requests such as initialize, login, pay, logout and changeUser each build an Intent aimed
 * at ContainerActivity. The Intent carries a bundle whose function_code picks the SDK screen, and
 * it is launched with Matrix.invokeActivity or Matrix.execute. The SDK answers with JSON strings
 * passed to IDispatcherCallback fields, which parse them and send JSON back to the native side as
 * "receiveCallBack" or "receiveLoginInfo". pay, doSdkPay and mPayCallback share payment state
 * through inPay, payDesc and the static validity flags, and successful payments reach the game
 * only after passing through mPayHandler.
 */
package com.platform.main.sdk.src;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.base.InterfaceAndroidSdk;
import com.platform.main.sdk.base.PlatformUtil;
import com.platform.main.sdk.src.qihoo.bean.QihooPayInfo;
import com.platform.main.sdk.src.qihoo.bean.QihooUserInfo;
import com.platform.main.sdk.src.qihoo.bean.TokenInfo;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360sdk入口类
 */
public class SdkBaseClass extends InterfaceAndroidSdk implements SdkAccountListener {
	private static final String TAG = "SdkBaseClass";
	
	/**
	 * Message.what value that mPayCallback sends and mPayHandler matches in order to report a
	 * finished payment.
	 */
	public static final int PAY_CALL_BACK = 0x1;
	/**
	 * Sent as the response_type entry in both the login bundle and the switch-account bundle.
	 */
	protected static final String RESPONSE_TYPE_CODE = "code";
	
	/**
	 * These static flags are shared by every instance. doSdkPay refuses to start a payment while
	 * either one is false. mPayCallback sets them on certain error codes, and getUserInfo sets
	 * both back to true after a login.
	 */
	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true;
	/**
	 * Set back to false when a login starts and when a login token is parsed. checkLoginInfo drops
	 * its login requirement only while this is true.
	 */
	private boolean mIsInOffline = false;
	protected QihooUserInfo mQihooUserInfo;
	/**
	 * Token parsed from the latest login result. If it is null or empty, mLoginCallback reports an
	 * error instead of a login.
	 */
	protected String mAccessToken = null;
	/**
	 * Filled by initialize from "payurl" and used as the notify URI in every pay request.
	 */
	public String SERVERNOTIFYURL = "";
	/**
	 * Not assigned in this class, so pay passes an empty rate unless a subclass or caller sets it.
	 */
	public String EXCHANGE_RATE = "";
	/**
	 * "2" selects landscape in login, logout, changeUser and pay. Any other value, including the
	 * empty default, gives portrait.
	 */
	public String SCREENORIENT = "";
	/**
	 * Set to true only when onGotAuthorizationCode receives a non-empty code; nothing here resets
	 * it.
	 */
	private boolean isLogin = false;
	
	/**
	 * Most recently constructed instance, used by the static showToolBar. It stays null until the
	 * constructor has run.
	 */
	protected static SdkBaseClass instances = null;
	
	/**
	 * Created when the class loads. Its only use is to post the delayed process exit in
	 * mQuitCallback.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Registers this object to receive NDK messages and records it for the static entry points.
	 */
	public SdkBaseClass(){
		AndroidNDKHelper.SetNDKReciever(this);
		instances=this;
	}
	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		// The stats module is initialized first so that the onCreateBegin event can be recorded
		// before Matrix and push start up.
		QHStatDo.init(activity);
		event("onCreateBegin", null);
    	Matrix.init(activity);
		QPushAgent.init(activity);
		event("onCreateEnd", null);
		super.onCreate(savedInstanceState,activity);
		
	}

	@Override
	public void onStart() {
		System.out.println("sdk onStart");
		super.onStart();
	}

	/**
	 * Starts the SDK login screen. Its JSON result is handled by mLoginCallback.
	 */
	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		mIsInOffline = false;

		event("loginBegin", null);
		Intent intent = getLoginIntent(isLandScape,isBgTransparent);
		Matrix.invokeActivity(gameactivity, intent, mLoginCallback);

	}
	/**
	 * Its result goes to mAccountSwitchCallback, which reads the code directly rather than a
	 * token.
	 */
	protected void doSdkSwitchAccount(boolean isLandScape, boolean isBgTransparent) {
		Intent intent = getSwitchAccountIntent(isLandScape,isBgTransparent);
		Matrix.invokeActivity(gameactivity, intent, mAccountSwitchCallback);
	}
	/**
	 * 调起360支付页面，token或QT失效时只提示，不发起支付
	 */
	protected void doSdkPay(boolean isLandScape, boolean isFixed, QihooPayInfo payInfo) {
		if (!isAccessTokenValid) {
			// Clearing inPay here lets pay accept the next request, because no pay callback will
			// ever arrive for a refused payment.
			inPay = false;
			Toast.makeText(gameactivity, PlatformUtil.getRes(gameactivity, "access_token_invalid","string"), 
					Toast.LENGTH_SHORT).show();
		} else if (!isQTValid) {
			inPay = false;
			Toast.makeText(gameactivity, PlatformUtil.getRes(gameactivity, "qt_invalid","string"),
					Toast.LENGTH_SHORT).show();
		} else {
			// getPayIntent already writes function_code into the bundle. The extra put keeps that
			// same value and adds an opaque background flag.
			Intent intent = getPayIntent(isLandScape,payInfo);
			intent.putExtra("function_code", 1025);
			intent.putExtra("login_bg_transparent", false);
			Matrix.invokeActivity(gameactivity, intent, mPayCallback);
		}
	}

	/**
	 * 360sdk退出功能
	 */
	protected void doSdkQuit(boolean isLandScape) {
		// Whether the game actually ends is decided later by mQuitCallback, from the "which" field
		// it receives.
		Intent intent = getQuitIntent(isLandScape);
		Matrix.invokeActivity(gameactivity, intent, mQuitCallback);
	}

	/**
	 * 论坛
	 */
	protected  void doSdkBBS(boolean isLandScape) {
		Intent intent = getBBSIntent(isLandScape);
		// A null callback means nothing is done with whatever the forum screen returns.
		Matrix.invokeActivity(gameactivity, intent, null);
	}

	/**
	 * 客服
	 */
	protected void doSdkCustomerService(boolean isLandScape) {
		Intent intent = getCustomerServiceIntent(isLandScape);
		Matrix.invokeActivity(gameactivity, intent, null);
	}


	/**
	 * 实名注册
	 */
	protected void doSdkRealNameRegister(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
		
		Intent intent = getRealNameRegisterIntent(isLandScape,isBgTransparent,qihooUserId);
		Matrix.invokeActivity(gameactivity, intent, mRealNameRegisterCallback);
	}
	/**
	 * 绑定手机号
	 */
	protected void doSdkBindPhoneNum(boolean isLandScape) {
		
		Intent intent = getBindPhoneNumIntent(isLandScape);
		Matrix.invokeActivity(gameactivity, intent, mBindPhoneNumCallback);
	}
	/**
	 * 论坛发帖，附带截图路径
	 */
	protected void doSdkBBSPost(boolean isLandScape) {
		Intent intent = getBBSPostIntent(isLandScape);
		Matrix.invokeActivity(gameactivity, intent, null);
	}
	
	/**
	 * 启动游戏中心设置页面。
	 * 
	 * @param isLandScape true，表示横屏；false，表示竖屏。<br> 
	 */

	private void doSdkSettings(boolean isLandScape) {
		// Uses execute rather than invokeActivity, with a callback that ignores its result. The
		// only caller in this class is showToolBar.
		Intent intent = getSettingIntent(isLandScape);
		Matrix.execute(gameactivity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
			}
		});
	}


	/**
	 * Every get*Intent helper follows one pattern: it fills a Bundle and aims an Intent at
	 * ContainerActivity, and only the function_code and the extras differ. This one also turns off
	 * the auto-login switch, which the switch-account bundle leaves unset.
	 */
	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 257);
		bundle.putBoolean("show_dlg_on_failed_autologin", true);
		bundle.putBoolean("show_autologin_switch", false);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}


	private Intent getSwitchAccountIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent",isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 258);
		bundle.putBoolean("show_dlg_on_failed_autologin", true);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Copies every field of payInfo into the bundle through its getters, so payInfo must not be
	 * null. Fields that were never set are passed as whatever the getters return.
	 */
	protected Intent getPayIntent(boolean isLandScape, QihooPayInfo payInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", payInfo.getAccessToken());
		bundle.putString("qihoo_user_id", payInfo.getQihooUserId());
		bundle.putString("amount", payInfo.getMoneyAmount());
		bundle.putString("rate", payInfo.getExchangeRate());
		bundle.putString("product_name", payInfo.getProductName());
		bundle.putString("product_id", payInfo.getProductId());
		bundle.putString("notify_uri", payInfo.getNotifyUri());
		bundle.putString("app_name", payInfo.getAppName());
		bundle.putString("app_user_name", payInfo.getAppUserName());
		bundle.putString("app_user_id", payInfo.getAppUserId());
		bundle.putString("app_ext_1", payInfo.getAppExt1());
		bundle.putString("app_ext_2", payInfo.getAppExt2());
		bundle.putString("app_order_id", payInfo.getAppOrderId());
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 填写充值信息
	 */
	protected QihooPayInfo getQihooPayInfo(boolean isFixed, int moneyAmount) {
		String accessToken = "";
		String qihooUserId = "";
		QihooPayInfo qihooPay = new QihooPayInfo();
		qihooPay.setAccessToken(accessToken);
		qihooPay.setQihooUserId(qihooUserId);
		qihooPay.setMoneyAmount(String.valueOf(moneyAmount));
		qihooPay.setNotifyUri(SERVERNOTIFYURL);
		qihooPay.setAppName(gameactivity.getString(PlatformUtil.getRes(gameactivity, "app_name","string")));
		qihooPay.setAppUserName(gameactivity.getString(PlatformUtil.getRes(gameactivity, "app_name","string")));
		qihooPay.setAppOrderId("");
		return qihooPay;
	}

	
	private Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent,
			String qihooUserId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 260);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	private Intent getBindPhoneNumIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 2054);
		bundle.putBoolean("screen_orientation", isLandScape);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	private Intent getSettingIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 2053);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getBBSPostIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 2049);
		// The path is the external-storage root with a fixed relative screenshot file appended.
		bundle.putString("snap_path", Environment.getExternalStorageDirectory()+"/DCIM/screenshot/20130621152522.png");
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Returns null for empty input, a nonzero errno, missing fields or malformed JSON. For
	 * example, {"errno":0,"data":{"code":"abc"}} gives "abc" and {"errno":2} gives null.
	 */
	private String parseAuthorizationCode(String loginDataString) {
		String code = null;
		if (!TextUtils.isEmpty(loginDataString)) {
			try {
				JSONObject jsonRes = new JSONObject(loginDataString);
				int errCode = jsonRes.getInt("errno");
				if (errCode == 0) {
					JSONObject jsonData = jsonRes.getJSONObject("data");
					if (jsonData != null) {
						code = jsonData.getString("code");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Logs only whether a code was found, never the code itself.
		Log.d(TAG, "parseAuthorizationCode, found=" + (code != null));

		return code;
	}
	/**
	 * 从服务器查询当前用户的防沉迷信息，对查询结果的判断必须由游戏方实现。
	 * @param qihooUserId 这里是用户的id，即uid，通过接口的onFinish的result获得。
	 * @param accessToken 用户的token
	 * @param type 查询类型，3为启动游戏时的查询
	 */
	
	protected void doSdkAntiAddictionQuery(final String qihooUserId, final String accessToken, final int type) {
		// The query runs through execute, and the callback below decides what happens next from
		// the returned status.
		Intent intent = getAntiAddictionIntent(qihooUserId,accessToken);
		//使用Execute方式
		Matrix.execute(gameactivity, intent, new IDispatcherCallback() {
			
			@Override
			public void onFinished(String data) {
				Log.d("demo,anti-addiction query result = ", data);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject resultJson = new JSONObject(data);
						int error_code = resultJson.getInt("error_code");
						if(error_code == 0){
							JSONObject content = resultJson.getJSONObject("content");
							JSONArray ret = content.getJSONArray("ret");
							Log.d(TAG, "ret data = " + ret);
							// Only the first element of "ret" is read. An empty array throws a
							// JSONException, which is caught below, so nothing follows.
							JSONObject result = ret.getJSONObject(0);
							int stat = result.getInt("status");
							Log.d(TAG, "status = " + stat);
							if (stat == 0) {
								//0表示未实名注册的用户，需要调用realnameregister进行注册
								doSdkRealNameRegister(false, false, qihooUserId);
							} else if(stat == 1){
								if(type == 3){
									//3为启动游戏时的查询，查询如果是已经实名注册的用户，则判断是否健康游戏<br>
									//需要游戏方自己实现
								}
								
		                	}
		                }
		             }catch(JSONException e){
		            	 e.printStackTrace();
		             }
				}
			}
		});
	}
	
	
	/**
	 * Unlike the screen intents, this bundle carries no orientation, only the credentials and the
	 * function code.
	 */
	private Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 2052);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	protected void doSdkSmsPay() {
		// Launched without a callback, so the outcome of an SMS payment is never reported to the
		// game.
		Intent intent = getSmsPayIntent();
		Matrix.execute(gameactivity, intent,null);
	}
	private Intent getSmsPayIntent() {
		// Supplies an empty token and user id plus the configured notify URI. The SMS-specific
		// entries below are fixed literals, not values from the game.
		QihooPayInfo payInfo = getQihooPayInfo(true, 0);
		Bundle bundle = new Bundle();
		bundle.putString("access_token", payInfo.getAccessToken());
		bundle.putString("qihoo_user_id", payInfo.getQihooUserId());
		bundle.putString("rate", payInfo.getExchangeRate());
		bundle.putString("product_name", payInfo.getProductName());
		bundle.putString("product_id", payInfo.getProductId());
		bundle.putString("notify_uri", payInfo.getNotifyUri());
		bundle.putString("app_name", payInfo.getAppName());
		bundle.putString("app_user_name", payInfo.getAppUserName());
		bundle.putString("app_user_id", payInfo.getAppUserId());
		//sms 参数
		bundle.putString("amount", "200");
		bundle.putString("cp_id", "C00111");
		bundle.putString("cp_serviceid", "120123002000");
		bundle.putString("consumer_code", "120123002001");
		
		bundle.putInt("function_code", 1026);
		
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	private Intent getBBSIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		// Uses the same function_code as getBBSPostIntent. The post variant differs only by adding
		// a snap_path.
		bundle.putInt("function_code", 2049);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getCustomerServiceIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 2057);
		Intent intent = new Intent(gameactivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            // 必须首先解析accessToken
            mAccessToken = parseAccessTokenFromLoginResult(data);
            // parseAccessTokenFromLoginResult returns null on any failure, so malformed data takes
            // the else branch and sends one error report.
            if (!TextUtils.isEmpty(mAccessToken)) {
                            
                            mIsInOffline = false;
                            mQihooUserInfo = null;
                            boolean isCallbackParseOk = false;
                            try {
                            	JSONObject jsonRes = new JSONObject(data);
                            	// optInt yields 0 when "errno" is absent, so a missing code is
                            	// handled like a success and the token check decides the outcome.
                            	int errorNo = jsonRes.optInt("errno");
                            	String errMsg = jsonRes.optString("data");
                            	switch (errorNo) {
        						case 0:
        							//首先判断token是否有效
        							TokenInfo tInfo = TokenInfo.parseJson(errMsg);
        							if(tInfo != null){
        								if (tInfo.isValid()) {
        									isCallbackParseOk = true;
        									Log.d(TAG, "mLoginCallback, token is valid");
        									// The access token is passed in the code position, so
        									// the native side receives the token as "sid".
        									onGotAuthorizationCode(tInfo.getAccessToken(),"");
        									event("loginEnd", null);
        								}       								
        							}
        							break;
        						case -1://登陆取消
        						default:
        							if (!TextUtils.isEmpty(errMsg)) {
        							}
        							break;
        						}
                            } catch (JSONException e) {
        						e.printStackTrace();
        					}
                            // Any path that did not confirm a valid token sends exactly one error
                            // report. This covers cancellation (-1), other errno values, an
                            // invalid or unparsed token, and a JSON failure.
                            if (!isCallbackParseOk) {
                            	onGotError(-1);
                            }
            } else {
            	onGotError(-1);
            }
        }
    };
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
        	Log.d(TAG, "mAccountSwitchCallback, data received");

            // There is no error branch. A null code makes onGotAuthorizationCode do nothing, so a
            // failed switch sends nothing to the native side.
            String code = parseAuthorizationCode(data);

            onGotAuthorizationCode(code,"");
        }
    };
    /**
     * Guards pay against overlapping requests. pay sets it, and it is cleared by a doSdkPay
     * refusal, a pay parameter error, or any pay callback.
     */
    private boolean inPay = false;
    /**
     * Holds "appUid|payType|coins" built in pay, and is sent to the game as the payment data on
     * success.
     */
    private String payDesc = "";
    /** 
	* 支付回调，此处返回的是JSON格式字符串 
	* 
	*/  
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
    	@Override
    	public void onFinished(String data) {
    		//支付完成 不论成功与否 释放支付开关
    		inPay = false;
    		// Empty data produces neither a toast nor a message to the game.
    		if (!TextUtils.isEmpty(data)) {
				boolean isCallbackParseOk = false;
				try {
					JSONObject jsonRes = new JSONObject(data);
					int error_code = jsonRes.optInt("error_code");
					// Set before the switch, so any parseable JSON counts as handled. Codes not
					// listed below are ignored silently.
					isCallbackParseOk = true;
					switch (error_code) {
					case -2:
					// -2 and 0 are both reported through mPayHandler as a successful payment
					// carrying payDesc.
					case 0:
						Message msg = mPayHandler.obtainMessage();
						msg.obj = payDesc;
						msg.what = PAY_CALL_BACK;
						msg.sendToTarget();

						// Clearing payDesc means any later result for this payment arrives empty,
						// and PayCallBack sends nothing for it.
						payDesc = "";
						break;
					case -1:
					case 1:
						// These codes show the SDK's own error_msg and make both the token and the
						// QT usable again.
						isAccessTokenValid = true;
						isQTValid = true;
						String error_msg = jsonRes.optString("error_msg");
						Toast.makeText(gameactivity, error_msg, Toast.LENGTH_SHORT)
								.show();
						break;
					// Marking the token invalid makes every later doSdkPay show a message and skip
					// the payment until a new login (or a -1 or 1 result) resets the flag.
					case 4010201:
						isAccessTokenValid = false;
						Toast.makeText(
								gameactivity,
								PlatformUtil.getRes(gameactivity, "access_token_invalid","string"),
								Toast.LENGTH_SHORT).show();
						break;
					case 4009911:
						// Works like the token case above, but blocks payments through the QT flag
						// with its own message.
						isQTValid = false;
						Toast.makeText(gameactivity,
								PlatformUtil.getRes(gameactivity, "qt_invalid","string"),
								Toast.LENGTH_SHORT).show();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached only when data was not valid JSON.
				if (!isCallbackParseOk) {
					Toast.makeText(
							gameactivity,
							gameactivity.getString(PlatformUtil.getRes(gameactivity,
									"data_format_error","string")),
							Toast.LENGTH_LONG).show();
				}
    		}
    	}
    };
    private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mRealNameRegisterCallback, data is " + data);
			
		}
	};
	
	/**
	* 账号注销结果
	* {"which":-1,"isLandscape":true}
	* which为0或1时不退出游戏，其余情况结束游戏
	*/
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mQuitCallback, data is " + data);
			
			try {
      			JSONObject jsonRes = new JSONObject(data);
      			// A missing "which" defaults to -1, which leads to the exit branch.
      			int which = jsonRes.optInt("which", -1);
      			if (which == 0 || which == 1) {
      				// 不需要finish
      			} else {
      				// The exit runs 200 ms later on mHandler. The isFinishing check stops it from
      				// acting on an activity that is already closing.
      				mHandler.postDelayed(new Runnable() {
      					@Override
      					public void run() {
	              			if (!gameactivity.isFinishing()) {
	                			QHStatDo.OnExit();
	                			gameactivity.finish();
	                			System.exit(0);
	              			}
  						}
  					}, 200);
      			}
      		} catch (JSONException e) {
      			e.printStackTrace();
      		}
		}
	};
	private IDispatcherCallback mBindPhoneNumCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mBindPhoneNumCallback, data is " + data);
		}
	};
	
	@Override
	public void exit(JSONObject prms) {
		logout();
		
	}

	@Override
	public String getPlatform() {
		return "360";
	}

	
	/**
	 * A null attribute map is replaced with a new one. A map passed in by the caller is modified,
	 * because a "model" entry is added to it before sending.
	 */
	public static void event(String id, HashMap<String, String> attributes) {
	    Log.d("sanguo enent",id);
	    if (attributes == null) {
	        attributes = new HashMap<String, String>();
	    }
	    attributes.put("model", getModel());
	    QHStatDo.event(id, attributes);
	}
	
	/**
	 * Any exception, such as missing "data" or "access_token", is caught and yields null.
	 */
	private String parseAccessTokenFromLoginResult(String res) {
        String at = null;
        try {
        	at = new JSONObject(res).getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return at;
    }
	/**
	 * Returns false and shows a toast when not offline and the user info is null or invalid.
	 * Otherwise it returns true.
	 */
	private boolean checkLoginInfo(QihooUserInfo qihooUserInfo) {
        boolean flag = true;
        if (!mIsInOffline && (qihooUserInfo == null || !qihooUserInfo.isValid())) {
            // 需要登录
            Toast.makeText(gameactivity, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }
	/**
	 * Ignores its argument and only makes both payment flags valid again.
	 */
	private void getUserInfo(QihooUserInfo qihooUserInfo) {
        isAccessTokenValid = true;
        isQTValid = true;
        
    }
	@Override
	public void initialize(JSONObject prms) {
		// Both keys are read in one try block, so a missing "payurl" also leaves SCREENORIENT
		// unread, and it stays "". SDKInitEnd with status "true" is sent whether or not reading
		// succeeded.
		try {
			SERVERNOTIFYURL = prms.getString("payurl");
			SCREENORIENT = prms.getString("screentOrient");
		} catch (Exception e) {
			e.printStackTrace();
		}
		event("init", null);
		
		JSONObject result = new JSONObject();
		try {
			result.put("status", "true");
			result.put("functionName", "SDKInitEnd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", result);
	}
	@Override
	public void login(JSONObject prms) {
		// prms is ignored. The login background is always transparent, and only the orientation
		// varies.
		if("2".equals(SCREENORIENT)){
			doSdkLogin(true,true); //横屏登录
		}else{
			doSdkLogin(false,true); //竖屏登录
		}
	}
	
	@Override
	public void handleInfonFromLua(JSONObject prms) {
		int typeIndex = 0;
		try {
			// A missing "type" leaves index 0. The value picks an enum constant by ordinal, and
			// only K_ENTER_THEGAMEHALL has an effect here.
			String type = prms.getString("type");
			typeIndex = Integer.parseInt(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InterfaceAndroidSdk.fanctionType fanctionTypeValue = InterfaceAndroidSdk.fanctionType.values()[typeIndex];
		switch (fanctionTypeValue) {
		case K_ENTER_THEGAMEHALL:
			event("enterGameCenter", null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a fixed success state with num 1. For example, msg "1001|2|6" sends
	 * {"data":"1001|2|6","state":"1","num":1,"functionName":"payCallBack"}.
	 */
	protected void PayCallBack(String msg) {
		if(msg == null || "".equals(msg))
			return;
		JSONObject result = new JSONObject();
		try {
			result.put("data",msg);
			result.put("state", "1");//1成功，0失败
			result.put("num",1);
			result.put("functionName", "payCallBack");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", result);
	}
	
	@Override
	public void logout() {
		// Both orientations open the quit screen, so logging out goes through the same path as
		// exiting.
		if("2".equals(SCREENORIENT)){
			doSdkQuit(true);			
		}else{
			doSdkQuit(false);		
		}		
	}

	public void changeUser() {
		if("2".equals(SCREENORIENT)){
			doSdkSwitchAccount(true,true);
		}else{
			doSdkSwitchAccount(false,true);
		}
	}

	@Override
	public void logoutCallBack() {
        // The message carries only the function name and no status.
        JSONObject result = new JSONObject();
		try {
			result.put("functionName", "logout");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", result);
	}

	public static String getPlatformName() {
		return "Android_360";
	}
	
	@Override
	public void onGotAuthorizationCode(String code, String token) {
		// An empty code sends nothing and leaves isLogin unchanged; state "0" tells the game the
		// login worked, and the new login makes the token and QT valid again.
		if(!TextUtils.isEmpty(code)){
			JSONObject result = new JSONObject();
			try {
				// The token parameter is not used. Only the code goes to the game, as "sid".
				result.put("sid",code);
				result.put("state", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveLoginInfo", result);
			isLogin = true;
			getUserInfo(mQihooUserInfo);
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so handleMessage runs on the looper of the
	 * thread that constructed this object. That is where PayCallBack is called.
	 */
	public Handler mPayHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case PAY_CALL_BACK:
				PayCallBack((String)msg.obj);
				break;
			}
		}
	};
	
	@Override
	public void pay(JSONObject prms) {
		// While a payment is in progress, further pay calls are dropped without any reply.
		if(!inPay){
			inPay = true;
			payDesc = "";
			QihooPayInfo  qihooPay = new QihooPayInfo();
			Log.v("SampleSelector", "传过来的参数是 : "+ prms.names());
			try {
				qihooPay.setAccessToken(prms.getString("access_token"));
				qihooPay.setQihooUserId(prms.getString("userid"));
				// coins are multiplied by 100 before being sent. For example, coins 6 becomes
				// "600".
				qihooPay.setMoneyAmount(String.valueOf(prms.getInt("coins")*100));
				qihooPay.setProductName(prms.getString("product_name"));
				qihooPay.setProductId(prms.getString("product_id"));
				qihooPay.setNotifyUri(SERVERNOTIFYURL);
				qihooPay.setExchangeRate(EXCHANGE_RATE);
				qihooPay.setAppName(gameactivity.getString(PlatformUtil.getRes(gameactivity, "app_name","string")));
				qihooPay.setAppUserName(prms.getString("appUname"));
				qihooPay.setAppUserId(prms.getString("appUid"));
				String payType = prms.getString("payType");
				String amount = prms.getString("coins");
				// Example: appUid "1001", payType "2" and coins "6" build payDesc "1001|2|6". An
				// empty payType or coins leaves out its segment.
				payDesc = prms.getString("appUid");
				if (!isNullOrEmpty(payType)) {
					payDesc=payDesc+"|"+payType;
				}
				if (!isNullOrEmpty(amount)) {
					payDesc=payDesc+"|"+amount;
				}
				Log.d("payDesc:", payDesc);
				qihooPay.setAppExt1(prms.getString("appUid")+"|"+prms.getString("appUname"));
				// uid and serverTime are joined with no separator. For example, "42" and "900"
				// give order id "42900".
				qihooPay.setAppOrderId(prms.getString("uid")+prms.getString("serverTime"));
			} catch (JSONException e) {
				// Any missing key aborts the payment. inPay is cleared so the next call works, and
				// nothing is sent to the game.
				inPay = false;
				e.printStackTrace();
				return;
			}
			
			
			if("2".equals(SCREENORIENT)){
				doSdkPay(true,true,qihooPay); //支付
						
			}else{
				doSdkPay(false,true,qihooPay); //支付				
			}
		}
	}
	
	@Override
	public void onGotError(int errorCode) {
		// errorCode is not used. Every failure sends the same empty sid with state "1".
		JSONObject result = new JSONObject();
		try {
			result.put("sid", "");
			result.put("state", "1");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveLoginInfo", result);
	}
	
	@Override
	public void onDestroy() {
		// The superclass teardown runs first, then the SDK is released for the game activity.
		super.onDestroy();
		Matrix.destroy(gameactivity);
	}

	public static void showToolBar() {
		// Depends on an instance having been constructed. It always opens the settings screen in
		// portrait.
		instances.doSdkSettings(false);
	}

}
