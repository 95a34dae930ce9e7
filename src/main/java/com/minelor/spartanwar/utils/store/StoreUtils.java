package com.minelor.spartanwar.utils.store;

import android.util.Log;

import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.consts.GameConfig;
import com.minelor.spartanwar.consts.PlatformChannel;
import com.minelor.spartanwar.utils.system.DebugUtil;

public class StoreUtils {
	private static final String	TAG	= "StoreUtils";
	private static final boolean	DEBUG	= true;
	public static boolean PAYMENT_STATUS=true;
	private static boolean isStart = false;
	public static void init()
	{
		initJNI();
	}
	
	/**
	 * Each call also starts GCM id registration. An id missing from mHashMap yields the localized
	 * billing-not-supported text; if the lookup throws, the caller gets the "Price not defined"
	 * default.
	 */
	public static String getProductPrice(String productId)
	{
		String value = "Price not defined";
		Log.v("guo","gotostart GCM");
		GameActivity.gameActivity.startRegisterGCMId();
		
		try {
			if (GameActivity.gameActivity.mHashMap.get(productId) != null)
			{
				value = GameActivity.gameActivity.mHashMap.get(productId);
			}
			else
			{
				value = GameActivity.gameActivity.getString(R.string.dialog_title_billing_not_supported);
			}
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		return value;
	}
	
	public static void buy(String productName)
	{
		DebugUtil.LogDebug("guo", "Buy product: " + productName);
		final String productNameTemp = productName;
		if (GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android)
				)
		{
			if (GameConfig.isSupportGoogleBilling())
			{
				
				 GameActivity.gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.v("guo","productNameTemp= fuck "+productNameTemp+"==???"+productName);
							GameActivity.gameActivity.BuyItem(productNameTemp);
						}
					});
			}
			else
			{
			// When billing is unsupported, native code is told of the failure at once on the
			// calling thread, and only dialog 6 is posted to the UI thread.
			transactionFailed(true);
			GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameActivity.gameActivity.showDialog(6);
                }
            });
			}
		}
	}
	
	/**
	 * The result depends only on the platform channel: true for gp_android, false for any other.
	 */
	public static boolean hasPendingTransaction()
	{
		if (GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android)
				)
		{
			return true;
		}
		return false;
	}
	
	
	public static void queryNotFinishItem()
	{
	}
	
	/**
	 * Null or empty input returns at once. Text that is not a whole number is logged as an
	 * exception, and the nonce stays 0, which is still logged.
	 */
	public static void getPurchaseInformation(String secureNonce)
	{
		if (secureNonce == null || secureNonce.length() == 0)
			return ;
		long nonce = 0;
		
		try
		{
			nonce = Long.parseLong(secureNonce);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		DebugUtil.LogInfo(TAG, "native get sercure nonce: " + nonce);
	}
	
	public static void ConfirmTransactionCompleted(String status)
	{
	}

	public static native void verifyPurchase(String signedData, String signature, String requestId);
	public static native void transactionFailed(boolean isAlert);
	public static native void getSecureNonce(boolean b);
	private static native void initJNI();
	private static native void releaseJNI();
	
	public static void purge()
	{
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				releaseJNI();
			}
		});
	}
}
