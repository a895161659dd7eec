/*
 * Checks two startup facts of the platform base. The application sends the game a lowMemory
 * message without an isSystemWarning field, and PlatformUtil.getRes looks up a resource id by name
 * and type.
 */
package com.platform.main.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivino.tetris.Game;
import com.platform.sdklib.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Low memory at start, PlatformUtil.getRes and LogUnitils. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	@Test
	public void applicationSendsLowMemoryAtStart() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PlatformApplication);
		JSONObject sent = Game.sent("lowMemory").get(0);
		assertFalse(sent.has("isSystemWarning"));
	}

	@Test
	public void getResFindsResourcesByNameAndGivesZeroForAMissingOne() {
		assertEquals(R.string.app_name, PlatformUtil.getRes(RuntimeEnvironment.getApplication(), "app_name", "string"));
		// An unknown name gives 0 rather than an exception.
		assertEquals(0, PlatformUtil.getRes(RuntimeEnvironment.getApplication(), "no_such_name", "string"));
	}
}
