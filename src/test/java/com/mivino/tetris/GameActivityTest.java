/*
 * Drives AppActivity under Robolectric, with its two native calls replaced by a shadow that
 * records them instead of reaching the engine. Most checks read state after the fact: the shadow's
 * list and counter, the last intent Matrix received, the SdkBaseClass log, and the shadow
 * application's started activities and unbound connections. Tests that need a running game use
 * Game.start. The one that tests teardown builds its own controller so it can pause, stop and
 * destroy.
 */
package com.mivino.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.platform.main.sdk.base.InterfaceAndroid;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The game activity's teardown and keys, network state, exit prompt, shop helpers, toast and URL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.ShadowGame.class)
public class GameActivityTest {

	/** The engine's side of AppActivity's native methods. */
	@Implements(AppActivity.class)
	public static class ShadowGame extends ShadowActivity {
		/**
		 * These are static, like the methods they shadow, so they outlive each test, and reset
		 * clears both before every test.
		 */
		static List<Integer> networkTypes = new ArrayList<Integer>();
		static int exits;

		@Implementation
		protected static void setNetWorkType(int type) {
			networkTypes.add(type);
		}

		@Implementation
		protected static void exitApp() {
			exits++;
		}
	}

	@Before
	public void reset() {
		ShadowGame.networkTypes.clear();
		ShadowGame.exits = 0;
	}

	@Test
	public void destroyReachesTheSdkAndBackOpensTheQuitPageOnce() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity game = controller.get();
		// The activity consumes the back key and passes it on. The SDK then sends an intent with
		// function code 2050 and logs once under SdkBaseClass, while the SDK object leaves the
		// volume key unhandled.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2050, Matrix.getLastIntent().getIntExtra("function_code", 0));
		assertEquals(1, ShadowLog.getLogsForTag("SdkBaseClass").size());
		assertFalse(((InterfaceAndroid) Game.sdk()).onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// Tearing the activity down has to unbind at least one service connection, which the
		// shadow application records.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void networkStateIsReportedByType() {
		ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Four states give three reports. No active network sends 0, connected mobile sends 1 and
		// connected Wi-Fi sends 2. A Wi-Fi network that is still connecting sends nothing, so the
		// list ends as [0, 1, 2].
		shadowOf(cm).setActiveNetworkInfo(null);
		receiver.checkNetWork(context);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		receiver.checkNetWork(context);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.checkNetWork(context);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		receiver.checkNetWork(context);
		assertEquals(Arrays.asList(0, 1, 2), ShadowGame.networkTypes);
	}

	@Test
	public void showExitOpensTheStoreQuitPageOrTheBuiltInDialogWithoutSdk() {
		AppActivity game = Game.start();
		// When the SDK object is present and the answer is which 0, showExit goes to the store
		// page with function code 2050 and creates no built-in dialog.
		Matrix.setAnswer("{\"which\":0}");
		game.showExit();
		ShadowLooper.idleMainLooper();
		assertEquals(2050, Matrix.getLastIntent().getIntExtra("function_code", 0));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Clearing the static SDK object forces the fallback dialog. The finally block puts the
		// object back and clears the answer, because both are static and shared with later tests.
		Object sdk = AppActivity.sdkObject;
		AppActivity.sdkObject = null;
		try {
			game.showExit();
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Cancel closes the dialog without calling exitApp. A second showExit followed by
			// confirm calls it exactly once.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
			assertEquals(0, ShadowGame.exits);
			game.showExit();
			ShadowLooper.idleMainLooper();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(1, ShadowGame.exits);
		} finally {
			AppActivity.sdkObject = sdk;
			Matrix.setAnswer(null);
		}
	}

	@Test
	public void shopTablesAndOrderIds() {
		// The end ids 0 and 6 give 0 for both price and count, and ids 1 to 5 map to the listed
		// pairs; for example, id 3 gives 2.99 and 290.
		double[] prices = {0, 0.99, 1.99, 2.99, 3.99, 4.99, 0};
		int[] counts = {0, 60, 150, 290, 460, 720, 0};
		for (int id = 0; id <= 6; id++) {
			assertEquals(prices[id], AppActivity.getPrice(id), 0);
			assertEquals(counts[id], AppActivity.getCount(id));
		}
		AppActivity game = Game.start();
		// showPay returns a 32-digit lower-case hex order id, and calls for different ids return
		// different ids.
		String first = game.showPay(0);
		assertTrue(first.matches("[0-9a-f]{32}"));
		assertNotEquals(first, game.showPay(3));
		assertEquals("test", AppActivity.getChannel());
	}

	@Test
	public void toastAndTheStockBrowserWhereTheDeviceHasIt() throws Exception {
		Game.start();
		AppActivity.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		AppActivity.openUrl("http://example.com/");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/", intent.getDataString());
		// With no browser activity registered, the VIEW intent stays implicit. Once
		// com.android.browser is registered with a filter for http, openUrl names that activity
		// explicitly.
		assertNull(intent.getComponent());
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		AppActivity.openUrl("http://example.com/");
		assertEquals("com.android.browser.BrowserActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
