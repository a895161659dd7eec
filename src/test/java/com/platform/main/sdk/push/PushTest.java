/*
 * Runs BTPushService under Robolectric and gives its binder to the shadow application for the
 * intent the SDK binds with, so the game's SDK object talks to that same instance. Notifications
 * are added and cancelled through the SDK and saved in default preferences under pushData. They
 * are shown once the shadow clock reaches their time. Server notifications come from the
 * ReportServer, which is polled with the pid the SDK sets.
 */
package com.platform.main.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mivino.tetris.Game;
import com.platform.main.sdk.base.InterfaceAndroidSdk;
import com.platform.stub.ReportServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications over the bound push service, as the SDK binds it, and server polls. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String ACTION = "com.platform.pushservice";
	private Application app;
	private ReportServer server;
	private InterfaceAndroidSdk sdk;

	private BTPushService startService() {
		// Each call builds a new service instance and runs onCreate and one start command, which
		// stands for a service restart in the second test.
		return Robolectric.buildService(BTPushService.class, new Intent(ACTION)).create().startCommand(0, 1).get();
	}

	@Before
	public void bindAsTheSdkDoes() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new ReportServer();
		BTPushService service = startService();
		// The shadow returns this binder only for an intent that matches the SDK's package and
		// action.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setPackage(app.getPackageName()).setAction(ACTION),
				new ComponentName(app, BTPushService.class), service.onBind(null));
		Game.start();
		sdk = (InterfaceAndroidSdk) Game.sdk();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private List<String> shown() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	private void awaitShown(final String text) throws Exception {
		Game.await(new Callable<Object>() {
			public Object call() {
				return shown().contains(text) ? text : null;
			}
		});
	}

	private void add(String key, String body, long dueMillis) throws Exception {
		// The SDK takes the due time in whole seconds, so the milliseconds are divided by 1000
		// here.
		sdk.addLocalNotification(new JSONObject().put("key", key).put("body", body).put("time", dueMillis / 1000));
	}

	@Test
	public void dueNotificationIsShownOnceAndCancelledOrPastOnesAreNot() throws Exception {
		// Rounds the due time to a whole second two seconds ahead, so nothing is lost when add
		// divides by 1000. For example, now at 12345678 ms gives 12347000.
		long due = (ShadowSystem.currentTimeMillis() / 1000 + 2) * 1000;
		add("k", "first", due);
		// A second add with the same key does not replace the first body. Cancel removes gone, and
		// a time 10 s in the past is not stored at all.
		add("k", "second", due);
		add("gone", "cancelled", due);
		sdk.cancelLocalNotification(new JSONObject().put("key", "gone"));
		add("old", "past", due - 10000);
		String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("pushData", "");
		assertTrue(saved.contains("first"));
		assertFalse(saved.contains("second") || saved.contains("cancelled") || saved.contains("past"));

		ShadowSystemClock.advanceBy(Duration.ofMillis(due - ShadowSystem.currentTimeMillis()));
		awaitShown("first");
		// The pause lets more ticks run, to show that the notification is not posted a second
		// time.
		Thread.sleep(1500);
		assertEquals(1, shown().size());
	}

	@Test
	public void aNewServiceRestoresItsStateAndPollsTheServerWithItsPid() throws Exception {
		long due = ShadowSystem.currentTimeMillis() + 60000;
		add("k", "later", due);
		sdk.setPushPid(new JSONObject().put("pid", "p1"));
		server.queue("p1", due / 1000, "news", "from server", "m1");

		final BTPushService restarted = startService();
		// The new instance reads back the pid, the request url, a 2000 ms tick and the pending k
		// entry from what the earlier instance saved.
		assertEquals("p1", ReflectionHelpers.getField(restarted, "pid"));
		assertEquals("http://localhost:17801/phone/sendnotifications", ReflectionHelpers.getField(restarted, "requestUrl"));
		assertEquals(2000, (int) ReflectionHelpers.getField(restarted, "tick_time"));
		assertTrue(((Map<?, ?>) ReflectionHelpers.getField(restarted, "pushData")).containsKey("k"));

		Game.await(new Callable<Object>() {
			public Object call() {
				// Each poll moves the clock forward 3 s, more than one 2000 ms tick, until the
				// queued server notification is shown.
				ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
				return shown().contains("from server") ? restarted : null;
			}
		});
	}

	@Test
	public void tokenIsTheUuidAndBootStartsTheService() {
		assertEquals(InterfaceAndroidSdk.getUuid(), InterfaceAndroidSdk.getPushToken());
		shadowOf(app).clearStartedServices();
		// A boot broadcast sent to the receiver starts the service with the push action.
		new BTPushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ACTION, shadowOf(app).getNextStartedService().getAction());
	}
}
