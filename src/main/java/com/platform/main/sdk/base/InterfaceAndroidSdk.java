/*
 * Connects a Cocos2d-x game activity to Android services. onCreate loads the bt.properties asset
 * into proMap, chains a process-wide uncaught-exception handler and registers this object as the
 * NDK message receiver. It also starts a one-second timer that counts foreground seconds and
 * checks memory every minute, takes a screen wake lock and posts a launch-tracking request. Native
 * code and Lua call the static and JSONObject-taking methods, and answers go back through
 * AndroidNDKHelper.SendMessageWithParameters to "receiveCallBack" with a "functionName" key.
 * Crashes reported through onNativeCrashed, onCrashed and the exception handler all end in
 * sendDataByPost as form-encoded POSTs. Static helpers read the instances field, so onCreate must
 * run before any of them.
 */
package com.platform.main.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.push.IBTPush;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract bridge whose getPlatform and exit come from its interfaces or a subclass; getGameName,
 * preExit and handleInfonFromLua are hooks a subclass may replace.
 */
public abstract class InterfaceAndroidSdk implements InterfaceAndroidPlatform,InterfaceAndroid{
	private static final String TAG = "android logcat InterfaceAndroid ";
	/**
	 * Seconds counted by the timer while isTop is true; crash reports send it as "timecount", so
	 * 125 becomes "125s".
	 */
	public static long timeI = 0;
	/**
	 * Once true, onNativeCrashed and onCrashed drop their reports; doExit and setIsExit set it.
	 */
	private static boolean isExit = false;
	private static String ip = "";

	public static String packageName;
	/**
	 * Codes sent as "flag" by endPlay; every failure path in playVideo reports PLAY_ERROR and
	 * normal completion reports PLAY_FINISH.
	 */
	public static final int PLAY_ERROR = -1;
	public static final int PLAY_FINISH = 0;
	public enum fanctionType{
		K_ENTER_GAMESERVE, //成功进入游戏服务器 loadingQuit
		K_CREATE_NEWROLE, //创建新角色
		K_ENTER_THEGAMEHALL, //进入游戏大厅
		K_OUTOF_STORYLINE, //离开剧情
		K_ROLE_LEVEL,   //角色升级
		K_FB_FEED,           //FB feed
		kComeInMainLayer,   // 进入大厅
		kNewPlatformAccount
	}
	
	/**
	 * Implemented in the native library; getUserInfo passes it a JSON string.
	 */
	public static native void handleCrash(String string);
	
	public native void btAudioSetAndroidObjects();
	
	protected Activity gameactivity = null;
	
	/**
	 * Last object whose onCreate ran. Static methods dereference it, so before onCreate they
	 * throw, except getUuid, which catches the error and returns "".
	 */
	private static InterfaceAndroidSdk instances = null;

	/**
	 * Set by setCrashInfo; its keys lead the form fields of Java crash reports and may still be
	 * null when a crash happens.
	 */
	private JSONObject crashInfo;
	
	private InterfaceAndroidPlatform platform = null;
	
	public Timer timer;
	
	/**
	 * True between onStart and onStop; the timer counts seconds only while it holds.
	 */
	public boolean isTop = false;
	// 禁用锁屏
	PowerManager.WakeLock mWakeLock;
	
	/**
	 * Every key and value from bt.properties, stored as strings; isMapKey tests presence only.
	 */
	HashMap<String, Object> proMap = new HashMap<String, Object>();
	
	/**
	 * True only while the push service is connected, so onDestroy unbinds only then.
	 */
	private boolean initPush = false;
	
	/**
	 * Player, overlay view and parent view shared by playVideo and its listeners, which null two
	 * of them when playback ends.
	 */
	private MediaPlayer videoPlayer;
	private SurfaceView playView;
	private ViewGroup rootView;
	
