/*
 * Robolectric tests that drive the 360 platform bridge as native code would, through
 * StaticGameHelper's jni calls, then check the intents the SDK's Matrix records and the calls
 * Engine records on the native side. Each test starts the game fresh and stops it afterwards.
 * Tests that change Matrix's static switches rely on tearDown to put them back, so the next test
 * again sees default answers.
 */
package com.minelor.GamePlatformExt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.minelor.engine.Engine;
import com.minelor.spartanwar.Game;
import com.minelor.spartanwar.GameActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	/**
	 * One order in the list form jniCharge takes; tests derive bad orders from it by removing or
	 * replacing parts of this text.
	 */
	private static final String ORDER = "[{\"moneyAmount\":\"6\",\"exchangeRate\":\"10\",\"productName\":\"60 credits\","
			+ "\"productId\":\"p1\",\"notify_url\":\"http://127.0.0.1/notify\",\"appUserId\":\"s1_7\",\"orderId\":\"o1\"}]";
	private ActivityController<GameActivity> game;
	/**
	 * The SDK's default pay answer, saved because a charge test overwrites Matrix.payAnswer with a
	 * paid one and tearDown must restore it.
	 */
	private String unpaid;

	@Before
	public void setUp() {
		unpaid = Matrix.payAnswer;
		game = Game.start();
	}

	@After
	public void tearDown() {
		// Matrix's fields are static and outlive the test, so each switch returns to its default
		// here.
		Matrix.closeLogin = false;
		Matrix.stayInGame = false;
		Matrix.payAnswer = unpaid;
		Game.stop(game);
	}

	/**
	 * Waits for the first nativeLoginEnd, then clears the record so that the next call awaits a
	 * fresh login rather than finding this one again.
	 */
	private static String loginToken() throws Exception {
		Engine.Call call = Game.await("nativeLoginEnd");
		Engine.calls.clear();
		// The token must reach the engine on the GL thread, not on the main thread that handled
		// the login.
		assertTrue(call.thread.startsWith("GLThread"));
		return new JSONObject((String) call.args.get(0)).getString("qihoo_token");
	}

	@Test
	public void loginHandsTheTokenToTheEngine() throws Exception {
		StaticGameHelper.jniLogin();
		assertEquals(32, loginToken().length());
		assertEquals(257, Matrix.lastIntent.getIntExtra("function_code", 0));

		Matrix.closeLogin = true;
		StaticGameHelper.jniLogin();
		// A login the player closes still reaches the engine, with "-1" in place of a token.
		assertEquals("-1", loginToken());
	}

	@Test
	public void accountSwitchSignsInAgainWithANewToken() throws Exception {
		StaticGameHelper.jniLogin();
		String first = loginToken();
		// Logging out signs in again (function code 258) and brings a second nativeLoginEnd with a
		// token other than the first.
		StaticGameHelper.jniLogout();
		String second = loginToken();
		assertEquals(258, Matrix.lastIntent.getIntExtra("function_code", 0));
		assertNotEquals(first, second);
	}

	@Test
	public void chargeSendsTheOrderAndOnlyAPaidOneReachesTheEngine() throws Exception {
		StaticGameHelper.jniLogin();
		String token = loginToken();
		StaticGameHelper.jniCharge(ORDER);
		// Runs the main looper so gameHandler handles MSG_CHARGE and the payment intent is sent.
		Game.idle();
		Bundle sent = Matrix.lastIntent.getExtras();
		assertEquals(1025, sent.getInt("function_code"));
		// The order's moneyAmount "6" goes out as amount "600".
		assertEquals("600", sent.getString("amount"));
		assertEquals("60 credits", sent.getString("product_name"));
		assertEquals("p1", sent.getString("product_id"));
		assertEquals("o1", sent.getString("app_order_id"));
		assertEquals(game.get().getString(com.minelor.galaxyempire2_android.platform.qihoo360.R.string.app_name),
				sent.getString("app_name"));
		assertEquals(token, sent.getString("access_token"));
		assertEquals("player", sent.getString("app_user_name"));
		// The default answer is unpaid; its error_msg is shown as a toast, and after a short wait
		// the engine must still have no nativeChargeEnd.
		assertEquals(new JSONObject(unpaid).getString("error_msg"), ShadowToast.getTextOfLatestToast());
		Thread.sleep(100);
		assertTrue(Game.calls("nativeChargeEnd").isEmpty());

		Matrix.payAnswer = "{\"error_code\":0,\"error_msg\":\"paid\"}";
		StaticGameHelper.jniCharge(ORDER);
		// A paid answer (error_code 0) reaches the engine unchanged.
		assertEquals(Matrix.payAnswer, Game.await("nativeChargeEnd").args.get(0));
	}

	@Test
	public void chargeWithABadOrderSendsNoPayment() {
		// Cleared first, so any payment sent by either bad order would show up here.
		Matrix.lastIntent = null;
		StaticGameHelper.jniCharge("not a list");
		// The second order is valid JSON but lacks orderId.
		StaticGameHelper.jniCharge(ORDER.replace(",\"orderId\":\"o1\"", ""));
		Game.idle();
		assertNull(Matrix.lastIntent);
	}

	@Test
	public void userIdFromTheEngineGoesWithTheNextCharge() {
		StaticGameHelper.jniSetQihooID("{\"user_id\":\"s1_42\"}");
		StaticGameHelper.jniCharge(ORDER);
		Game.idle();
		assertEquals("42", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
	}

	@Test
	public void chargeWithoutUserIdTakesItFromAppUserId() {
		PlatformExtEntity entity = new PlatformExtEntity();
		// Called on a new entity with no user id set, the id comes from appUserId's part after its
		// last underscore: "s1_x_7" gives "7".
		entity.Charge(ORDER.replace("s1_7", "s1_x_7"));
		assertEquals("7", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
		// A user_id given at login end then takes over from the order's appUserId: "s2_42" gives
		// "42", not "7".
		entity.LoginEnd("{\"user_id\":\"s2_42\"}");
		entity.Charge(ORDER);
		assertEquals("42", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
	}

	@Test
	public void quitWindowStaysOrLeaves() {
		// With stayInGame the quit window (function code 2050) closes with the toast the test
		// expects; the activity keeps running and so does Matrix.
		Matrix.stayInGame = true;
		StaticGameHelper.jniExit();
		Game.idle();
		assertEquals(2050, Matrix.lastIntent.getIntExtra("function_code", 0));
		assertEquals("返回游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(game.get().isFinishing());
		assertTrue(Matrix.running);

		Matrix.stayInGame = false;
		StaticGameHelper.jniExit();
		Game.idle();
		assertFalse(Matrix.running);
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void achievementsAndLeaderboardsReachThePlatformEntity() throws Exception {
		// Replaces the platform singleton by reflection with a subclass that only records the
		// calls; the finally block puts the original back so later tests use the real entity.
		Field me = PlatformExtInterface.class.getDeclaredField("me");
		me.setAccessible(true);
		Object entity = me.get(null);
		final List<String> reached = new ArrayList<String>();
		me.set(null, new PlatformExtEntity() {
			@Override
			public void UnlockAchievement(String id) {
				reached.add("unlock " + id);
			}

			@Override
			public void ShowAchievement() {
				reached.add("achievements");
			}

			@Override
			public void SubmitLeaderBoard(String id, int score) {
				reached.add("submit " + id + " " + score);
			}

			@Override
			public void ShowLeaderBoard() {
				reached.add("leaderboard");
			}
		});
		try {
			StaticGameHelper.jniUnlockAchievement("a1");
			StaticGameHelper.jniShowAchievement();
			StaticGameHelper.jniSubmitLeaderBoardScore("b1", 99);
			StaticGameHelper.jniShowLeaderBoard();
			Game.idle();
		} finally {
			me.set(null, entity);
		}
		assertEquals(Arrays.asList("unlock a1", "achievements", "submit b1 99", "leaderboard"), reached);
		assertTrue(entity instanceof PlatformExtEntity);
	}
}
