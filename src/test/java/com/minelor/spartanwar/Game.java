/*
 * Test helpers that start GameActivity under Robolectric and poll for results. Polling runs the
 * main looper between short sleeps, so that gameHandler's messages are handled while the test
 * waits. Engine.calls is the list of native calls the tests read, and every wait fails once its
 * deadline passes.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.minelor.engine.Engine;
import com.minelor.spartanwar.utils.data.DataUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts GameActivity as the program starts, and waits for what the engine and the UI receive. */
public final class Game {
	public static ActivityController<GameActivity> start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears calls left by earlier starts so that a test finds only this start's native calls.
		Engine.calls.clear();
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		long end = System.currentTimeMillis() + 10000;
		// Waits while an unzip is under way: it ends when 1003 (complete) or 1001 (error) is
		// logged, or when no 1000 was logged and the data is already marked unzipped. A start that
		// needs no unzip therefore returns at once.
		while (!logged("GameActivity", "gameHandler message 1003") && !logged("GameActivity", "gameHandler message 1001")
				&& (logged("GameActivity", "gameHandler message 1000")
						|| !DataUtils.getSharedPreferences().getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, false))) {
			pause(end);
		}
		return game;
	}

	public static void stop(ActivityController<GameActivity> game) {
		// A test may have destroyed the activity already; the lifecycle calls are then skipped.
		if (!game.get().isDestroyed()) {
			game.pause().stop().destroy();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first call by that name, once the engine has it. */
	public static Engine.Call await(String name) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			List<Engine.Call> found = calls(name);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			pause(end);
		}
	}

	public static List<Engine.Call> calls(String name) {
		List<Engine.Call> found = new ArrayList<Engine.Call>();
		// Copied under the list's lock, since the GL thread records engine calls while the test
		// reads them.
		synchronized (Engine.calls) {
			for (Engine.Call call : Engine.calls) {
				if (call.name.equals(name)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	public static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper and waits a little, failing past the deadline. */
	public static void pause(long deadline) {
		if (System.currentTimeMillis() > deadline) {
			fail("timed out");
		}
		idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
