/*
 * Runs the game with a ReportServer that is started before each test and stopped after it. The
 * native handleCrash is replaced by a shadow that keeps its last argument. Reports are posted from
 * background threads, so awaitForm keeps polling the forms the server has received at a path until
 * one carries the wanted value.
 */
package com.platform.main.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.mivino.tetris.Game;
import com.platform.stub.ReportServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Crash reports and launch tracking against the local stand-in of their servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportsTest.ShadowSdk.class)
public class ReportsTest {

	/** The game's native side of handleCrash. */
	@Implements(InterfaceAndroidSdk.class)
	public static class ShadowSdk {
		/**
		 * This is static because the shadowed method is static, and it holds the JSON of the
		 * latest call.
		 */
		static String crash;

		@Implementation
		protected static void handleCrash(String json) {
			crash = json;
		}
	}

	private ReportServer server;

	@Before
	public void startServer() throws Exception {
		server = new ReportServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Returns the first form at the path whose field equals the value. Game.await retries 100
	 * times at 100 ms intervals and then fails the test.
	 */
	private Map<String, String> awaitForm(final String path, final String field, final String value) throws Exception {
		return Game.await(new Callable<Map<String, String>>() {
			public Map<String, String> call() {
				for (Map<String, String> form : server.forms(path)) {
					if (value.equals(form.get(field))) {
						return form;
					}
				}
				return null;
			}
		});
	}

	@Test
	public void launchTrackingPostsTheDevice() throws Exception {
		Game.start();
		InterfaceAndroidSdk sdk = (InterfaceAndroidSdk) Game.sdk();
		// The extend value x keeps this post apart from the one the launch makes itself, which
		// carries afterOnCreate.
		sdk.sendLaunchTracking("x");
		Map<String, String> form = awaitForm("/phone/getStart/", "extend", "x");
		assertEquals(Build.MODEL, form.get("model"));
		assertEquals(Build.VERSION.RELEASE, form.get("release"));
		assertEquals(sdk.getNetwork(), form.get("network"));
		assertEquals(InterfaceAndroidSdk.getUuid(), form.get("uuid"));
		assertEquals("com.mivino.tetris_360", form.get("packagename"));
		assertEquals("android", form.get("os"));
	}

	@Test
	public void javaCrashIsReportedThenHandedToThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> previous = new ArrayList<Throwable>();
		// This handler is installed before Game.start, so the handler the SDK is using afterwards
		// has it as the previous one and passes the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				previous.add(ex);
			}
		});
		try {
			Game.start();
			((InterfaceAndroidSdk) Game.sdk()).setCrashInfo(new JSONObject("{\"role\":\"r1\"}"));
			final RuntimeException boom = new RuntimeException("boom");
			// The SDK's handler is called directly, so the test thread keeps running.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			Map<String, String> form = awaitForm("/index.php", "env", "java");
			// The exception field starts with the message and a line break, with more text after
			// them, and the role comes from the crash info set above.
			assertTrue(form.get("exception").startsWith("boom\n"));
			assertEquals("r1", form.get("role"));
			Game.await(new Callable<Object>() {
				public Object call() {
					return previous.contains(boom) ? boom : null;
				}
			});
		} finally {
			// The default handler is global to the JVM, so the runner's handler is put back here.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	/**
	 * Robolectric gives android.os.Build an instance field, so doSend's loop over Build's fields,
	 * which reads each with get(null), throws here before the form is posted (on a device Build has
	 * only static fields); doSend then shows the error. What runs before and beside it is checked.
	 */
	@Test
	public void gameCrashReachesDoSendAndNativeGetsTheUserInfo() throws Exception {
		Game.start();
		InterfaceAndroidSdk.onCrashed(new JSONObject().put("dumpPath", "/d.dmp").toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NullPointerException"));
		((InterfaceAndroidSdk) Game.sdk()).getUserInfo("/d.dmp");
		// getUserInfo passes the dump path on to the native handleCrash with functionName set to
		// handleCrash, and the shadow has kept that JSON.
		JSONObject crash = new JSONObject(ShadowSdk.crash);
		assertEquals("/d.dmp", crash.getString("dumpPath"));
		assertEquals("handleCrash", crash.getString("functionName"));
	}
}
