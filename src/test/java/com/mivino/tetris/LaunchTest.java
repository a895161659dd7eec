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
import com.qihoo.stat.QHStatDo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** J1 and J2: the launch, which the README's start command runs with the log printed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashShowsTheLogoThenStartsTheGame() {
		SplashView splash = Robolectric.buildActivity(SplashView.class).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ImageView);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		assertSame(game, ((InterfaceAndroidSdk) Game.sdk()).getRunActivity());
	}

	@Test
	public void gameForwardsItsLifecycleToTheSdkAndHoldsItsWakeLockWhileResumed() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity game = controller.get();
		StringBuilder events = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(QHStatDo.TAG)) {
			events.append(item.msg.split(" ")[0]).append(' ');
		}
		assertTrue(events.toString(), events.toString().contains("onCreateBegin onCreateEnd"));
		assertSame(game, ((InterfaceAndroidSdk) Game.sdk()).getRunActivity());
		assertTrue(game.wakeLock.isHeld());
		controller.pause();
		assertFalse(game.wakeLock.isHeld());
	}
}
