/*
 * Drives the game's common utility layer inside a GameActivity run by Robolectric, and checks what
 * each call leaves behind: returned device values, shown dialogs and views, window flags, started
 * intents, stored settings, log lines and calls recorded by Engine. Each test gets a fresh
 * activity from Game.start in setUp and hands it to Game.stop in tearDown. Calls meant to come
 * from the engine side are run through fromEngine on a separate thread. Game.idle is called
 * between an action and the assertions that read its result. Engine calls are matched by name
 * through Game.await or Game.calls, and several tests require them to arrive on a thread whose
 * name starts with GLThread.
 */
package com.minelor.spartanwar.utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minelor.engine.Engine;
import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.Game;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.socail.SoCailUtils;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	/**
	 * Controller returned by Game.start; tearDown passes it back to Game.stop.
	 */
	private ActivityController<GameActivity> game;
	private GameActivity activity;

	@Before
	public void setUp() {
		game = Game.start();
		activity = game.get();
	}

	@After
	public void tearDown() {
		Game.stop(game);
	}

	/** Runs the job on its own thread, as the engine does, until it returns. */
	private static void fromEngine(Runnable job) throws InterruptedException {
		Thread engine = new Thread(job);
		engine.start();
		// The deadline is computed once, before the loop, so every Game.pause call shares the same
		// point 5 seconds ahead instead of restarting the wait on each pass; the loop ends only
		// once the job's thread has returned.
		long end = System.currentTimeMillis() + 5000;
		while (engine.isAlive()) {
			Game.pause(end);
		}
	}

	/**
	 * The activity's content frame, the parent that the logo and webview checks read their views
	 * from.
	 */
	private ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	private <T extends View> T lastView(Class<T> type) {
		// Only the most recently added child is examined; if it is not of the requested type the
		// helper returns null rather than searching earlier children, so callers read it right
		// after the view is added.
		View last = content().getChildAt(content().getChildCount() - 1);
		return type.isInstance(last) ? type.cast(last) : null;
	}

	@Test
	public void deviceInfoGetters() {
		// The expected values come from the Robolectric environment: the version string, the
		// package name, the app_name resource, Build fields joined with underscores, and the
		// default time zone and language.
		assertEquals("1.0.0", CommonUtils.getAppVersion());
		assertEquals("com.minelor.galaxyempire2_android.platform.qihoo360", CommonUtils.getBundleIdentifier());
		assertEquals(activity.getString(R.string.app_name), CommonUtils.getGameName());
		assertEquals(Build.VERSION.RELEASE, CommonUtils.getOSVersion());
		assertEquals(Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT, CommonUtils.getDeviceVersion());
		// The UDID is only checked for shape: exactly 32 lowercase hex characters.
		assertTrue(CommonUtils.getUDID().matches("[0-9a-f]{32}"));
		assertEquals("02-00-00-00-00-00", CommonUtils.getMacAddress());
		assertEquals(TimeZone.getDefault().getID(), CommonUtils.getTimeZone());
		assertEquals("en", CommonUtils.getDeviceLanguage());
		assertTrue(DeviceInfo.getTotalMem() > 0);
		// The int result is compared with the long total cast to int, while the available memory
		// is compared unchanged.
		assertEquals((int) DeviceInfo.getTotalMem(), CommonUtils.getAndroidDeviceMem());
		assertEquals(DeviceInfo.getAvailMem(), CommonUtils.getAndroidDeviceAvailMem());
		assertEquals(7, CommonUtils.getDragPixes());
		assertEquals("0", CommonUtils.getCpuMaxReq());
		// The three GPU strings are set through DeviceInfo and read back through CommonUtils,
		// joined with spaces in the order render, vendor, version.
		DeviceInfo.setGpuRender("render");
		DeviceInfo.setGpuVendor("vendor");
		DeviceInfo.setGpuVersion("version");
		assertEquals("render vendor version",
				CommonUtils.getGpuRender() + " " + CommonUtils.getGpuVendor() + " " + CommonUtils.getGpuVersion());
	}

	@Test
	public void stageAndScalesFollowTheScreen() {
		// Each screen row pairs with the scales row of the same index: 1920x1080 expects a width
		// scale of 1920/1136, about 1.690, and a height scale of 1.6875, while 1024x768 and
		// 960x640 both expect 1 on each axis.
		int[][] screens = {{1920, 1080}, {1024, 768}, {960, 640}};
		float[][] scales = {{1920 / 1136f, 1.6875f}, {1f, 1f}, {1f, 1f}};
		for (int i = 0; i < screens.length; i++) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(screens[i][0]);
			shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screens[i][1]);
			// The scales are only read after DeviceInfo.init has run against the new display size.
			DeviceInfo.init();
			assertEquals(scales[i][0], DeviceInfo.getWidthScale(), 0.0001f);
			assertEquals(scales[i][1], DeviceInfo.getHeightScale(), 0.0001f);
		}
	}

	@Test
	public void networkStateFollowsWifiAndMobile() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Rows run wifi only, mobile only, then neither. Both checks return ints, so wifi alone
		// gives 1 for both, mobile alone gives 0 then 1, and no connection gives 0 for both.
		int[][] expected = {{1, 1}, {0, 1}, {0, 0}};
		boolean[][] connected = {{true, false}, {false, true}, {false, false}};
		for (int i = 0; i < expected.length; i++) {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, connected[i][0]));
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, connected[i][1]));
			assertEquals(expected[i][0], CommonUtils.isReachableWifi());
			assertEquals(expected[i][1], CommonUtils.isNetConnected());
		}
	}

	/**
	 * The detailed state and the connected flag both follow the one boolean; the subtype is always
	 * 0 and availability is always true.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}

	@Test
	public void alertViewShowsAndReportsItsTag() throws Exception {
		// showAlertView is called off the main thread, and the dialog must be showing once that
		// thread has returned.
		fromEngine(new Runnable() {
			public void run() {
				CommonUtils.showAlertView("msg", 7);
			}
		});
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("msg", shadowOf(alert).getMessage());
		// The positive button reports the tag 7 back through callLuaOnAlertViewCanceled, on a
		// GLThread-named thread rather than the main thread.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		Engine.Call call = Game.await("callLuaOnAlertViewCanceled");
		assertEquals(7, call.args.get(0));
		assertTrue(call.thread.startsWith("GLThread"));

		fromEngine(new Runnable() {
			public void run() {
				CommonUtils.showAlertView(null, 8);
			}
		});
		// A null message is shown as an empty string.
		assertEquals("", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void exitDialogOkFinishesTheGame() {
		// Unlike the alert view, the exit dialog is requested from the test's own thread, and
		// Game.idle runs before the dialog is looked up.
		CommonUtils.showExitGameDialog();
		Game.idle();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.exit_game_tip), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameLogoShowsThenGoes() {
		CommonUtils.showGameLogo();
		Game.idle();
		ImageView logo = lastView(ImageView.class);
		assertEquals(R.drawable.minelor_splash, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// Advances the main looper's clock by three seconds; by then the logo must be detached
		// from its parent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(logo.getParent());
	}

	@Test
	public void idleTimerKeepsTheScreenOn() {
		// true sets FLAG_KEEP_SCREEN_ON on the activity window and false clears it; only that bit
		// is checked.
		CommonUtils.disableIdleTimer(true);
		Game.idle();
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		CommonUtils.disableIdleTimer(false);
		Game.idle();
		flags = activity.getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void sendMailOffersAChooser() {
		// sendMail returns true and starts a chooser titled with send_mail_tip. Its inner intent
		// carries the address as the first element of an array extra, plus the subject and body.
		assertTrue(CommonUtils.sendMail("a@b.c", "subject", "body"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.send_mail_tip), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void setLocaleStoresTheGameLanguage() {
		// "cn" is stored as the code "zh_Hans", and an unrecognised code falls back to "en".
		CommonUtils.setLocale("cn");
		assertEquals("zh_Hans", DataUtils.getGameSetLanguageCode());
		CommonUtils.setLocale("xx");
		assertEquals("en", DataUtils.getGameSetLanguageCode());
	}

	@Test
	public void webViewCreateHideMoveLinkDestroy() throws Exception {
		// As in a new process, where no webview or alert has been shown yet.
		CommonUtils.isMainThreadFinished = false;
		// Hide, move and destroy are called before any webview exists, and must return without
		// ending the job, so that createWebview still runs after them.
		fromEngine(new Runnable() {
			public void run() {
				CommonUtils.hideWebview(true);
				CommonUtils.moveWebview(0, 0);
				CommonUtils.destroyWebview();
				CommonUtils.createWebview("<a href='http://x/'>x</a>", 10, 20, 300, 200);
			}
		});
		final WebView web = lastView(WebView.class);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) web.getLayoutParams();
		// createWebview's four numbers become the left margin, top margin, width and height of the
		// FrameLayout params, in that order.
		assertEquals("10 20 300 200", place.leftMargin + " " + place.topMargin + " " + place.width + " " + place.height);
		assertEquals("<a href='http://x/'>x</a>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// Returning true tells the webview not to load the link itself; the URL goes to
		// callLuaHandleWebViewURL instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x/"));
		assertEquals("http://x/", Game.await("callLuaHandleWebViewURL").args.get(0));

		// Each call returns once the UI thread has done it.
		final String[] seen = new String[3];
		// The three results are joined at the end, so one assertion shows which step had not
		// landed when its call returned.
		fromEngine(new Runnable() {
			public void run() {
				CommonUtils.hideWebview(true);
				seen[0] = web.getVisibility() == View.GONE ? "hidden" : "shown";
				CommonUtils.moveWebview(40, 50);
				FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) web.getLayoutParams();
				seen[1] = moved.leftMargin + " " + moved.topMargin;
				CommonUtils.destroyWebview();
				seen[2] = web.getParent() == null ? "destroyed" : "attached";
			}
		});
		assertEquals("hidden 40 50 destroyed", String.join(" ", seen));
	}

	@Test
	public void flurryErrorIsReported() {
		// The error id, message and class must come back as one log line of the form "onError id:
		// message (class)".
		CommonUtils.addFlurryError("e1", "message", "Error");
		Game.idle();
		assertTrue(Game.logged("FlurryAgent", "onError e1: message (Error)"));
	}

	@Test
	public void trackLoginRegistersThePushId() {
		CommonUtils.trackLogin("user", "server");
		// trackLogin leads to callRegisterGcmId with a 36-character id of hex digits and dashes,
		// sent from a GLThread-named thread.
		Engine.Call call = Game.await("callRegisterGcmId");
		assertTrue(((String) call.args.get(0)).matches("[0-9a-f-]{36}"));
		assertTrue(call.thread.startsWith("GLThread"));
	}

	@Test
	public void lifecycleAndThreadsReachTheEngine() throws Exception {
		// Clearing first leaves only the calls caused by the pause, resume and back key below, so
		// their exact three-entry order can be compared.
		Engine.calls.clear();
		game.pause();
		game.resume();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Game.await("backKeyPressed");
		// Iterates while holding the list's lock, so code that locks it the same way cannot add
		// entries during the loop.
		synchronized (Engine.calls) {
			assertEquals("[callLuaOnPause, callLuaOnResume, backKeyPressed]", Engine.calls.toString());
			for (Engine.Call call : Engine.calls) {
				assertTrue(call.thread.startsWith("GLThread"));
			}
		}
		final String[] threads = new String[2];
		// threads[0] is asserted only at the end, after Game.stop and the awaited releaseJNI call,
		// which gives this GL-thread job the rest of the test to run.
		CommonUtils.runOnGLThread(new Runnable() {
			public void run() {
				threads[0] = Thread.currentThread().getName();
			}
		});
		fromEngine(new Runnable() {
			public void run() {
				// Posted from a non-main thread; after Game.idle the job must have run on the main
				// looper's thread.
				CommonUtils.runOnUIThread(new Runnable() {
					public void run() {
						threads[1] = Thread.currentThread().getName();
					}
				});
			}
		});
		Game.idle();
		assertEquals(Looper.getMainLooper().getThread().getName(), threads[1]);

		Game.stop(game);
		// Stopping the game must reach CommonUtils.releaseJNI on a GLThread-named thread.
		assertTrue(Game.await("CommonUtils.releaseJNI").thread.startsWith("GLThread"));
		assertTrue(threads[0].startsWith("GLThread"));
	}

	@Test
	public void socialCloseSessionReachesTheActivity() {
		// SoCailUtils.initJNI must already be recorded from startup; CloseSession must then end in
		// the activity's "no support" log line.
		assertFalse(Game.calls("SoCailUtils.initJNI").isEmpty());
		SoCailUtils.CloseSession();
		Game.idle();
		assertTrue(Game.logged("GameActivity", "CloseSession no support"));
	}
}
