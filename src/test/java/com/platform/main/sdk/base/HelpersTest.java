/*
 * Starts a fresh game before each test and casts its static SDK object to InterfaceAndroidSdk,
 * then calls the helpers on it directly. Effects are read through Robolectric shadows, such as the
 * clipboard, connectivity, alarms, media and started activities. They are also read through
 * Game.sent, which rebuilds the messages sent to the game from the log in the order they were
 * sent. File checks use the activity's cache directory.
 */
package com.platform.main.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivino.tetris.AppActivity;
import com.mivino.tetris.Game;
import com.platform.testing.NoExit;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** WeChat share, info, clipboard, URL and call, exit and restart, video and low memory: the SDK's helpers on the SDK object AppActivity creates. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private AppActivity game;
	private InterfaceAndroidSdk sdk;

	@Before
	public void start() {
		game = Game.start();
		sdk = (InterfaceAndroidSdk) Game.sdk();
	}

	@Test
	public void videoPlaysOverTheGameToItsEndOrFailsWithoutPath() throws Exception {
		// Every data source is reported as 1000 ms long, so playback ends once the looper has run
		// for that time.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		sdk.playVideo(new JSONObject().put("path", "assets/platform.ini"));
		// The video view sits over the game as the framelayout's second child and is removed when
		// playback ends.
		assertEquals(2, game.framelayout.getChildCount());
		SurfaceView view = (SurfaceView) game.framelayout.getChildAt(1);
		// The test fires surfaceCreated on each registered callback itself, and that is what
		// starts playback here.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(1, game.framelayout.getChildCount());
		assertEquals(0, Game.sent("playFinish").get(0).getInt("flag"));

		// A call with no path sends playFinish with flag -1. It is get(1) because the first run
		// already sent flag 0.
		sdk.playVideo(new JSONObject());
		assertEquals(-1, Game.sent("playFinish").get(1).getInt("flag"));
	}

	@Test
	public void exitDialogSendsLuaQuitAndRestartSchedulesTheGame() throws Exception {
		sdk.doExit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, Game.sent("luaQuit").size());
		sdk.setIsExit(false);

		SecurityManager original = System.getSecurityManager();
		// NoExit is installed only around restartApplication, and a SecurityException from that
		// call is caught. The original manager is restored in every case.
		System.setSecurityManager(new NoExit());
		try {
			sdk.restartApplication(null);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(original);
		}
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		// The restart is scheduled as an alarm whose pending intent opens AppActivity again.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void weixinShareReachesTheWeChatSdkAndShareBackAnswers() throws Exception {
		sdk.shareWeixin(new JSONObject().put("url", "http://example.com/").put("title", "t").put("description", "d"));
		boolean requested = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The WeChat SDK logs under a tag starting with MicroMsg.SDK and a message starting
			// with sendReq, and that log line is the only sign here that the request went out.
			requested |= item.tag.startsWith("MicroMsg.SDK") && item.msg.startsWith("sendReq");
		}
		assertTrue(requested);
		InterfaceAndroidSdk.shareBack();
		assertEquals(1, Game.sent("shareBack").size());
	}

	@Test
	public void infoHelpers() throws Exception {
		assertEquals(InterfaceAndroidSdk.getUuid(), InterfaceAndroidSdk.getUuid());
		assertEquals(36, InterfaceAndroidSdk.getUuid().length());
		// This counts characters, not bytes: two Chinese characters plus ab give 4, whereas their
		// UTF-8 bytes would number 8.
		assertEquals(4, InterfaceAndroidSdk.getLength("{\"string\":\"方块ab\"}"));

		File dir = game.getCacheDir();
		File dump = new File(dir, "a.dmp");
		FileOutputStream out = new FileOutputStream(dump);
		out.write(new byte[] {1, 2, 3});
		out.close();
		File other = new File(dir, "a.txt");
		other.createNewFile();
		// The file's bytes come back Base64-encoded, so 01 02 03 becomes AQID, and trim removes
		// any line break after it.
		assertEquals("AQID", sdk.readFileByLines(dump.getPath()).trim());
		// Only the .dmp file is deleted, and the .txt file beside it survives.
		InterfaceAndroidSdk.deleteFoder(dir);
		assertFalse(dump.exists());
		assertTrue(other.exists());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// getNetwork returns the active network's type name, set here by reflection to WIFI. With
		// no active network it returns unkonw.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals("WIFI", sdk.getNetwork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("unkonw", sdk.getNetwork());
	}

	@Test
	public void clipboardUrlAndCall() throws Exception {
		// Leading and trailing spaces are trimmed before the text is copied.
		sdk.copyStringToPasteboard(new JSONObject().put("string", "  code1 "));
		ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code1", clip.getText().toString());
		sdk.openUrl(new JSONObject().put("url", "http://example.com/"));
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/", view.getDataString());
		assertNull(view.getComponent());
		// The url value becomes a tel: URI on an ACTION_CALL intent.
		sdk.call(new JSONObject().put("url", "10086"));
		Intent call = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void lowMemoryIsASystemWarningFromTheActivityAndTheSdk() throws Exception {
		Robolectric.buildActivity(TestActivty.class).setup().get().onLowMemory();
		sdk.onLowMemory();
		// Only messages with isSystemWarning set to 1 are counted. That leaves out the lowMemory
		// message the application sends at start, which lacks the field.
		int warnings = 0;
		for (JSONObject sent : Game.sent("lowMemory")) {
			warnings += "1".equals(sent.optString("isSystemWarning")) ? 1 : 0;
		}
		assertEquals(2, warnings);
	}
}
