/*
 * Schedules local notifications and polls a server for more, from a background service that other
 * code drives through the IBTPush binder. Pending pushes live in the concurrent pushData map,
 * keyed by the caller's key; writePush saves them as a JSON array in the default shared
 * preferences, and readPush reloads them on each start command. A repeating alarm restarts the
 * service about every 30 s, which keeps BTPushThread alive. That thread checks pushData once a
 * second, shows due pushes through notifyMessage and, after tick_time ms, calls requestPush, whose
 * messages are shown at once. pid, requestUrl and tick_time are set through the binder and persist
 * in the same preferences.
 */
package com.platform.main.sdk.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.platform.main.sdk.base.DeviceUuidFactory;
import com.platform.main.sdk.base.LogUnitils;
import com.platform.sdklib.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BTPushService extends Service {
	private static final String TAG = "android logcat BTPushService ";
	/**
	 * Appended after the joined parameter pairs before hashing in getRequestUrl, so changing it
	 * changes every sign.
	 */
	private static final String PRIVATE_KEY = "PRIVATE_KEY_PLACEHOLDER";
	/**
	 * One preferences object and one editor serve the setters, writePush and readPush; every write
	 * ends with commit, which saves synchronously.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Milliseconds between server polls. Integer.MAX_VALUE, also the stored default, is about 24.8
	 * days, so no poll happens until setTickTime gives a smaller value.
	 */
	private int tick_time = Integer.MAX_VALUE;	
	/**
	 * requestPush returns early while either this or pid is empty.
	 */
	private String requestUrl = "";
	private String pid = "";
	/**
	 * A ConcurrentHashMap lets binder calls add and remove entries while BTPushThread iterates,
	 * without ConcurrentModificationException.
	 */
	private Map<String, BTPushData> pushData = null;	
	/**
	 * Added to the random part of each notification id, giving ids from 5000 to 14999.
	 */
	private long baseId = 5000;	
	private NotificationManager mNotificationManager = null;
	/**
	 * Kept so that onStartCommand starts a new thread only when none is running.
	 */
	private Thread pushThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		LogUnitils.printLog(TAG + "onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUnitils.printLog(TAG + "onCreate");
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("com.platform.pushservice");
		// The alarm re-delivers the service's own start action about every 30 s from now, so
		// onStartCommand runs often enough to restart a dead thread and reload saved pushes. RTC
		// does not wake a sleeping device, and FLAG_CANCEL_CURRENT replaces the earlier
		// PendingIntent if onCreate runs again.
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(
				Context.ALARM_SERVICE);
		PendingIntent mPendingIntent = PendingIntent
				.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long triggerAtTime = System.currentTimeMillis();
		mAlarmManager.setInexactRepeating(AlarmManager.RTC,
				triggerAtTime, 30 * 1000, mPendingIntent);
		if (mNotificationManager == null)
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		if (pushData == null)
			pushData = new ConcurrentHashMap<String, BTPushData>();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		// These values are restored before any binder setter can run, so settings from an earlier
		// process survive a restart.
		pid = preferences.getString("pid", "");
		requestUrl = preferences.getString("requestUrl", "");
		tick_time = preferences.getInt("tick_time", Integer.MAX_VALUE);
		LogUnitils.printLog(TAG + "onCreate pid=" + pid);
		LogUnitils.printLog(TAG + "onCreate requestUrl=" + requestUrl);
		LogUnitils.printLog(TAG + "onCreate tick_time=" + tick_time);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUnitils.printLog(TAG + "BTPushService onStartCommand");
		// Only one poll thread runs at a time; a thread ended by interrupt is replaced on the next
		// start command.
		if (pushThread == null || !pushThread.isAlive()) {
			pushThread = new BTPushThread();
			pushThread.start();
		}
		// Runs on every start, including each alarm. Keys still waiting are skipped by addPush,
		// and entries whose time has passed are dropped.
		readPush();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUnitils.printLog(TAG + "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		LogUnitils.printLog(TAG + "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		LogUnitils.printLog(TAG + "onDestroy");
		// Interrupting ends the loop: sleep throws InterruptedException and run returns, even when
		// the interrupt lands between sleeps.
		if (pushThread != null)
			pushThread.interrupt();
		super.onDestroy();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	public IBTPush.Stub mBinder = new IBTPush.Stub() {

		@Override
		public void addPush(String contents, long time, String key)
				throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder addPush content=" + contents	+ " time=" + time + " key=" + key);
			BTPushService.this.addPush(contents, time, key);
		}

		@Override
		public void clear() throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder clear");
			// Removes notifications already shown; pending entries in pushData stay.
			if (mNotificationManager != null)
				mNotificationManager.cancelAll();
		}

		@Override
		public String getPushToken() throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder getPushToken");
			return DeviceUuidFactory.getUUID(BTPushService.this).toString();
		}

		@Override
		public void setPushPid(String pid) throws RemoteException {
			LogUnitils.printLog(TAG + "setPushPid pid=" + pid);
			BTPushService.this.pid = pid;
			editor.putString("pid", pid);
			editor.commit();
		}

		@Override
		public void setPushUrl(String url) throws RemoteException {
			LogUnitils.printLog(TAG + "setPushUrl url=" + url);
			BTPushService.this.requestUrl = url;
			editor.putString("requestUrl", url);
			editor.commit();
		}

		@Override
		public void setTickTime(int tick) throws RemoteException {
			LogUnitils.printLog(TAG + "setTickTime tick=" + tick);
			// Takes effect at the thread's next comparison; the wait already in progress is not
			// restarted.
			tick_time = tick;
			editor.putInt("tick_time", tick);
			editor.commit();
		}

		@Override
		public void cancelPush(String key) throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder cancelPush key=" + key);
			// Unknown keys are ignored without rewriting preferences, and a notification already
			// shown for the key stays visible.
			if (pushData.containsKey(key)) {
				pushData.remove(key);
				writePush();
			}

		}

		@Override
		public void cancelAll() throws RemoteException {
			LogUnitils.printLog(TAG + "mBinder cancelAll");
			pushData.clear();
			writePush();
		}

	};

	/**
	 * A fresh Random is drawn on each call, and the result is baseId plus 0 to 9999, e.g. 3721
	 * gives 8721. Ids are not checked against earlier ones, and notify with an id already showing
	 * replaces that notification.
	 */
	private int createId() {
		Random rand = new Random();
		int max = 10000;
		int pushId = rand.nextInt(max);
		pushId += baseId;
		return pushId;
	}

	private void notifyMessage(BTPushData pushData) {
		LogUnitils.printLog(TAG + "notifyMessage");
		String content = pushData.getContent();
		int pushId = pushData.getPushId();
		long time = pushData.getTime();
		// Built with the legacy Notification fields and setLatestEventInfo; tapping it opens this
		// package's launch activity, and auto-cancel removes it.
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = R.drawable.ic_launcher;// 通知图标
		notification.when = time;// 通知事件
		Intent notificationIntent = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		PendingIntent pendIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, this.getString(R.string.app_name),
				content, pendIntent);
		// Notifications are shown only while another app is in front.
		if (isApplicationInForeground(this)) {
			// The push is dropped here. BTPushThread marks it timed out after this returns, so it
			// is never shown later.
			LogUnitils.printLog(TAG + "前台，不接收消息");
		}else {
			if (mNotificationManager != null)
				mNotificationManager.notify(pushId, notification);
		}
	}

	private void requestPush() {
		// Both pid and requestUrl are required. The thread still resets its timer, so the next
		// attempt waits another full tick_time.
		if (pid == null || "".equals(pid))
			return;
		if (requestUrl == null || "".equals(requestUrl))
			return;
		Map<String, String> param = new HashMap<String, String>();
		param.put("pid", pid);
		// Seconds since the epoch, and this value is covered by the sign.
		param.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		param.put("action", "getmsg");
		String serverUrl = getRequestUrl(param);
		LogUnitils.printLog(TAG + "url=" + serverUrl);
		// A blocking call made on BTPushThread, so a slow server delays the once-a-second check of
		// local pushes.
		String result = BTPushHttpClient.executeGet(serverUrl);
		LogUnitils.printLog(TAG + "result=" + result);
		if (result == null || "".equals(result))
			return;
		try {
			JSONObject jResult = new JSONObject(result);
			int code = jResult.getInt("errcode");
			LogUnitils.printLog(TAG + "code=" + code);
			// A non-zero errcode skips the messages. A missing field throws JSONException, which
			// is caught below and ends handling.
			if (code == 0) {
				JSONArray jsonArray = jResult.getJSONArray("msg");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = (JSONObject) jsonArray.get(i);
					LogUnitils.printLog(TAG + "jo=" + jo.toString());
					int time = jo.getInt("time");
					String content = jo.getString("content");
					String title = jo.getString("title");
					String key = jo.getString("key");
					LogUnitils.printLog(TAG + "time=" + time);
					LogUnitils.printLog(TAG + "content=" + content);
					LogUnitils.printLog(TAG + "title=" + title);
					LogUnitils.printLog(TAG + "key=" + key);
					BTPushData bData = new BTPushData();
					// Server time arrives in seconds; multiplying by 1000L turns it into long
					// milliseconds without int overflow, e.g. 1000 becomes 1000000.
					bData.setTime(time*1000L);
					bData.setContent(content);
					bData.setKey(key);
					bData.setPushId(createId());
					// Server messages are shown at once and never stored in pushData, so they are
					// neither saved nor cancellable by key.
					notifyMessage(bData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Appends the parameters in key order and signs them with MD5 over the joined pairs plus the private key
	private String getRequestUrl(Map<String, String> param) {
		String url = requestUrl;
		String sign = "";
		Set<String>	keySet = param.keySet();
        TreeSet<String> sortedSet = new TreeSet<String>(keySet);
        Iterator<String> iterator = sortedSet.iterator();
        // Example with requestUrl X and pid 7: keys sort as action, pid, time, and the first pair
        // gets "?" (or "&" if X already has one), giving X?action=getmsg&pid=7&time=T. The sign
        // input becomes action=getmsgpid=7time=T, with no separators.
        while (iterator.hasNext()) {
			String key = iterator.next();
			String separator ;
			if (url.contains("?"))
				separator = "&";
			else 
				separator = "?";
			sign += key+"="+param.get(key);
			url += separator+key+"="+param.get(key);
		}
        sign = BTPushHttpClient.MD5(sign+PRIVATE_KEY);
        // The only caller passes three parameters, so a separator already exists and "&" is
        // correct here.
        url += "&sign="+sign;
		return url;
	}
	
	/**
	 * Rewrites the whole map each time. Only time, content, pushId and key are saved; the timeOut
	 * flag is not.
	 */
	public void writePush() {
		LogUnitils.printLog(TAG + "BTPushService writePush");
		try {
			JSONArray writeJson = new JSONArray();
			Iterator<String> iter = pushData.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				BTPushData value = pushData.get(key);
				JSONObject jo = new JSONObject();
				jo.put("time", value.getTime());
				jo.put("content", value.getContent());
				jo.put("pushId", value.getPushId());
				jo.put("key", value.getKey());
				writeJson.put(jo);
			}
			LogUnitils.printLog(TAG + "writeJson=" + writeJson.toString());
			// Stored under pushData as one JSON array string; an empty map saves an empty array.
			editor.putString("pushData", writeJson.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "writePush e="+e.toString());
		}
	}
	
	public void readPush() {
		LogUnitils.printLog(TAG + "BTPushService readPush");
		try {
			String readPushStr = preferences.getString("pushData", "");
			LogUnitils.printLog(TAG + "readPushStr=" + readPushStr);
			// A missing or empty value means nothing was saved.
			if (readPushStr != null && !"".equals(readPushStr)) {
				JSONArray readJson = new JSONArray(readPushStr);
				LogUnitils.printLog(TAG + "读到"+readJson.length()+"个推送");
				for (int i = 0; i < readJson.length(); i++) {
					JSONObject jo = readJson.getJSONObject(i);
					long time = jo.getLong("time");
					String content = jo.getString("content");
					int pushId = jo.getInt("pushId");
					String key = jo.getString("key");
					LogUnitils.printLog(TAG + i + " time="+time+" content="+content+" pushId="+pushId+" key="+key);
					// Reuses the saved pushId, so a reloaded push keeps the id it got when first
					// added.
					addPush(content, time, key, pushId);
				}
			}
		} catch (Exception e) {
			// A parse failure stops the loop; entries read before it stay added.
			e.printStackTrace();
			LogUnitils.printLog(TAG + "readPush e="+e.toString());
		}
	}
	
	public void addPush(String contents, long time, String key) {
		LogUnitils.printLog(TAG + "BTPushService addPush content=" + contents
				+ " time=" + time + " key=" + key);
		// Binder additions land here and get a new random id; reloaded entries bypass this and
		// keep their stored id.
		int pushId = createId();
		addPush(contents, time, key, pushId);
	}
	
	private void addPush(String contents, long time, String key , int pushId) {
		LogUnitils.printLog(TAG + "BTPushService addPush content=" + contents
				+ " time=" + time + " key=" + key + " pushId=" + pushId);
		// A key still waiting is never replaced; cancel it first to change its content or time. A
		// key whose push has been shown may be added again.
		if (pushData.containsKey(key) && !pushData.get(key).isTimeOut()) {
			LogUnitils.printLog(TAG + "key:" + key + " 已经存在");
		} else if (time < System.currentTimeMillis()) {
			LogUnitils.printLog(TAG + "该推送已经超时");
		} else {
			BTPushData newData = new BTPushData(contents, time, key, pushId);
			// Replacing happens only for a key whose earlier push already fired.
			BTPushData previous = pushData.put(key, newData);
			if (previous == null)
				LogUnitils.printLog(TAG + "key:" + key + " 添加成功");
			// Each accepted add saves the full map.
			writePush();
		}
	}

	/**
	 * Runs until interrupted: it checks pending pushes every second and polls the server once
	 * tick_time has passed.
	 */
	class BTPushThread extends Thread {
		private static final String TAG = "android logcat BTPushThread ";
		private int timer = 0;

		@Override
		public void run() {
			super.run();
			// Long.MIN_VALUE marks the poll timer as unset; the next pass starts it at that pass's
			// time.
			long tickTime = Long.MIN_VALUE;
			while (true) {
				LogUnitils.printLog(TAG + "pushThread timer=" + timer++);
				// Fired entries stay in the map, and are still saved by writePush, until they are
				// cancelled or replaced.
				Iterator<BTPushData> iter = pushData.values().iterator();
				long currentTime = System.currentTimeMillis();
				while (iter.hasNext()) {
					BTPushData spd = iter.next();
					long time = spd.getTime();
					// A push fires once, on the first one-second poll that lands less than 1000 ms
					// before its time or any time after it, so a delayed poll still shows it.
					if (time - currentTime < 1000 	&& !spd.isTimeOut()) {
						notifyMessage(spd);
						spd.setTimeOut(true);
					}

				}
				if (tickTime == Long.MIN_VALUE)
					tickTime = currentTime;
				// Polls once currentTime passes the start plus tick_time. For example, tick_time
				// 60000 started at 0 fires on the first pass after 60000 ms, about 61 s given the
				// one-second sleep. Resetting to the unset mark starts the next wait one pass
				// later.
				if (currentTime - (tickTime + (long) tick_time) > 0) {
					requestPush();
					tickTime = Long.MIN_VALUE;
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	/**
	 * Compares the package of the top activity in the most recent task with this package; an empty
	 * task list counts as background.
	 */
	public static boolean isApplicationInForeground(final Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    LogUnitils.printLog(TAG + "tasks size="+tasks.size());
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        LogUnitils.printLog(TAG + "topActivity="+topActivity.getClassName());
	        if (topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
