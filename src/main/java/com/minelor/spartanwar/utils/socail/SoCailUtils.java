/*
 * Static bridge between native game code and the activity for social login: init logs and
 * registers the native side through initJNI, CloseSession hands the session close to GameActivity
 * on the UI thread, and onFBLoginSucess passes login results into native code.
 */
package com.minelor.spartanwar.utils.socail;

import android.util.Log;

import com.minelor.spartanwar.GameActivity;

public class SoCailUtils {
	
	public static void init()
	{
		Log.e("guo", "SoCailUtil sinit() ");
		initJNI();
	}
	public static void FaceBookLogin()
	{
		Log.e("guo", "FaceBookLogin");
		GameActivity.gameActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
			}
		});
	}
	public static void CloseSession()
	{
		Log.e("guo", "CloseSession");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.gameActivity.CloseSession();
			}
		});
	}

	public static native void onFBLoginSucess(boolean success , String userid, String token, String nickname);
	private static native void initJNI();
}
