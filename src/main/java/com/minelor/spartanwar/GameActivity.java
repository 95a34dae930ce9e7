/*
 * The game's launcher activity. It loads the native engine, creates and joins every part in
 * onCreate (device info, settings, database, the native bridges, the GL view, the platform and
 * Google billing), installs the game data on the first run or after an update, and forwards the
 * lifecycle to the engine and the platform. gameHandler runs on the main thread and handles this
 * project's codes (1000 to 1005) and StaticGameHelper's platform requests. Calls into native code
 * are queued on the GL thread.
 */
package com.minelor.spartanwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.minelor.GamePlatformExt.PlatformExtGameInterface;
import com.minelor.GamePlatformExt.PlatformExtInterface;
import com.minelor.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.GameRenderer;
import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.consts.GameConfig;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.common.LocaleUitls;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.db.DBUtils;
import com.minelor.spartanwar.utils.network.ExtHttpConnection;
import com.minelor.spartanwar.utils.socail.SoCailUtils;
import com.minelor.spartanwar.utils.store.PollingUtils;
import com.minelor.spartanwar.utils.store.StoreUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GameActivity extends Activity implements PlatformExtGameInterface {
	private static final String TAG = "GameActivity";
	private static final long LOGO_DISPLAY_MILLIS = 2000;
	private static final long RELEASE_WAIT_MILLIS = 1000;

	static {
		System.loadLibrary("game");
	}

	public static GameActivity gameActivity = null;
	public static Handler gameHandler = null;
	public GLSurfaceView mGLView = null;
	/**
	 * Price text of each product Google billing lists, by product id.
	 */
	public HashMap<String, String> mHashMap = new HashMap<String, String>();
	private ProgressDialog unzipProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameActivity = this;
		gameHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleGameMessage(msg);
			}
		};
		StaticGameHelper.setGameHnadler(gameHandler);
		DeviceInfo.init();
		DataUtils.initGameSettings();
		if (GameConfig.NEED_REFRESH_SYS_LOCALE) {
			Configuration config = getResources().getConfiguration();
			config.locale = LocaleUitls.getLocaleByIOSLanguageCode(DataUtils.getGameSetLanguageCode());
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		DBUtils.init();
		CommonUtils.init();
		ExtHttpConnection.init();
		StoreUtils.init();
		SoCailUtils.init();

		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(new GameRenderer());
		setContentView(mGLView);

		PlatformExtInterface.getInstance().init(new HashMap<String, String>(), this);
		GameConfig.setSupportGoogleBilling(InAppBilling.isBillingSupported());
		if (GameConfig.isSupportGoogleBilling()) {
			try {
				mHashMap.putAll(InAppBilling.getProductPrices());
			} catch (IOException e) {
				DebugUtil.LogException(TAG, e);
			}
		}
		checkGameData();
		PollingUtils.startPollingResultForUnclosedOrder();
	}

	/**
	 * isAppVersionExpired runs first in every case, since it records the version that
	 * unzipGameData stores.
	 */
	private void checkGameData() {
		if (DataUtils.isAppVersionExpired()
				|| !DataUtils.getSharedPreferences().getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, false)) {
			if (GameConfig.NEED_CHECK_SIZE && !DataUtils.isStorageSpaceEnough()) {
				gameHandler.sendEmptyMessage(1001);
				return;
			}
			DataUtils.unzipGameData();
		}
	}

	private void handleGameMessage(Message msg) {
		DebugUtil.LogDebug(TAG, "gameHandler message " + msg.what);
		PlatformExtInterface platform = PlatformExtInterface.getInstance();
		switch (msg.what) {
		case 1000: // unzip start
			unzipProgress = new ProgressDialog(this);
			unzipProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			unzipProgress.setMessage(getString(R.string.unzip_progress));
			unzipProgress.setMax(100);
			unzipProgress.setCancelable(false);
			unzipProgress.show();
			break;
		case 1001: // unzip error
			dismissUnzipProgress();
			new AlertDialog.Builder(this).setMessage(R.string.unzip_error).setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			break;
		case 1002: // unzip update
			if (unzipProgress != null) {
				unzipProgress.setProgress(msg.arg1);
			}
			break;
		case 1003: // unzip complete
			dismissUnzipProgress();
			break;
		case 1004:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 1005:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case StaticGameHelper.MSG_LOGIN:
			platform.Login();
			break;
		case StaticGameHelper.MSG_LOGEND:
			platform.LoginEnd((String) msg.obj);
			break;
		case StaticGameHelper.MSG_LOGOUT:
			platform.Loginout();
			break;
		case StaticGameHelper.MSG_CHARGE:
			platform.Charge((String) msg.obj);
			break;
		case StaticGameHelper.MSG_EXIT:
			platform.ExtiGame();
			break;
		case StaticGameHelper.MSG_ACHIEVEMENT_UNLOCK:
			platform.UnlockAchievement((String) msg.obj);
			break;
		case StaticGameHelper.MSG_ACHIEVEMENT_SHOW:
			platform.ShowAchievement();
			break;
		case StaticGameHelper.MSG_LEADERBOARD_SUBMIT:
			platform.SubmitLeaderBoard((String) msg.obj, msg.arg1);
			break;
		case StaticGameHelper.MSG_LEADERBOARD_SHOW:
			platform.ShowLeaderBoard();
			break;
		default:
			break;
		}
	}

	private void dismissUnzipProgress() {
		if (unzipProgress != null) {
			unzipProgress.dismiss();
			unzipProgress = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1: // leave the game?
			return new AlertDialog.Builder(this).setMessage(R.string.exit_game_tip)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).create();
		case 6: // billing not supported
			return new AlertDialog.Builder(this).setTitle(R.string.dialog_title_billing_not_supported)
					.setPositiveButton(R.string.ok, null).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Shows the image full screen over the game view and removes it after LOGO_DISPLAY_MILLIS.
	 */
	public void startDisplayLogo(int drawableId) {
		final ImageView logo = new ImageView(this);
		logo.setImageResource(drawableId);
		logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logo.setBackgroundColor(Color.BLACK);
		addContentView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) logo.getParent()).removeView(logo);
			}
		}, LOGO_DISPLAY_MILLIS);
	}

	/**
	 * Registration may use the network, so it runs on its own thread; the id goes to native code.
	 */
	public void startRegisterGCMId() {
		final String senderId = getString(R.string.gcm_sender_id);
		new Thread("RegisterGCMId") {
			@Override
			public void run() {
				try {
					String id = GoogleCloudMessaging.getInstance(GameActivity.this).register(senderId);
					CommonUtils.registerGcmId(id);
				} catch (Exception e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}.start();
	}

	/**
	 * This build has no social sign-in, so there is no session to close.
	 */
	public void CloseSession() {
		Log.e(TAG, "CloseSession no support");
	}

	/**
	 * Buys through Google billing; a paid purchase goes to native code for verification, anything
	 * else is reported as a failed transaction.
	 */
	public void BuyItem(String productId) {
		InAppBilling.purchase(productId, new InAppBilling.PurchaseListener() {
			@Override
			public void onPurchaseFinished(final String productId, final InAppBilling.Purchase purchase) {
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						if (purchase == null) {
							StoreUtils.transactionFailed(true);
						} else {
							StoreUtils.verifyPurchase(purchase.signedData, purchase.signature, productId);
						}
					}
				});
			}
		});
	}

	/**
	 * Read from the PackageManager directly: DataUtils calls this while DeviceInfo is being built.
	 */
	public int getAppVersionConde() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
			return 0;
		}
	}

	@Override
	public void CallNativeLoginEnd(Object loginInfo) {
		final String info = loginInfo.toString();
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				StaticGameHelper.nativeLoginEnd(info);
			}
		});
	}

	@Override
	public void CallNativeChargeEnd(Object payInfo) {
		final String info = payInfo.toString();
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				StaticGameHelper.nativeChargeEnd(info);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		PlatformExtInterface.getInstance().onStart(this, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformExtInterface.getInstance().onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformExtInterface.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		CommonUtils.onLuaResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		CommonUtils.onLuaPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.onBackKeyPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		CommonUtils.purge();
		ExtHttpConnection.purge();
		StoreUtils.purge();
		DBUtils.purge();
		DataUtils.purge();
		DeviceInfo.purge();
		PollingUtils.clearUnfinishedOrders();
		// The purges queue their releases on the GL thread, which stops once the view leaves the
		// window; wait for them to run first.
		final CountDownLatch released = new CountDownLatch(1);
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				released.countDown();
			}
		});
		try {
			released.await(RELEASE_WAIT_MILLIS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			DebugUtil.LogException(TAG, e);
		}
		super.onDestroy();
	}
}
