/*
 * Hosts the Cocos2d-x game view and connects it to Android services and to an optional platform
 * class. At class load, a static block loads native libraries and creates that class by
 * reflection. The activity then forwards its lifecycle callbacks and key events to it. Each
 * reflective call catches its exception, so a missing class or method leaves the game running.
 * Static helpers reach the activity through actInstance, which onCreate sets. The exit prompt goes
 * through mHandler as a message, so the dialog is built on the thread that created the activity.
 */
package com.mivino.tetris;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.umeng.mobclickcpp.MobClickCppHelper;

import java.lang.reflect.Method;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{

	PowerManager powerManager = null;
	/**
	 * Created in onCreate as a full wake lock; acquired in onResume and released in onPause, so
	 * the two calls stay paired each time the activity comes to the front.
	 */
	PowerManager.WakeLock wakeLock = null;
	// 网络监听接收器
	ConnectivityChangeReceiver mNetworkStateReceiver = null;
	public static Activity actInstance; // 当前Activity对象
	public static final int SHOW_PAY = 1; // 支付
	public static final int CALL_BACK = 2; // 支付回调
	public static final int HIDE_LOGO = 3; // 隐藏LOGO
	public static final int SHOW_EXIT = 4;
	private int buyType;
	private static     String  cypaysdk_app_secret             = "";
	protected static   Object  sdkObject=null;
	protected static Class<?>  sdkclass=null;
	/**
	 * Static, so the id from the latest showPay call is shared by all instances.
	 */
	private static  String orderID;

	static {
		// Runs once at class load, before onCreate. If the lookup fails, sdkclass or sdkObject
		// stays null, and the null checks below skip the platform calls.
		MobClickCppHelper.loadLibrary();
		
		try {
			sdkclass = Class.forName("com.platform.main.sdk.src.SdkBaseClass");
			sdkObject = sdkclass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	/**
	 * Returns the current activity typed as Object; it is null until onCreate has run.
	 */
	public static Object rtnActivity() {
		return actInstance;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before showToast is used or a message reaches mHandler, because the toast
		// and the exit dialog are built on actInstance.
		actInstance = this;
		powerManager = (PowerManager) super
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		// 初始化友盟统计
		MobClickCppHelper.init(this);
		// 注册网络监听广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkStateReceiver = new ConnectivityChangeReceiver();
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws.
		registerReceiver(mNetworkStateReceiver, filter);
		try{
			if(sdkclass != null){
				// Looks up onCreate(Bundle, Activity) on the loaded class; the saved state is null
				// on a fresh launch.
				Method method = sdkclass.getMethod ("onCreate",Bundle.class,Activity.class);
				method.invoke(sdkObject,savedInstanceState,this);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Maps item ids 1 to 5 to a price; any other id, including 0 or a negative one, gives 0.0. For
	 * example, id 3 returns 2.99.
	 */
	public static double getPrice(int itemId){
		double price = 0.0;
		switch (itemId) {
		case 1:
			price = 0.99;
			break;
		case 2:
			price = 1.99;
			break;
		case 3:
			price = 2.99;
			break;
		case 4:
			price = 3.99;
			break;
		case 5:
			price = 4.99;
			break;

		default:
			break;
		}
		return price;
	}
	
	/**
	 * Uses the same ids as getPrice: id 3 gives 290, and any id outside 1 to 5 gives 0.
	 */
	public static int  getCount(int itemId){
		int count = 0;
		switch (itemId) {
		case 1:
			count = 60;
			break;
		case 2:
			count = 150;
			break;
		case 3:
			count = 290;
			break;
		case 4:
			count = 460;
			break;
		case 5:
			count = 720;
			break;

		default:
			break;
		}
		return count;
	}
	
	public static String getChannel() {
		return "test";
	}

	public static native void exitApp();
	
	// 退出提示框
	public void showExit() {
		// Posts to mHandler instead of building the dialog here, so the UI work runs on the
		// handler's thread whatever thread calls this.
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_EXIT;
		msg.sendToTarget();
	}
	
	// 充值提示框
	public String showPay(int id) {
		buyType = id;
		// A random UUID with its hyphens removed, giving 32 hex characters; it is new on every
		// call and is returned even when no message is posted.
		orderID = UUID.randomUUID().toString().replaceAll("-", "");
		// An id of 0 or less only creates the order id and posts nothing.
		if(id > 0){
			Message msg = mHandler.obtainMessage();
			msg.what = SHOW_PAY;
			msg.sendToTarget();
		}
        return orderID;
	}
	
	public static native void buyItem(int buyType);
	public static native void setNetWorkType(int type);
	
	public static void showToast(String str){
		Toast.makeText(actInstance,str, Toast.LENGTH_SHORT).show();
	}
	
	public static void openUrl(String url){
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Pins the stock browser where the device has it; elsewhere any browser opens the link.
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		if (getContext().getPackageManager().resolveActivity(it, 0) == null) {
			it.setComponent(null);
		}
		// startActivity throws ActivityNotFoundException if no installed app can view the URL.
		getContext().startActivity(it);
	}
	
	// 退出提示框
	public Handler mHandler = new Handler() {
		// Only SHOW_EXIT is acted on; other codes reach default and are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOW_EXIT:
				if(sdkObject != null){
					try {
						// The platform exit method takes a JSONObject; an empty one is passed.
						Method showMethod = sdkclass.getMethod("exit",JSONObject.class);
						showMethod.invoke(sdkObject,new JSONObject());
						// Leaves the switch only when the platform exit call returned without
						// throwing.
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 没有SDK或SDK退出失败时显示默认退出框
				new AlertDialog.Builder(actInstance)
				.setTitle("退出游戏")
				.setMessage("你确定要退出游戏吗?")
				.setNegativeButton("再玩一会儿",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("一会儿再玩",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The native exit runs only after the player confirms.
								exitApp();
							}
						}).create().show();
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
		if(sdkObject != null){
			try {
				Method method = sdkclass.getMethod ("onResume");
				method.invoke(sdkObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		wakeLock.release();
		if(sdkObject != null){
			try {
				Method method = sdkclass.getMethod ("onPause");
				method.invoke(sdkObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消注册网络监听广播
		unregisterReceiver(mNetworkStateReceiver);
		if(sdkObject != null){
			try {
				Method method = sdkclass.getMethod ("onDestroy");
				method.invoke(sdkObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(sdkObject != null){
			try {
				Method method = sdkclass.getMethod ("onStart");
				method.invoke(sdkObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(sdkObject != null){
			try {
				Method method = sdkclass.getMethod ("onStop");
				method.invoke(sdkObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(sdkObject != null){
			try {
				Method method = sdkclass.getMethod ("onLowMemory");
				method.invoke(sdkObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(sdkObject != null){
			try {
				Method method = sdkclass.getMethod ("onKeyDown",int.class,KeyEvent.class);
				// A true result consumes the key. False, a null result (which fails to unbox and
				// is caught) or any exception falls through to the default key handling.
				if((Boolean)method.invoke(sdkObject,keyCode,event)){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
