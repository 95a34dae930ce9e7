/*
 * Base for platform integrations: every platform method here only logs that it is unsupported, and
 * subclasses override what their platform provides. getInstance hands out one shared instance, and
 * init and onStart record the activity and game interface in static fields that subclass callbacks
 * read.
 */
package com.minelor.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class PlatformExtInterface {
	static final String TAG = "PlatformInterface";
	/**
	 * Static, so every instance and subclass shares the last activity and game interface passed
	 * in.
	 */
	protected static Activity mActivity = null;
	protected static PlatformExtGameInterface mGameInterface = null;	
	private static PlatformExtInterface me = null;
	/**
	 * Lazily creates one instance by loading PlatformExtEntity by name; if that class cannot be
	 * loaded or instantiated, a base instance whose platform methods only log is used instead.
	 */
	public static PlatformExtInterface getInstance(){
		if (me == null){
			try{
				me = (PlatformExtInterface)Class.forName("com.minelor.GamePlatformExt.PlatformExtEntity").newInstance();
			}
			catch (Exception e)
            {
				me = new PlatformExtInterface();
            }
		}
		return me;
	}
	
	public void init(Map<String, String> ConfigMap, Activity act){
		mActivity = act;
	}
	public void onStart(Activity act, PlatformExtGameInterface GameInterface){
		mActivity = act;
		mGameInterface = GameInterface;
	}
	public void onStop(){
		Log.d(PlatformExtInterface.TAG, "onStop");
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	} 
	
	// --------------平台相关------------------------ 
	// 登录
	public void Login(){
		Log.e(PlatformExtInterface.TAG, "login no support");
	}
	
	// 登录结束
	public void LoginEnd(String qihooID) {
		
	}
	
	// 登出
	public void Loginout(){
		Log.e(PlatformExtInterface.TAG, "logout no support");
	}
	
	// 充值
	public void Charge(String chargeInfo) {
		Log.e(PlatformExtInterface.TAG, "Charge no support");
	}
	
	// 退出游戏
	public void ExtiGame(){
		Log.e(PlatformExtInterface.TAG, "Exit no support");
	}
	
	// --------------------成就----------------------------
	public void UnlockAchievement(String AchevimentID){
		Log.e(PlatformExtInterface.TAG, "UnlockAchievement no support");
	}
	
	public void ShowAchievement()
	{
		Log.e(PlatformExtInterface.TAG, "ShowAchievement no support");		
	}
	
	//--------------------排行榜--------------------------
	public void SubmitLeaderBoard(String id, int Score)
	{
		Log.e(PlatformExtInterface.TAG, "SubmitLeaderBoard no support");
	}
	
	public void ShowLeaderBoard()
	{
		Log.e(PlatformExtInterface.TAG, "ShowLeaderBoard no support");
	}
}
