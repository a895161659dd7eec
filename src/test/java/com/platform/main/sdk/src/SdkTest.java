/*
 * Tests that drive the SDK object through its public calls with JSON arguments, then check two
 * things: what reached the store SDK entry (the last intent Matrix kept, and its function_code)
 * and what went back to the game (Game.sent, by message name). Logs, toasts, started services,
 * broadcasts and the main looper are checked too. Each test starts the game afresh in start().
 * Matrix holds its answer in static state, so restore() resets it after every test.
 */
package com.platform.main.sdk.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivino.tetris.AppActivity;
import com.mivino.tetris.Game;
import com.platform.main.sdk.base.PlatformUtil;
import com.platform.main.wxapi.WXEntryActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.stat.QHStatDo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The SDK's start, init, login, account switch, pay, quit page, stats, settings page and WeChat entry, through the SDK object that AppActivity creates and the store SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private AppActivity game;
	private SdkBaseClass sdk;

	@Before
	public void start() {
		game = Game.start();
		// Read right after Game.start(), so sdk is whatever instance that start left in the static
		// field.
		sdk = SdkBaseClass.instances;
	}

	@After
	public void restore() {
		// Null brings back the default refusal answer; without this, an answer set by one test
		// would carry into the next test's SDK calls.
		Matrix.setAnswer(null);
	}

	/**
	 * Returns 0 when the last intent has no function_code extra. At least one call must have
	 * reached Matrix first, or getLastIntent() is null.
	 */
	private int functionCode() {
		return Matrix.getLastIntent().getIntExtra("function_code", 0);
	}

	@Test
	public void startBindsPushAddsTheShortcutOnceAndTracksTheLaunch() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Both the started push service and the bound connection come from the Game.start() in
		// start().
		assertEquals("com.platform.pushservice", app.getNextStartedService().getAction());
		assertFalse(app.getBoundServiceConnections().isEmpty());
		// Broadcasts from both starts are scanned, so finding exactly one INSTALL_SHORTCUT proves
		// the second start adds none.
		Game.start();
		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent intent : app.getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				shortcuts.add(intent);
			}
		}
		assertEquals(1, shortcuts.size());
		Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(AppActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("sendLaunchTracking_360", ShadowLog.getLogsForTag("sanguo").get(0).msg);
	}

	@Test
	public void initializeAnswersSdkInitEndEvenWithAMissingKey() throws Exception {
		sdk.initialize(new JSONObject("{\"payurl\":\"http://pay/\",\"screentOrient\":\"2\"}"));
		// The empty object lacks both payurl and screentOrient, yet the second SDKInitEnd must
		// still say "true".
		sdk.initialize(new JSONObject("{}"));
		List<JSONObject> sent = Game.sent("SDKInitEnd");
		assertEquals(2, sent.size());
		assertEquals("true", sent.get(1).getString("status"));
	}

	@Test
	public void loginSendsTheTokenAsSidAndErrorsAnEmptySid() throws Exception {
		sdk.initialize(new JSONObject("{\"payurl\":\"\",\"screentOrient\":\"2\"}"));
		// The default refusal answer gives an error message; screentOrient "2" sets
		// screen_orientation to true.
		sdk.login(null);
		assertEquals(257, functionCode());
		assertTrue(Matrix.getLastIntent().getBooleanExtra("screen_orientation", false));
		// A nonzero errno is an error even when data carries a token, so both messages so far have
		// sid "" and state "1".
		Matrix.setAnswer("{\"errno\":1,\"data\":{\"access_token\":\"tok0\"}}");
		sdk.login(null);
		assertEquals(2, Game.sent("receiveLoginInfo").size());
		for (JSONObject error : Game.sent("receiveLoginInfo")) {
			assertEquals("", error.getString("sid"));
			assertEquals("1", error.getString("state"));
		}

		// Re-initialising with screentOrient "1" turns screen_orientation off for the next login;
		// errno 0 then sends the token as sid.
		sdk.initialize(new JSONObject("{\"payurl\":\"\",\"screentOrient\":\"1\"}"));
		Matrix.setAnswer("{\"errno\":0,\"data\":{\"access_token\":\"tok1\"}}");
		sdk.login(null);
		assertFalse(Matrix.getLastIntent().getBooleanExtra("screen_orientation", true));
		JSONObject login = Game.sent("receiveLoginInfo").get(2);
		assertEquals("tok1", login.getString("sid"));
		assertEquals("0", login.getString("state"));
	}

	@Test
	public void changeUserSendsTheCodeAndNothingOnAnError() throws Exception {
		// Unlike login, an errno of 1 here sends no receiveLoginInfo at all; only errno 0 sends
		// data.code as sid.
		Matrix.setAnswer("{\"errno\":1,\"data\":{\"code\":\"c0\"}}");
		sdk.changeUser();
		assertEquals(258, functionCode());
		assertTrue(Game.sent("receiveLoginInfo").isEmpty());
		Matrix.setAnswer("{\"errno\":0,\"data\":{\"code\":\"c1\"}}");
		sdk.changeUser();
		assertEquals("c1", Game.sent("receiveLoginInfo").get(0).getString("sid"));
	}

	private void pay() throws Exception {
		sdk.pay(new JSONObject("{\"access_token\":\"t\",\"userid\":\"q1\",\"coins\":6,\"product_name\":\"gems\","
				+ "\"product_id\":\"p1\",\"appUname\":\"bob\",\"appUid\":\"u1\",\"payType\":\"2\",\"uid\":\"9\",\"serverTime\":\"100\"}"));
		// Runs the tasks that pay posted to the main thread, so its effects are visible to the
		// asserts that follow.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void payOpensThePayPageAndReportsOnlySuccess() throws Exception {
		sdk.initialize(new JSONObject("{\"payurl\":\"http://pay/notify\",\"screentOrient\":\"1\"}"));
		// With the default refusal answer (error_code -1), the pay page opens but no payCallBack
		// is sent.
		pay();
		assertEquals(1025, functionCode());
		assertTrue(Game.sent("payCallBack").isEmpty());

		Matrix.setAnswer("{\"error_code\":0}");
		pay();
		Intent intent = Matrix.getLastIntent();
		// Worked values: coins 6 gives amount 600; uid "9" followed by serverTime "100" gives
		// order id 9100; appUid and appUname are joined by a bar.
		assertEquals("600", intent.getStringExtra("amount"));
		assertEquals("9100", intent.getStringExtra("app_order_id"));
		assertEquals("u1|bob", intent.getStringExtra("app_ext_1"));
		assertEquals("http://pay/notify", intent.getStringExtra("notify_uri"));
		JSONObject paid = Game.sent("payCallBack").get(0);
		// The payload is appUid|payType|coins, here u1|2|6.
		assertEquals("u1|2|6", paid.getString("data"));
		assertEquals("1", paid.getString("state"));
		assertEquals(1, paid.getInt("num"));

		// A failure shows error_msg as a toast and adds no payCallBack, so the count stays at 1.
		Matrix.setAnswer("{\"error_code\":-1,\"error_msg\":\"cancelled\"}");
		pay();
		assertEquals("cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Game.sent("payCallBack").size());
	}

	@Test
	public void anInvalidTokenBlocksPaysUntilACancelOrANewLoginClearsIt() throws Exception {
		Matrix.setAnswer("{\"error_code\":4010201}");
		pay();
		Intent blocked = Matrix.getLastIntent();
		// The second pay never reaches Matrix: the last intent is the very same object, and the
		// access_token_invalid string is shown instead.
		pay();
		assertSame(blocked, Matrix.getLastIntent());
		assertEquals(game.getString(PlatformUtil.getRes(game, "access_token_invalid", "string")), ShadowToast.getTextOfLatestToast());
		// Calling the stored callback with a cancel clears the block, so the next pay reaches
		// Matrix with a new intent.
		sdk.mPayCallback.onFinished("{\"error_code\":-1}");
		Matrix.setAnswer(null);
		pay();
		assertNotEquals(blocked, Matrix.getLastIntent());
		assertTrue(Game.sent("payCallBack").isEmpty());

		// This code also blocks pays. The successful login then leaves function code 257 as the
		// last intent, so reading 1025 afterwards proves the pay got through.
		Matrix.setAnswer("{\"error_code\":4009911}");
		pay();
		Matrix.setAnswer("{\"errno\":0,\"data\":{\"access_token\":\"tok2\"}}");
		sdk.login(null);
		pay();
		assertEquals(1025, functionCode());
	}

	@Test
	public void quitPageEndsTheGameOnlyForOtherAnswersThanZeroAndOne() throws Exception {
		Matrix.setAnswer("{\"which\":0}");
		sdk.logout();
		// The default answer's which is 0; logout opens the quit page with code 2050.
		assertEquals(2050, functionCode());
		// With which 0, exit schedules nothing on the main looper. With which 2, it schedules a
		// task.
		sdk.exit(null);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		Matrix.setAnswer("{\"which\":2}");
		sdk.exit(null);
		assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		sdk.logoutCallBack();
		assertEquals(1, Game.sent("logout").size());
	}

	@Test
	public void gameCenterEventCarriesTheModelAndToolBarOpensSettings() throws Exception {
		sdk.receiveInformationFromLua(new JSONObject("{\"type\":\"2\"}"));
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(QHStatDo.TAG);
		// The newest QHStatDo log must be the enterGameCenter event, with the device model as its
		// only attribute.
		assertEquals("enterGameCenter {model=" + android.os.Build.MODEL + "}", events.get(events.size() - 1).msg);
		SdkBaseClass.showToolBar();
		assertEquals(2053, functionCode());
	}

	@Test
	public void weixinEntryHandsItsIntentToTheStoreSdk() {
		// Only creating the activity with an empty intent is enough to pass it to Matrix with code
		// 2070 and finish the activity.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();
		assertEquals(2070, functionCode());
		assertTrue(entry.isFinishing());
	}
}
