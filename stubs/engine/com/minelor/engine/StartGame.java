/*
 * The start: the host's part, which a device does. It mounts external storage, has Robolectric
 * launch GameActivity, runs the main looper until the game data is installed (message 1003),
 * prints what the native engine's stand-in received, and destroys the activity.
 * Run: mvn -q test -Dtest=StartGame -Drobolectric.logging=stdout
 */
package com.minelor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.minelor.spartanwar.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		long end = System.currentTimeMillis() + 60000;
		while (!dataInstalled() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(500);
		System.out.println("The engine received:");
		synchronized (Engine.calls) {
			for (Engine.Call call : Engine.calls) {
				System.out.println("  " + call + "  [" + call.thread + "]");
			}
		}
		game.pause().stop().destroy();
	}

	private static boolean dataInstalled() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
			if (item.msg.equals("gameHandler message 1003")) {
				return true;
			}
		}
		return false;
	}
}
