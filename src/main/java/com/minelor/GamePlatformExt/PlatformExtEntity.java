/*
 * Connects the game's platform calls to the Matrix SDK by building intents for login, account
 * switching, payment and quit, and handling each reply in a dispatcher callback. Login and
 * switching share one callback, which parses the token and user name from the SDK's JSON reply and
 * hands the token to the game as a small JSON string. Charge stores the game's JSON order list,
 * and getPayIntent turns it into bundle extras together with the token, user ID and name kept from
 * earlier logins. The activity and game interface are the base class's static fields, so onStart
 * must run before any callback reaches the game.
 */
package com.minelor.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.qihoo.utils.QihooPayInfo;
import com.minelor.qihoo.utils.QihooUserInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformExtEntity extends PlatformExtInterface {
	
	/**
	 * Raw JSON array text from the last Charge call; it is parsed only later, by getQihooPayInfo
	 * while the pay intent is built.
	 */
	private String chargeInfo;
	/**
	 * Token from the last login reply; isCancelLogin sets it to "-1" on a cancel, and it is sent
	 * as access_token with every payment.
	 */
	protected String mAccessToken = null;
    /**
     * Only the part of the user ID after its last underscore; filled by LoginEnd or, while still
     * null, from appUserId during payment building.
     */
    protected String qihooUserID  = null;
    protected String qihooName    = null;
    /**
     * Application label read in init and sent as app_name with payments.
     */
    protected String appName = null;
	
	@Override
	public void init(Map<String, String> ConfigMap, Activity act) {
        StaticGameHelper.nativeSetConfigure("PlatformName", "360");
        appName = act.getResources().getString(R.string.app_name);
		Matrix.init(act);
	}
	@Override
	public void onStart(Activity act, PlatformExtGameInterface GameInterface) {
		super.onStart(act, GameInterface);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void ExtiGame(){
		super.ExtiGame();
		// Always opens the quit dialog in landscape; the activity only finishes if mQuitCallback
		// receives a choice other than 0.
		doSdkQuit(true);
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    } 
	@Override
	public void UnlockAchievement(String AchevimentID)
	{
	}
	@Override
	public void ShowAchievement()
	{
	}
	@Override
	public void SubmitLeaderBoard(String id, int Score)
	{
	}
	@Override
	public void ShowLeaderBoard()
	{
	}

	// --------------平台相关------------------------ 
	@Override
	public void Login(){
		super.Login();
		// Always requests the landscape login screen; the reply arrives in mLoginCallback.
		doSdkLogin(true);
	}
	@Override
	public void LoginEnd(String qihooID) { 
		Log.d(PlatformExtInterface.TAG, "LoginEnd.....qihooID=" + qihooID);
		try {
			JSONObject jsonObject  = new JSONObject(qihooID);
			if(jsonObject.has("user_id")){
				qihooUserID = jsonObject.getString("user_id");
				qihooUserID = qihooUserID.substring(qihooUserID.lastIndexOf("_")+1);
				Log.d(PlatformExtInterface.TAG, qihooUserID);
			}
			
		} catch (Exception e) {
		}
	}
	
	@Override
	public void Loginout() {
		super.Loginout();
		// Reuses mLoginCallback, so a switched account updates the token and name exactly as a
		// first login does.
		doSdkSwitchAccount(true);
	}
	
	@Override
	public void Charge(String chargeInfo) {
		super.Charge(chargeInfo);
		// Must be stored before doSdkPay, because getPayIntent reads this field to build the
		// order.
		this.chargeInfo = chargeInfo;
		doSdkPay(true, true);
	}

	//登陆的回调
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        // A cancelled login still reports to the game, with the token isCancelLogin has just set;
        // otherwise the name and token are parsed from the reply, and a missing or empty token
        // shows a retry toast without calling the game.
        @Override
        public void onFinished(String data) {
            Log.d(PlatformExtInterface.TAG, "mLoginCallback finished");
            
            //判断登陆是否取消
            if (isCancelLogin(data)) {
            	Log.d(PlatformExtInterface.TAG, "将token传回c.....");
            	LoginInfo result = new LoginInfo();
    			// On a cancel this builds the text {"qihoo_token":"-1"}.
    			result.loginInfoStr = "{" +
    					"\"qihoo_token\":" + "\"" + mAccessToken + "\"" +
    					"}";
            	mGameInterface.CallNativeLoginEnd(result);
    			return;
            }
            // Both parsers catch their own errors and return null, so a reply lacking the nested
            // keys leaves qihooName or mAccessToken null; only a null or empty token leads to the
            // toast branch.
            QihooUserInfo userinfo = parseUserInfoFromLoginResult(data);
            qihooName = userinfo != null ? userinfo.getName() : null;
            mAccessToken =  parseAccessTokenFromLoginResult(data);
            if (mAccessToken != null && !TextUtils.isEmpty(mAccessToken)) {  // 这里成功
            	Log.d(PlatformExtInterface.TAG, "将token传回c.....");
            	LoginInfo result = new LoginInfo();
    			result.loginInfoStr = "{" +
    					"\"qihoo_token\":" + "\"" + mAccessToken + "\"" +
    					"}";
            	mGameInterface.CallNativeLoginEnd(result);
            }else{
            	Toast.makeText(mActivity, "获取token失败,请重新登陆", Toast.LENGTH_LONG).show();
            }
        }	
	};
	
	//支付的回调
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
    	@Override
    	public void onFinished(String data) {
    		Log.d(PlatformExtInterface.TAG, "mPayCallback, data is " + data);
            boolean isCallbackParseOk = false;
    		try {
				JSONObject json = new JSONObject(data);
				int errorCode = json.getInt("error_code");
				switch (errorCode) {
				case 0:
				case 1:
				case -1:
				case -2:
					//显示支付结果，0为支付成功
					String message = json.getString("error_msg");
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					isCallbackParseOk = true;
					if(errorCode == 0){
						PayInfo result = new PayInfo();
						result.successInfo = data;
						mGameInterface.CallNativeChargeEnd(result);
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		if(!isCallbackParseOk){
    			Toast.makeText(mActivity, "严重错误!!接口返回数据格式错误!!", Toast.LENGTH_LONG).show();
    		}
    	}
    };
	
    //退出的回调
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback(){
        
	    @Override
	    public void onFinished(String data) {
	        Log.d(PlatformExtInterface.TAG, "mQuitCallback, data is " + data);
	        try {
	            JSONObject jsonRes = new JSONObject(data);
	            int which = jsonRes.optInt("which", -1);
	            switch (which) {
	                case 0:
	                    // 用户继续游戏
	                	Toast.makeText(mActivity, "返回游戏", Toast.LENGTH_SHORT).show();
	                    break;
	                default :
	                    // 销毁悬浮球并退出
	                    Matrix.destroy(mActivity);
	                    mActivity.finish();
	                    break;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
    };	

    // 登陆
    protected void doSdkLogin(boolean isLandScape) {
        //构建参数intent
        Intent intent = getLoginIntent(isLandScape);
    	Matrix.execute(mActivity, intent, mLoginCallback);
    }
    //支付
    protected void doSdkPay(boolean isLandScape, boolean isFixed) {
        //构建参数intent
    	Intent intent = getPayIntent(isLandScape, isFixed);
    	if (intent == null) return;
        // getPayIntent leaves function_code out of its bundle, so it is added here after the
        // extras have been copied onto the intent.
        intent.putExtra("function_code", 1025);
        Matrix.invokeActivity(mActivity, intent, mPayCallback);
    }
    
    // 切换帐号
    protected void doSdkSwitchAccount(boolean isLandScape) {
        //构建参数intent
        Intent intent = getSwitchAccountIntent(isLandScape);
        Matrix.invokeActivity(mActivity, intent, mLoginCallback);
    }
    
    // 退出游戏
    protected void doSdkQuit(boolean isLandScape) {
    	 // Extras go into a Bundle and are copied onto the intent with putExtras, giving the same
    	 // keys the login builder sets directly with putExtra.
    	 Bundle bundle = new Bundle();
         //设置是否为横屏，必传项
         bundle.putBoolean("screen_orientation", isLandScape);
         bundle.putInt("function_code", 2050);
         Intent intent = new Intent(mActivity, ContainerActivity.class);
         intent.putExtras(bundle);
        Matrix.invokeActivity(mActivity, intent, mQuitCallback);
    }
    
    // 登陆参数
    private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        //设置是否为横屏，必传项
        intent.putExtra("screen_orientation", isLandScape);
        // Login and account switching build near-identical intents that differ in function_code
        // and in the autologin and welcome flags.
        intent.putExtra("function_code", 257);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("login_show_close_icon", true);
        intent.putExtra("show_dlg_on_failed_autologin", true);
		return intent;
    }
    
   /**
    * Charge must have stored chargeInfo first. getQihooPayInfo runs before the bundle is filled
    * because it may set qihooUserID from appUserId, which is then written below as qihoo_user_id.
    * An order that does not parse gives no intent.
    */
   protected Intent getPayIntent(boolean isLandScape, boolean isFixed) {
    	Bundle bundle = new Bundle();
        QihooPayInfo qihooPayInfo = getQihooPayInfo(isFixed);
        if (qihooPayInfo == null) return null;
        //设置是否为横屏，必传项
        bundle.putBoolean("screen_orientation", isLandScape);
        
        Log.d(PlatformExtInterface.TAG, "id=" +qihooUserID+", name="+qihooName + ", appName=" +appName + ", appUserId="+qihooPayInfo.getAppUserId() + ", pay_url=" + qihooPayInfo.getNotifyUri());
        // The token and qihooName come from the last login callback and stay null if no login has
        // completed.
        bundle.putString("access_token", mAccessToken);
        bundle.putString("qihoo_user_id", qihooUserID);
        //设置支付金额
        bundle.putString("amount", qihooPayInfo.getMoneyAmount());
        //兑换比率
        bundle.putString("rate", qihooPayInfo.getExchangeRate());
        //商品名称
        bundle.putString("product_name", qihooPayInfo.getProductName());
        bundle.putString("product_id", qihooPayInfo.getProductId());
        //回调地址
        bundle.putString("notify_uri",qihooPayInfo.getNotifyUri()); 
        bundle.putString("app_name",appName);
        bundle.putString("app_user_name", qihooName);
        //用户角色ID
        bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
        //用户透传字段
        bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
        bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
        //订单号
        bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
        
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(bundle);
        
        return intent;
    }
   
   private Intent getSwitchAccountIntent(boolean isLandScape) {
       Intent intent = new Intent(mActivity, ContainerActivity.class);
       //设置是否为横屏，必传项
       intent.putExtra("screen_orientation", isLandScape);
       intent.putExtra("function_code", 258);
       intent.putExtra("login_show_close_icon", true);
       intent.putExtra("hide_wellcom", false);
	   return intent;
   }

    // 充值参数
    protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
    	QihooPayInfo payInfo = null;
    	if(chargeInfo == null) return payInfo;
    	
    	try {
    		JSONArray chargList = new JSONArray(chargeInfo);
    		int count = chargList.length();
			for(int ii = 0; ii < count; ii++) {
				JSONObject chargeItem = chargList.getJSONObject(ii);
				payInfo = new QihooPayInfo();
		        // Multiplication binds before string concatenation, so a moneyAmount of "6"
		        // becomes "600"; a non-integer value such as "6.5" throws, and no pay info is given.
		        payInfo.setMoneyAmount(""+Integer.parseInt(chargeItem.getString("moneyAmount")) * 100);
		        payInfo.setExchangeRate(chargeItem.getString("exchangeRate"));
		        payInfo.setProductName(chargeItem.getString("productName"));
		        payInfo.setProductId(chargeItem.getString("productId"));
		        payInfo.setNotifyUri(chargeItem.getString("notify_url"));
		        String appUserId = chargeItem.getString("appUserId");
		        payInfo.setAppUserId(appUserId);
		        payInfo.setAppExt1("welcome1");
		        payInfo.setAppExt2("welcome2");
		        //调用方传入订单号
		        payInfo.setAppOrderId(chargeItem.getString("orderId"));
		        // Only a missing ID is filled, from the part of appUserId after its last
		        // underscore, so "s1_42" gives "42"; an ID already set by LoginEnd is never
		        // overwritten here.
		        if(qihooUserID == null && appUserId != null){
		        	qihooUserID =  appUserId.substring(appUserId.lastIndexOf("_")+1);
		        	Log.d(PlatformExtInterface.TAG, "qihooUserID=null--->" + qihooUserID);
		        }
			}
			Log.d(PlatformExtInterface.TAG, "解析支付信息完成!!!!!!");
		} catch (Exception e) {
			Log.e(PlatformExtInterface.TAG, "解析支付信息异常!!!!!");
			payInfo = null;
		} 
        
        return payInfo;
    }
    
    /**
     * Walks data.user_login_res.data.accessinfo.user_me; if any level is missing the exception is
     * caught and null is returned.
     */
    private QihooUserInfo parseUserInfoFromLoginResult(String loginRs) {
        QihooUserInfo qihooUserInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(loginRs);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONObject jsonAccessinfo = jsonData.getJSONObject("user_login_res").getJSONObject("data").getJSONObject("accessinfo");
            JSONObject joUserMe = jsonAccessinfo.getJSONObject("user_me");
            qihooUserInfo = QihooUserInfo.parseUserInfo(joUserMe);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qihooUserInfo;
    }

    /**
     * Reads data.access_token from the same login reply; returns null when either key is missing
     * or the text is not JSON.
     */
    private String parseAccessTokenFromLoginResult(String loginRs) {
        String token = null;
        try {
            JSONObject jsonObject = new JSONObject(loginRs);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            token = jsonData.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token; 
    }
       
	/**
	 * A reply whose errno is -1 or absent counts as cancelled and, as a side effect, sets
	 * mAccessToken to "-1"; unparsable text and any other errno return false.
	 */
	private boolean isCancelLogin(String param) {
		try {
			JSONObject json = new JSONObject(param);
			int errno = json.optInt("errno", -1);
			if (-1 == errno) {
				mAccessToken = "-1";
				Toast.makeText(mActivity, "取消登陆", Toast.LENGTH_LONG).show();
				return true;
			}
		} catch (Exception e) {

		}
		return false;

	}
    
	/**
	 * PayInfo and LoginInfo wrap text handed to the game interface, and toString returns that text
	 * as is.
	 */
	private class PayInfo{
		public String successInfo;
		@Override
		public String toString(){
			return successInfo;
		}
	}
	private class LoginInfo{
		public String loginInfoStr;
		@Override
		public String toString(){
			return loginInfoStr;
		}
	}
}
