/*
 * Stand-in for the 360 game SDK's entry point (sign-in and billing service, not rebuilt, not served
 * here). It answers each window's intent, by its function_code, through the callback on the main
 * thread, as the player would: sign in (257 login, 258 switch account) with a fresh token, or close
 * the window; the payment page (1025) answers unpaid; the quit window (2050) leaves, or stays.
 * The player's choices are the fields below; the signed-in name and id come from the system
 * properties qihoo.user.name and qihoo.user.id.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

import java.util.UUID;

public class Matrix {
	/** The player closes the sign-in window instead of signing in. */
	public static boolean closeLogin = false;
	/** The player chooses to stay in the game in the quit window. */
	public static boolean stayInGame = false;
	/** The payment page's answer: unpaid. */
	public static String payAnswer = "{\"error_code\":1,\"error_msg\":\"支付未完成\"}";
	/** The last intent the SDK received, and whether it is running. */
	public static Intent lastIntent = null;
	public static boolean running = false;

	public static void init(Activity activity) {
		running = true;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		answer(intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		answer(intent, callback);
	}

	public static void destroy(Context context) {
		running = false;
	}

	private static void answer(Intent intent, final IDispatcherCallback callback) {
		lastIntent = intent;
		final String reply;
		switch (intent.getIntExtra("function_code", 0)) {
		case 257:
		case 258:
			reply = closeLogin ? "{\"errno\":-1}" : signIn();
			break;
		case 1025:
			reply = payAnswer;
			break;
		case 2050:
			reply = stayInGame ? "{\"which\":0}" : "{\"which\":2}";
			break;
		default:
			reply = "{\"errno\":-2}";
			break;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(reply);
			}
		});
	}

	private static String signIn() {
		try {
			JSONObject userMe = new JSONObject()
					.put("id", System.getProperty("qihoo.user.id", "100001"))
					.put("name", System.getProperty("qihoo.user.name", "player"));
			JSONObject accessinfo = new JSONObject().put("user_me", userMe);
			JSONObject loginRes = new JSONObject().put("data", new JSONObject().put("accessinfo", accessinfo));
			JSONObject data = new JSONObject()
					.put("access_token", UUID.randomUUID().toString().replace("-", ""))
					.put("user_login_res", loginRes);
			return new JSONObject().put("errno", 0).put("data", data).toString();
		} catch (Exception e) {
			return "{\"errno\":-1}";
		}
	}
}
