/*
 * Checks that starting the game joins each Java bridge to the engine through its initJNI call and
 * gives the engine its platform setting.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.minelor.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startJoinsEveryBridgeToTheEngine() {
		ActivityController<GameActivity> game = Game.start();
		for (String name : new String[] {"CommonUtils.initJNI", "ExtHttpConnection.initJNI", "StoreUtils.initJNI",
				"SoCailUtils.initJNI"}) {
			assertFalse(name, Game.calls(name).isEmpty());
		}
		Engine.Call configure = Game.await("nativeSetConfigure");
		// The platform name reaches the engine as the pair "PlatformName", "360".
		assertEquals(Arrays.asList("PlatformName", "360"), configure.args);
		Game.stop(game);
	}
}