	public void onCreate(Bundle savedInstanceState, Activity gameactivity) {
		this.gameactivity = gameactivity;
		// Must run first, because the push check below and sendLaunchTracking read proMap.
		getProperties();
		Thread.UncaughtExceptionHandler oldHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// The previous default handler is kept so DefaultExceptionHandler can pass the crash on
		// after posting its report.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
				this, oldHandler));
		packageName = gameactivity.getApplicationContext().getPackageName();
		// Set before the try block, which reads instances.gameactivity.
		instances = this;
		
		if(isMapKey("btaudio")){
			String audioflag = proMap.get("btaudio").toString();
			if(audioflag != null && !"".equals(audioflag) && "true".equals(audioflag)){
			}
		}
		
		// Trimmed but case-sensitive, so " true" starts push and "True" does not.
		if(isMapKey("push")){
			if("true".equals(proMap.get("push").toString().trim())){
				System.out.println(TAG + "properties push is true");
				initPush();
			}
		}
		
		
		try {
			ZYWebView.setActivity(instances.gameactivity);
			AndroidNDKHelper.SetNDKReciever(this);

			// Runs every second after a one-second delay; while the game is in front, timeI grows
			// and every 60th count (60, 120, …) triggers checkMemory.
			TimerTask task = new TimerTask() {
				public void run() {
					if (isTop) {
						timeI++;
						if ((timeI % 60) == 0) {
							checkMemory();
						}
					}
				}
			};
			// A daemon timer thread, so the timer by itself never keeps the process alive.
			timer = new Timer(true);
			timer.schedule(task, 1 * 1000, 1 * 1000);

			// Keeps the screen on while dimmed; onPause releases the lock and onResume takes a new
			// one.
			mWakeLock = ((PowerManager) instances.gameactivity
					.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();

			// readSharedPreferences returns "" for a missing key, so the shortcut is broadcast on
			// the first launch only, until the activity's preferences are cleared.
			if(!readSharedPreferences("shortCut").equals("true")){
				addShortCut();
				setSharedPreferences("shortCut","true");
			}
			
			sendLaunchTracking("afterOnCreate");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks for processes whose name contains the package name, so ":suffix" processes of the app
	 * are checked as well. It reads each one's total PSS in kilobytes and warns Lua when it
	 * exceeds 400*1024 = 409600 KB. The message uses isSystemWarning "0", while onLowMemory sends
	 * "1".
	 */
	public void checkMemory(){
		//memory check
		try {
			ActivityManager am = (ActivityManager) gameactivity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();  

			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo) {
				// 进程名称中包括包名时，检查该进程的内存占用。

				if (runningAppProcessInfo.processName.indexOf(gameactivity.getPackageName()) != -1) {

				int[] pids = new int[]{runningAppProcessInfo.pid};
				Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);

				int total = memoryInfo[0].getTotalPss();

			System.out.println(runningAppProcessInfo.processName + String.format(",pid = %d,total = %d", runningAppProcessInfo.pid,total));
			// Each matching process is tested on its own; two processes of 300 MB each send no
			// warning.
			if (total > 400*1024) {
				Log.e("sdklib","memory use 400M");
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("functionName", "lowMemory");
                jsonObject.put("isSystemWarning", "0");
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",jsonObject);
			}

			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Prepares and loads a native library kept in the app's files directory. resPath is appended
	 * to the directory path unchanged, so it needs a leading separator, as in "/libx.so". A
	 * ".remove" marker deletes both marker and library. A ".update" file then replaces the
	 * library, so when both exist the update still lands. The library loads from that file if it
	 * exists, otherwise the packaged one loads by libName. Empty arguments only log.
	 */
	private void loadLibs(String resPath,String libName){
		if(resPath == null || "".equals(resPath)){
			Log.e(getGameName(), "resPath error");
		}else{
			if(libName == null || "".equals(libName)){
				Log.e(getGameName(), "libname error");
			}else{
				File fileRM = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath + ".remove");
				if(fileRM.exists()){
					fileRM.delete();
					File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
					if(file.exists()){
						file.delete();
					}
				}
				File fileUpdate = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath + ".update");
				if(fileUpdate.exists()){
					File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
					if(file.exists()){
						file.delete();
					}
					// file here is the destination path, which was deleted first so the rename has
					// no target in the way.
					fileUpdate.renameTo(file);
				}
				File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
				if(file.exists()){
					System.load(file.getAbsolutePath());
				}else{
					System.loadLibrary(libName);
				}
				sendLaunchTracking("afterLoadLib");
			}
		}
	}
	public String getGameName(){
		return "sanguo";
	}
	public void onStart() {
		isTop = true;
	}

	public void onStop() {
		isTop = false;
	}

	//收到native 的调用出现crash
	public static void onNativeCrashed(String dmpPath) {
		// Native dumps are dropped once exit is confirmed, since a shutdown may produce crashes of
		// its own.
		if (!isExit){
			Log.e("crash error",dmpPath);
			instances.doSend(dmpPath);
		}
	}

	//接收lua 的通知调用出现crash
	public static String onCrashed(String json) {
		String ip = "";
		if (isExit){
			return ip;
		}
		Log.d("crash",json);
		JSONObject prms = new JSONObject();
		try {
			prms = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		instances.doSend(prms);
		return "{}";
		
	}
	//获取SDcard 路径
	public  static String getSDCardPath(){
		// Concatenating with "" turns the File into its path string.
		return Environment.getExternalStorageDirectory() + "";
	}

	//回调
	public void setCrashInfo(JSONObject prms) {
		Log.d("sdklib","setCrashInfo");
		crashInfo = prms;
	}
	public static String getUuid(){
		String uuid = "";
		try {
			uuid = DeviceUuidFactory.getUUID(instances.gameactivity).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}
	/**
	 * 获取字符个数<br>
	 * 一个中文按一个字符算，一个英文按一个字符算
	 * 
	 * @param string
	 * @return 字符个数
	 */
	public static int getLength(String string) {
		JSONObject json = null;
		try {
			json = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = json.optString("string");
		Log.d("sdklib","string is:" + str);
		return str.length();
	}

	//读取文件
	public String readFileByLines(String fileName) {
		String str = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			str = Base64.encodeToString(buffer, Base64.DEFAULT);
			Log.d("crash","read file begin55");
			Log.d("crash","read file begin66");
			fin.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
    }


    //读取文件
	public String readFileByBytes(String fileName) {
       File file = new File(fileName);
       String str = "";
	   InputStream in = null;
       try {
           System.out.println("以字节为单位读取文件内容，一次读一个字节：");
           // 一次读一个字节
           in = new FileInputStream(file);
           int tempbyte;
           while ((tempbyte = in.read()) != -1) {
        	   str += (char)tempbyte;
           }
           in.close();
       } catch (IOException e) {
           e.printStackTrace();
           str = "";
       }
       return str;
	}
	
	protected void doSend(String dmpPath) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dumpPath", dmpPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doSend(jsonObject);
	}
	@SuppressLint("NewApi")
	protected void doSend(JSONObject prms) {
		try {
			String dmpPath = prms.getString("dumpPath");
			Log.e("crash","doInBackground begin");
			String logText = readFileByLines(dmpPath);

			String url = "http://debug.crashreport.example:17801/index.php";
			List<NameValuePair> datas = new ArrayList<NameValuePair>();
			datas.add(new BasicNameValuePair("dumpPath", dmpPath));
			
			datas.add(new BasicNameValuePair("env", "cpp"));
			datas.add(new BasicNameValuePair("pl", getPlatform()));
			datas.add(new BasicNameValuePair("os", "android"));
			datas.add(new BasicNameValuePair("gn", getGameName()));
			datas.add(new BasicNameValuePair("MODEL", Build.MODEL));
			datas.add(new BasicNameValuePair("RELEASE", Build.VERSION.RELEASE));
			datas.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
			datas.add(new BasicNameValuePair("uuid", getUuid()));
			datas.add(new BasicNameValuePair("packagename",packageName));
			datas.add(new BasicNameValuePair("---","---"));
			
			PackageManager pm = gameactivity.getBaseContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(gameactivity.getBaseContext().getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				datas.add(new BasicNameValuePair("versionName", versionName));
				datas.add(new BasicNameValuePair("versionCode", versionCode));
			}
			// Build's fields are static, so get(null) reads them without an instance;
			// setAccessible covers the non-public ones.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				datas.add(new BasicNameValuePair(field.getName(), field.get(null).toString()));
			}
			
			
			InputStreamReader platformIniReader = new InputStreamReader(
					gameactivity.getResources().getAssets().open("platform.ini"));
			Properties p = new Properties();
			p.load(platformIniReader);
			platformIniReader.close();
			
			// Caller keys are appended after the fixed ones, so a name such as "dumpPath" can
			// appear twice in the form.
			Iterator<String> iterator=prms.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				datas.add(new BasicNameValuePair(key, prms.getString(key)));
			}
			
			
			
			datas.add(new BasicNameValuePair("filename", p.getProperty("filename")));
			datas.add(new BasicNameValuePair("minidump", logText));
			Log.e("crash","sendDataByPost");
			sendDataByPost(url, datas);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(gameactivity, e.toString(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Blocking form POST encoded as UTF-8. It returns the response body, or "" when encoding,
	 * protocol or network errors occur. sendLaunchTracking and the exception handler call it from
	 * background threads.
	 */
	public String sendDataByPost(String url, List<NameValuePair> datas) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		String result = "";
		try {
			post.setEntity(new UrlEncodedFormEntity(datas, "UTF-8"));
			
			HttpResponse resp = client.execute(post);
			result = EntityUtils.toString(resp.getEntity());
			Log.e("http send result",result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	//获取 用户信息
	public void getUserInfo(String path) {
		JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.put("functionName", "handleCrash");
			jsonObject.put("pl", getPlatform());
			jsonObject.put("os", "android");
			jsonObject.put("gn", getGameName());
			jsonObject.put("dumpPath", path);
		
		} catch (Exception e) {
			Log.e("sanguo","an error occured when collect crash info",e);
		}
		handleCrash(jsonObject.toString());
	}

	public void quit(JSONObject prms) {
		// Calls the application's onTerminate directly before finishing, then runs onDestroy's
		// cleanup and ends the VM.
		gameactivity.getApplication().onTerminate();
		gameactivity.finish();
		onDestroy();
		System.exit(0);
	}

	@SuppressLint("Wakelock")
	public void onDestroy() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		if(initPush) {
			try{
				gameactivity.unbindService(mSecondaryConnection);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println(TAG + "sdklib onDestroy");
		new Thread() {
			public void run() {
				System.out.println(TAG + "Thread run");
				super.run();
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("sanguo", "onDestroy2");
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
	}

	/**
	 * On confirm, isExit is set first so crashes during shutdown are not reported, then preExit
	 * runs and Lua is asked to quit; cancel only closes the dialog.
	 */
	public void doExit() {
		new AlertDialog.Builder(gameactivity).setTitle("提示")
		.setMessage("确认退出游戏")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isExit = true;
				preExit();
				exitGame();
			}
		}).setNegativeButton("取消", null).show();
	}
	public void preExit(){
		
	}
	
	/**
	 * Sends "luaQuit" so the Lua side runs its own shutdown.
	 */
	protected void exitGame() {
		System.out.println(TAG + "exitGame");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("functionName", "luaQuit");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",jsonObject);
	}

	/**
	 * Any error, such as a missing "url" key or no app to open the link, is only logged.
	 */
	public void openUrl(JSONObject prms) {
		try{
			String url = prms.getString("url");
			openUrl(url);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}
	/**
	 * Unlike the JSON overload, this throws when no activity can open the URI.
	 */
	public void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/**
	 * ACTION_CALL dials the "url" value at once as a tel: number; without call permission the
	 * resulting exception is logged.
	 */
	public void call(JSONObject prms) {
		try{
			String url = prms.getString("url");
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + url));
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}
	
	public void onPause() {
		try{
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	public void onResume() {
		try{
			if (mWakeLock == null) {
				mWakeLock = ((PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
				mWakeLock.acquire();
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}
	
	/**
	 * Deletes only regular files directly inside the folder whose path ends in "dmp", so
	 * subfolders are left alone. Returns true in every case.
	 */
	public static boolean deleteFoder(File file) {
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile() && files[i].getPath().endsWith("dmp")) {
						files[i].delete();
					}
				}
			}
		}
		return true;
	}

	
	/**
	 * Every intent here is started from the game activity; the kill threads also go through this
	 * method.
	 */
	public void startActivity(Intent intent){
		gameactivity.startActivity(intent);
	}
	
	
	public void myStartActivity(Intent intent) {
		startActivity(intent);
	}
	
	/**
	 * Broadcasts the launcher's install-shortcut action with a launch intent for this activity,
	 * the app_name label and the ic_launcher icon. "duplicate" false asks the launcher not to add
	 * a second copy.
	 */
	public void addShortCut(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(gameactivity, gameactivity.getClass().getName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Intent shortcutIntent = new Intent();
		//快捷方式的结构
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		//桌面显示名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameactivity.getString(PlatformUtil.getRes(gameactivity, "app_name", "string")));
		
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(gameactivity.getApplicationContext(), PlatformUtil.getRes(gameactivity, "ic_launcher", "drawable"));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);  
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		//是否允许重复
		shortcutIntent.putExtra("duplicate", false);
		gameactivity.sendBroadcast(shortcutIntent);
	}

	private Intent getIntent(String packageName) {
		PackageManager mPackageManager = gameactivity.getPackageManager();
		// Null for a null name or when the package has no launch intent.
		return packageName == null ? null : mPackageManager.getLaunchIntentForPackage(packageName);
	}
	
	protected String readSharedPreferences(String key){
		
		// getPreferences uses a file private to this activity class, so values saved here are not
		// visible to other activities.
		SharedPreferences sp = gameactivity.getPreferences(Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	protected void setSharedPreferences(String key, String val){
		SharedPreferences sp = gameactivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, val);
		// commit writes synchronously, so the flag is stored before onCreate goes on.
		editor.commit();
		
	}
	
	//收到lua发过来的通知
	public void receiveInformationFromLua(JSONObject prms) {
		handleInfonFromLua(prms);
	}
	
	//可由子类复写， 收到lua通知后在这里处理
	public void handleInfonFromLua(JSONObject prms) {
		
	}
	
	public static String getLocalLang() {
		// Language and country joined by an underscore, such as "zh_CN".
		return Locale.getDefault().toString();
	}

    /**
     * Returns "WIFI", "mobile_" plus the subtype (for example "mobile_LTE"), or "unkonw" when no
     * connected network exists or the lookup fails.
     */
    public String getNetwork() {
		String strNetworkType = "unkonw";

        try {
			ConnectivityManager connectivityManager = (ConnectivityManager) gameactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			// 判断接入点是否可用
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				if (networkInfo.getTypeName().equals("WIFI")) {
					strNetworkType = "WIFI";
				} else {
					strNetworkType = "mobile_" + networkInfo.getSubtypeName();
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return strNetworkType;

    }

    public String getLocalIpAddress() {
		return ip;
    }

	/**
	 * Posts launch tracking on a new thread with device, network, uuid and the caller's tag, such
	 * as "afterOnCreate", "afterLoadLib" or "exit". The "host" property replaces the default host,
	 * and "phone/getStart/?" is appended directly, so a custom host needs a trailing slash.
	 */
	public void sendLaunchTracking(final String extend) {
		Log.d("sanguo","sendLaunchTracking_" + getPlatform());
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String host = "http://api.crashreport.example/";
					if(isMapKey("host")){
						host = proMap.get("host").toString();
					}
					String uuid = getUuid();
					String url = host + "phone/getStart/?" + "";

					Log.d("sanguo",url);
					List<NameValuePair> datas = new ArrayList<NameValuePair>();
					datas.add(new BasicNameValuePair("model", Build.MODEL));
					datas.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
					datas.add(new BasicNameValuePair("network", getNetwork()));
					datas.add(new BasicNameValuePair("uuid",uuid));
					datas.add(new BasicNameValuePair("extend",extend));
					datas.add(new BasicNameValuePair("packagename",packageName));
					datas.add(new BasicNameValuePair("os","android"));

					sendDataByPost(url,datas);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	public void setIsExit(boolean bExit) {
		isExit = bExit;
	}

	/**
	 * Returns versionName, or "" when the package lookup fails.
	 */
	public static String getVersion() {
		String versionCode = "";
		try {
			PackageManager pm = instances.gameactivity.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(
					instances.gameactivity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionName;
			Log.v("versionCode", versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionCode;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getSysVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getPN() {
		return instances.gameactivity.getPackageName();
	}

	/**
	 * No trimming, so " " counts as non-empty.
	 */
	public boolean isNullOrEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	public void gamePause(JSONObject prms) {
		
	}
	
	public Activity getRunActivity(){
		return gameactivity;
	}
	

	private static IBTPush pushService;
	
	/**
	 * On connect it stores the binder, marks push as ready and sends the configured settings.
	 * "pushurl" gets "phone/sendnotifications" appended, so "h/" becomes
	 * "h/phone/sendnotifications". "ticktime" is parsed as an int.
	 */
	private ServiceConnection mSecondaryConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			pushService = IBTPush.Stub.asInterface(service);
			LogUnitils.printLog(TAG + "onServiceConnected");
			initPush = true;
			if(isMapKey("pushurl")){
				String pushurl = (String) proMap.get("pushurl");
				if(!isNullOrEmpty(pushurl)){
					pushurl += "phone/sendnotifications";
					setPushUrl(pushurl);
				}
			}
			if(isMapKey("ticktime")){
				int tick = Integer.parseInt((String) proMap.get("ticktime"));
				setTickTime(tick);
			}
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			System.out.println(TAG + "onServiceDisconnected");
			pushService = null;
			initPush = false;
		}
	};
	
	/**
	 * Returns "" when the service is unbound or the remote call fails.
	 */
	public static String getPushToken(){
		LogUnitils.printLog(TAG + "getPushToken");
		if(pushService != null){
			try {
				String token = pushService.getPushToken();
				LogUnitils.printLog(TAG + "token=" + token);
				return token;
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "e=" + e.toString());
			}
		}
		return "";
	}
	
	/**
	 * Missing keys default to "" and 0. "time" is read as a double, cut to whole seconds and sent
	 * as milliseconds: 2.7 becomes 2, then 2000.
	 */
	public void addLocalNotification(JSONObject prms){
		System.out.println(TAG + "addLocalNotification prms=" + prms);
		if(pushService == null || prms == null){
			return;
		}
		
		String key = "";
		String body = "";
		int time = 0;
		try {
			if(prms.has("body")){
				body = prms.getString("body");
			}
			if(prms.has("key")){
				key = prms.getString("key");
			}
			if(prms.has("time")){
				time = (int) prms.getDouble("time");
			}
			if(prms.has("repeatInterval")){
				prms.getInt("repeatInterval");
			}
			
			// The L suffix makes the multiplication long, so large second counts do not overflow
			// int.
			long longtime = time * 1000L;
			pushService.addPush(body, longtime, key);
		}catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "addLocalNotification e=" + e.toString());
		}
		
	}
	
	/**
	 * A missing "key" cancels the entry stored under "".
	 */
	public void cancelLocalNotification(JSONObject prms){
		LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + prms);
		if(pushService == null){
			return;
		}
		String key = "";
		try {
			if(prms.has("key")){
				key = prms.getString("key");
			}
			pushService.cancelPush(key);
		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "cancelLocalNotification e=" + e.toString());
		}
		
	}
	
	public void cancelAllLocalNotification(JSONObject prms){
		LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + prms);
		if(pushService != null){
			try {
				pushService.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The explicit package and action limit the intent to this app's service. startService keeps
	 * the service running after the unbind in onDestroy, and bindService with BIND_AUTO_CREATE
	 * delivers the binder to mSecondaryConnection.
	 */
	protected void initPush() {
		LogUnitils.printLog(TAG + "initPush");
		Intent pushServiceIntent = new Intent();
		pushServiceIntent.setPackage(gameactivity.getPackageName());
        pushServiceIntent.setAction("com.platform.pushservice");
		try{
			gameactivity.startService(pushServiceIntent);
			gameactivity.bindService(pushServiceIntent, mSecondaryConnection, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void setPushUrl(String url) {
		LogUnitils.printLog(TAG + "setPushUrl url=" + url);
		if(pushService != null){
			try {
				pushService.setPushUrl(url);
			}catch(Exception e){
			    e.printStackTrace();
			}
		}
	}
	
	/**
	 * A missing "pid" sends "" to the service.
	 */
	public void setPushPid(JSONObject json){
		LogUnitils.printLog(TAG + "setPushPid json=" + json);
		String pid = "";
		try{
			if(json.has("pid")){
				pid = json.getString("pid");
			}
			if(pushService != null){
				pushService.setPushPid(pid);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void setTickTime(int tick){
		LogUnitils.printLog(TAG + "setTickTime tick=" + tick);
		if(pushService != null){
			try {
				pushService.setTickTime(tick);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Before the service connects, the null binder's exception is caught and nothing is cleared.
	 */
	public void clearNotification() {
		try {
			pushService.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Schedules this activity to start 100 ms later through an RTC alarm, then ends the VM so the
	 * alarm starts a fresh process. FLAG_CANCEL_CURRENT replaces any pending restart with the same
	 * request code.
	 */
	public void restartApplication(JSONObject prms) {
		Log.i("bt","restartApplication");
		Intent mStartActivity = new Intent(gameactivity, gameactivity.getClass());
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(gameactivity, mPendingIntentId, mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)gameactivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}
	
	@SuppressLint("NewApi")
	public void copyStringToPasteboard(JSONObject prms) {
		//得到粘贴板管理器

		String copy=prms.optString("string");
		ClipboardManager clip = (ClipboardManager)gameactivity.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(copy.trim()); // 复制
	}
	/**
	 * Consumes the back key by sending "exit" tracking and calling exit; other keys return false
	 * so the activity handles them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendLaunchTracking("exit");
			exit(null);
			return true;
		}
		return false;
	}
	
	/**
	 * Plays an asset video on a full-size SurfaceView laid over the Cocos2d-x root layout, which
	 * is found by reflection. Each early failure (layout not found, null JSON, empty path, asset
	 * not opened) reports PLAY_ERROR and returns.
	 */
	public void playVideo(JSONObject json){
		LogUnitils.printLog(TAG + "playVideo json=" + json);
		Object object = null;
		try{
			// Reads Cocos2dxActivity's "framelayout" field from the running activity; the
			// container is needed to add the overlay view.
			Field field  = Cocos2dxActivity.class.getDeclaredField("framelayout");
			if(field  != null){
				object = field.get(gameactivity);
			}
		}catch(Exception e){
			e.printStackTrace();
			LogUnitils.printLog(TAG + "playVideo e=" + e.toString());
			endPlay(PLAY_ERROR);
			return;
		}
		
		if(object != null && object instanceof ViewGroup){
			rootView = (ViewGroup) object;
		}
		if(rootView == null || json == null) {
			LogUnitils.printLog(TAG + "playVideo rootView or json is null");
			endPlay(PLAY_ERROR);
			return;
		}else{
			String path = "";
			try {
				if(json.has("path")){
					path = json.getString("path");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(isNullOrEmpty(path)){
				LogUnitils.printLog(TAG + "playVideo path is null");
				endPlay(PLAY_ERROR);
			}else{
				if(path.startsWith("assets/")){
					// replace removes every occurrence, so "assets/a/assets/b" becomes "a/b".
					path = path.replace("assets/", "");
				}
				videoPlayer = new MediaPlayer();
				videoPlayer.reset();
				try{
					// openFd needs the asset stored uncompressed in the package; a compressed one
					// fails here with PLAY_ERROR.
					AssetFileDescriptor assetFileDescriptor = gameactivity.getAssets().openFd(path);
					videoPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
					assetFileDescriptor.close();
				}catch(Exception e) {
					e.printStackTrace();
					LogUnitils.printLog(TAG + "playVideo setDataSource e=" + e.toString());
					endPlay(PLAY_ERROR);
					return;
				}
				
				playView = new SurfaceView(gameactivity);
				ViewGroup.LayoutParams framelayout_params =
					    new ViewGroup.LayoutParams(
					        ViewGroup.LayoutParams.FILL_PARENT,
					        ViewGroup.LayoutParams.FILL_PARENT);
				rootView.addView(playView, framelayout_params);
				// Places the video surface above the game's own surface so it is not hidden behind
				// the GL view.
				playView.setZOrderOnTop(true);
				
				
				SurfaceHolder holder = playView.getHolder();
				holder.addCallback(new SurfaceHolder.Callback() {
					
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						holder.removeCallback(this);
					}
					
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// Preparation starts only after the surface exists, so the player has a
						// display when onPrepared starts it.
						videoPlayer.setDisplay(holder);
						videoPlayer.prepareAsync();
					}
					
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width,
							int height) {
						LogUnitils.printLog("surfaceChanged width=" + width +  " height=" + height);
					}
				});
				
				videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				
				videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						LogUnitils.printLog(TAG + "onError whatError=" + what + " extra=" + extra);
						// Tears down in the same order as completion: remove the overlay, drop the
						// parent, release the player, report to Lua.
						rootView.removeView(playView);
						rootView = null;
						mp.release();
						videoPlayer = null;
						endPlay(PLAY_ERROR);
						return false;
					}
				});
				
				videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						LogUnitils.printLog(TAG + "onCompletion");
						rootView.removeView(playView);
						rootView = null;
						mp.release();
						videoPlayer = null;
						endPlay(PLAY_FINISH);
					}
				});
			}
		}
	}
	
	/**
	 * Tells Lua "playFinish" with flag -1 for error or 0 for finish.
	 */
	private void endPlay(int flag){
		LogUnitils.printLog(TAG + "endPlay");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("functionName", "playFinish");
			jsonObject.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}
	
	@SuppressLint("NewApi")
	private void getProperties(){
		try {
			Properties properties = new Properties();
			properties.load(gameactivity.getAssets().open("bt.properties"));
			Set<String> set =  properties.stringPropertyNames();

			for (String key : set) {
				LogUnitils.printLog(key + " : " + properties.getProperty(key));
				proMap.put(key, properties.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isMapKey(String mKey) {
		return proMap.containsKey(mKey);
	}
	
	@Override
	public void onLowMemory() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("functionName", "lowMemory");
			jsonObject.put("isSystemWarning", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",jsonObject);
			Log.i("sdklib", "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//微信分享
	public void shareWeixin(JSONObject prms) {
		try{
			Class<?> shareHelperClass = Class.forName("com.platform.weixin.ShareHelper");
			Method methodinit = shareHelperClass.getMethod("initWX", Context.class);
			System.out.println(methodinit);
			methodinit.invoke(null, gameactivity);
			
			Class<?>[] argsClass = new Class[1];
			argsClass[0] = prms.getClass();
			Method method = shareHelperClass.getMethod("shareWeixin", argsClass);
			System.out.println(method);
			method.invoke(null, prms);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Tells Lua "shareBack"; static, so the share helper can call it without an instance.
	 */
	public static void shareBack(){
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("functionName", "shareBack");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",jsonObject);
		}catch(Exception e){
			e.printStackTrace();	
		}
		
	}
	
	/**
	 * Inner class, so it reads crashInfo and calls the outer methods directly.
	 */
	public class DefaultExceptionHandler implements
			Thread.UncaughtExceptionHandler {
		private InterfaceAndroidSdk act = null;
		Thread.UncaughtExceptionHandler oldHandler = null;

		public DefaultExceptionHandler(InterfaceAndroidSdk act,
				Thread.UncaughtExceptionHandler oldHandler) {
			this.act = act;
			this.oldHandler = oldHandler;
		}

		@Override
		public void uncaughtException(final Thread thread, final Throwable ex) {

			// Starts the report thread, then holds the crashing thread for 500 ms while the post
			// runs; the report thread later passes the crash on and kills the process.
			ex.printStackTrace();
			sendCrashReport(thread, ex);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		/**
		 * Collects the message and stack frames of the throwable and up to nine causes, ten levels
		 * in all; an exception with one cause gives two sections.
		 */
		private void sendCrashReport(final Thread thread, final Throwable ex) {
			StringBuffer exceptionStr = new StringBuffer();
			Throwable currentEx = ex;
			for (int j = 0; j < 10; j++) {
				exceptionStr.append(currentEx.getMessage() + "\n");
				StackTraceElement[] elements = currentEx.getStackTrace();
				for (int i = 0; i < elements.length; i++) {
					exceptionStr.append(elements[i].toString() + "\n");
				}

				currentEx = currentEx.getCause();
				if (currentEx == null) {
					break;
				}
			}
			final List<NameValuePair> datas = new ArrayList<NameValuePair>();
			
			// 崩溃可能发生在 setCrashInfo 调用之前
			if (crashInfo != null) {
				Iterator<String> iterator=crashInfo.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					datas.add(new BasicNameValuePair(key, crashInfo.optString(key)));
					Log.d("sdklib", key + ":" + crashInfo.optString(key));
				}
			}
			
			// Fixed fields follow the crashInfo entries, so a crashInfo key of the same name
			// appears twice.
			datas.add(new BasicNameValuePair("env", "java"));
			datas.add(new BasicNameValuePair("pl", InterfaceAndroidSdk.this.getPlatform()));
			datas.add(new BasicNameValuePair("os", "android"));
			datas.add(new BasicNameValuePair("gn", getGameName()));
			datas.add(new BasicNameValuePair("MODEL", Build.MODEL));
			datas.add(new BasicNameValuePair("RELEASE", Build.VERSION.RELEASE));
			datas.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
			datas.add(new BasicNameValuePair("packagename",InterfaceAndroidSdk.packageName));

			datas.add(new BasicNameValuePair("uuid", getUuid()));
			// Sends the device model a second time under lowercase "model".
			datas.add(new BasicNameValuePair("model", getModel()));

			datas.add(new BasicNameValuePair("exception", exceptionStr.toString()));

			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.e("crash","sendDataByPost");
					DefaultExceptionHandler.this.act.sendDataByPost(
							"http://debug.crashreport.example:17801/index.php", datas);
					// The previous handler gets the original thread and throwable only after the
					// post has returned.
					if (DefaultExceptionHandler.this.oldHandler != null) {
						Log.d("sdklib","oldHandler not null");
						DefaultExceptionHandler.this.oldHandler
								.uncaughtException(thread, ex);
					}
					// Brings the home screen forward, then kills this process.
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).start();

		}
	}
}
