/*
 * Builds the splash and game activities under Robolectric, with a ReportServer running to receive
 * the launch's HTTP post. The first test follows the splash's timer into the game, then waits for
 * a background log line before reading the form the server got. The second test reads the QHStatDo
 * log and the activity's wake lock across resume and pause.
 */
package com.mivino.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.platform.main.sdk.base.InterfaceAndroidSdk;
import com.platform.stub.ReportServer;
import com.qihoo.stat.QHStatDo;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The splash and the game activity's start, which the README's start command runs with the log printed and the server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashShowsTheLogoThenStartsTheGame() throws Exception {
		final ReportServer server = new ReportServer();
		try {
			SplashView splash = Robolectric.buildActivity(SplashView.class).setup().get();
			ViewGroup content = splash.findViewById(android.R.id.content);
			assertTrue(content.getChildAt(0) instanceof ImageView);
			assertNull(shadowOf(splash).peekNextStartedActivity());
			// Nothing has started at 1500 ms, but the game has started by 2000 ms, so the splash
			// delay falls between these two marks.
			ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
			assertNull(shadowOf(splash).peekNextStartedActivity());
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());

			// Reusing the started intent gives the game exactly what the splash sent.
			AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
			assertSame(game, ((InterfaceAndroidSdk) Game.sdk()).getRunActivity());
			// The start post runs on a background thread. Its log line shows the server already
			// has the form, which must carry extend set to afterOnCreate.
			Game.await(new Callable<Object>() {
				public Object call() {
					return ShadowLog.getLogsForTag("http send result").isEmpty() ? null : server;
				}
			});
			Map<String, String> form = server.forms("/phone/getStart/").get(0);
			assertEquals("afterOnCreate", form.get("extend"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void gameForwardsItsLifecycleToTheSdkAndHoldsItsWakeLockWhileResumed() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity game = controller.get();
		StringBuilder events = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(QHStatDo.TAG)) {
			// Only the first word of each message is kept, so the check sees the event names in
			// the order they were logged.
			events.append(item.msg.split(" ")[0]).append(' ');
		}
		assertTrue(events.toString(), events.toString().contains("onCreateBegin onCreateEnd"));
		assertSame(game, ((InterfaceAndroidSdk) Game.sdk()).getRunActivity());
		// The wake lock is held once the activity is resumed and released on pause.
		assertTrue(game.wakeLock.isHeld());
		controller.pause();
		assertFalse(game.wakeLock.isHeld());
	}
}
