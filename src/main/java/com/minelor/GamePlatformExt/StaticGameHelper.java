/*
 * Bridges native game code and Java: the static jni methods, marked as called from C, post Handler
 * messages carrying a code and any string or score, so the work runs on the thread that owns the
 * handler. setGameHnadler must be called before any of them, since each sends through mGameHandler
 * directly. The native methods go the other way, letting Java report configuration and login,
 * logout, charge and share results to native code.
 */
package com.minelor.GamePlatformExt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class StaticGameHelper {
	private static final String TAG = "PlatformExt.StaticGameHelper";
	/**
	 * Static, so one handler serves every caller, and replacing it redirects all later messages.
	 */
	private static Handler mGameHandler = null;

	public static void setGameHnadler(Handler h) {
		StaticGameHelper.mGameHandler = h;
	}
	
	public static void jniLogin() { // call this from C to login
		Log.e(StaticGameHelper.TAG, "jniLogin");
		mGameHandler.sendEmptyMessage(MSG_LOGIN);
	}
	
	public static void jniSetQihooID(String qihooID) { // set QihooID
		Log.e(StaticGameHelper.TAG, "jniSetQihooID" + qihooID);
		// The ID travels in msg.obj as the raw string; nothing is parsed here.
		Message msg = Message.obtain();
		msg.what = MSG_LOGEND;
		msg.obj = qihooID;
		mGameHandler.sendMessage(msg);
	}
	
	public static void jniLogout() {
		mGameHandler.sendEmptyMessage(MSG_LOGOUT);
	}
	
	public static void jniCharge(String ChargeInfo) { 
		Log.e(StaticGameHelper.TAG, "chargeInfo=" + ChargeInfo);
		Message msg = Message.obtain();
		msg.what = MSG_CHARGE;
		msg.obj = ChargeInfo;
		mGameHandler.sendMessage(msg);
	}
	
	public static void jniExit() { 
		mGameHandler.sendEmptyMessage(MSG_EXIT);
	}
	
	/**
	 * This method and jniShare have empty bodies, so these requests from native code send no
	 * message.
	 */
	public static void jniGameCentre(int funNum) {
	}
	
	public static void jniShare(int funcNum, String msg, String imgPath) {
	}

	//成就解锁
	public static void jniUnlockAchievement(String AchievementID) {
		Message msg = new Message();
		msg.what = MSG_ACHIEVEMENT_UNLOCK;
		msg.obj = AchievementID;
		mGameHandler.sendMessage(msg);
	}

	//提交排行榜分数
	public static void jniSubmitLeaderBoardScore(String LeaderBoardID, int Score) {
		Message msg = new Message();
		msg.what = MSG_LEADERBOARD_SUBMIT;
		// The score rides in arg1 and the leaderboard ID in obj.
		msg.arg1 = Score;
		msg.obj = LeaderBoardID;
		mGameHandler.sendMessage(msg);
	}
	
	//显示排行榜
	public static void jniShowLeaderBoard() {
		mGameHandler.sendEmptyMessage(MSG_LEADERBOARD_SHOW);
	}
	
	//显示成就
	public static void jniShowAchievement() {
		mGameHandler.sendEmptyMessage(MSG_ACHIEVEMENT_SHOW);
	}
	
	// ---------------------Native methods------------------------
	public native static void nativeSetConfigure(String Key, String Value);
	public native static void nativeSetLeaderBoardsupport(int support);
	public native static void nativeSetAchievementsupport(int support);
	public native static void nativeLoginEnd(String loginInfo);
	public native static void nativeLogoutEnd();
	public native static void nativeChargeEnd(String chargeInfo);
	public native static void nativeShareEnd(Boolean success);
	
	// Handler message codes
	public static final int MSG_LOGIN = 2001; // call this from C to login
	public static final int MSG_LOGOUT = 2002;
	public static final int MSG_LOGEND = 2003;
	public static final int MSG_CHARGE = 2010;
	public static final int MSG_GAMECENTER = 2020;
	public static final int MSG_EXIT = 2090;
	public static final int MSG_SHARE = 2030;
	public static final int MSG_ACHIEVEMENT_UNLOCK = 2050;
	public static final int MSG_ACHIEVEMENT_SHOW = 2051;
	public static final int MSG_LEADERBOARD_SUBMIT = 2060;
	public static final int MSG_LEADERBOARD_SHOW = 2061;
}
