/*
 * Static bridge between the native game code and Android. Device queries forward to DeviceInfo, UI
 * work is posted to the UI thread with runOnUiThread, and calls back into native or Lua code are
 * queued on the GL view's thread with queueEvent. Every method goes through the static
 * GameActivity.gameActivity, so that activity must exist before any of them runs. showAlertView
 * and the webview methods block their caller until the UI thread has finished the posted job, using
 * GLThreadLock and the isMainThreadFinished flag as a handshake. init is the only path to initJNI,
 * and purge is the only path to releaseJNI.
 */
package com.minelor.spartanwar.utils.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;
import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.alert.CustomAlertDialog;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.webview.WebViewUtils;

import java.util.HashMap;

/**
 * 
 * CommonUtils: some utils method using for the game
 *
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";
    private static final boolean DEBUG = false;
    /**
     * lock used to wait for jobs posted to the UI thread.
     */
    static String GLThreadLock = "";
    /**
     * main thread has finished current job or not.
     * it can only be read&write by UI thread / opengl thread(main thread).
     */
    static volatile boolean isMainThreadFinished = false;

    /**
     * initialize the native bridge.
     */
    public static void init() {
        initJNI();
    }

    public static native void restartGame();

    /**
     * killing self method.
     */
    public static void killSelf() {
        // Ends the whole app process at once by killing its own pid, without finishing activities
        // first.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * get the version name of the app.
     * 
     * @return version name
     */
    public static String getAppVersion() {
        return DeviceInfo.getVersionName();
    }

    /**
     * get time zone from phone;
     * 
     * @return time zone (String)
     */
    public static String getTimeZone() {
        return DeviceInfo.getTimeZone();
    }

    public static String getGpuRender() {
        return DeviceInfo.getGpuRender();
    }

    public static String getGpuVendor() {
        return DeviceInfo.getGpuVendor();
    }

    public static String getGpuVersion() {
        return DeviceInfo.getGpuVersion();
    }

    public static String getCpuMaxReq() {
        return String.valueOf(DeviceInfo.getCpuMaxFreq());

    }

    /**
     * get The device UDID in String format.
     * 
     * @return String UDID
     */
    public static String getUDID() {
        return DeviceInfo.getUdid();
    }

    /**
     * get mac address of the wifi.
     * 
     * @return the mac address of wifi
     */
    public static String getMacAddress() {
        // Colon separators in the address are turned into dashes before it is returned.
        return DeviceInfo.getMacAddress().replace(":", "-");
    }

    /**
     * get the drag distance based on pixels
     * 
     * @return the drag distance in pixels
     */
    public static int getDragPixes() {
        DisplayMetrics dm = new DisplayMetrics();
        GameActivity.gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scales 6 pixels by ydpi relative to 132 dpi in float math, then truncates: ydpi 264
        // gives 12, and ydpi 160 gives 7.27, which becomes 7.
        int dragPixes = (int) (6 * dm.ydpi / 132);
        return dragPixes;
    }

    /**
     * get the current game name;
     * 
     * @return the app name
     */
    public static String getGameName() {
        return DeviceInfo.getAppName();
    }

    /**
     * get the language which the device has.
     * 
     * @return deviceLanguage
     */
    public static String getDeviceLanguage() {
        return DeviceInfo.getLanguage();
    }

    /**
     * get android device memory size.
     * 
     * @return int memory size
     */
    public static int getAndroidDeviceMem() {
        Long totalMem = DeviceInfo.getTotalMem();
        // intValue keeps only the low 32 bits, so a total above Integer.MAX_VALUE wraps to a
        // different number.
        return totalMem.intValue();
    }

    public static void showExitGameDialog() {
        // GameActivity creates and shows dialog id 1 on the UI thread; this method returns before
        // the dialog appears.
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.showDialog(1);
            }
        });
    }

    public static void showMoreApps() {

    }

    /**
     * show game logo method.
     */
    public static void showGameLogo() {
        // Posted to the UI thread, so the logo display starts after this method has returned.
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.startDisplayLogo(R.drawable.minelor_splash);
            }
        });
    }

    public static void showInterstitial(String name) {

    }

    /**
     * get the android available Memory size.
     * 
     * @return int availMem
     */
    public static int getAndroidDeviceAvailMem() {
        Long availMem = DeviceInfo.getAvailMem();
        // Parsing the decimal string throws NumberFormatException when the value exceeds
        // Integer.MAX_VALUE, unlike the wrapping in getAndroidDeviceMem.
        return Integer.parseInt(availMem.toString());
    }

    /**
     * get Bundle Identifier- (the package name).
     * 
     * @return the package name
     */
    public static String getBundleIdentifier() {
        return DeviceInfo.getPackageName();
    }

    /**
     * get device name .
     * 
     * @return the device name
     */
    public static String getDeviceVersion() {
        return DeviceInfo.getDeviceVersion();
    }

    /**
     * get the os version
     * 
     * @return os version; such as 4.0.1
     */
    public static String getOSVersion() {
        return DeviceInfo.getOsVersion();
    }

    /**
     * disable the screen auto dim or disable; just a wrapper o interface
     * setkeepscreenon
     * 
     * @param disable
     *            : disable the screen auto dim
     */
    public static void disableIdleTimer(boolean disable) {
        // GameActivity.gameHandler handles both codes asynchronously: true sends 1004 and false
        // sends 1005.
        if (disable) {
            GameActivity.gameHandler.sendEmptyMessage(1004);
        } else {
            GameActivity.gameHandler.sendEmptyMessage(1005);
        }
    }

    /**
     * check wifi is connected or not.
     * 
     * @return 1 if wifi is connected, otherwise 0
     */
    public static int isReachableWifi() {
        int result = 0;
        // Wifi counts only if the type is valid and its NetworkInfo is non-null and connected;
        // otherwise the result stays 0.
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            NetworkInfo netInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * check whether network can be reached of not.
     * 
     * @return 1 if mobile network or wifi is connected, otherwise 0
     */
    public static int isNetConnected() {
        // Returns an int flag rather than a boolean: 1 for connected, 0 otherwise.
        int connected = 0;

        // check mobile network info
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            NetworkInfo mobileInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.isConnected()) {
                connected = 1;
            }
        }

        // if mobile network can not be reached then check wifi
        if (connected == 0) {
            if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
                NetworkInfo wifiInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    connected = 1;
                }
            }
        }
        return connected;
    }

    /**
     * showAlertview method in UIThread(main thread).
     * 
     * @param message
     *            : alertview title & message
     * @param tag
     *            : alertview identifier which is used for callback after showing
     *            alertview
     */
    public static void showAlertView(final String message, final int tag) {
        // Cleared before posting, so the wait loop below cannot pass on a true left over from an
        // earlier call.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The UI job takes the same lock the caller waits on, so its notify cannot land
                // between the caller's flag check and its wait.
                synchronized (GLThreadLock) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(GameActivity.gameActivity);
                    // A null message is shown as empty text, and since the dialog is not
                    // cancelable, only its OK button closes it.
                    alertDialog.setAlertTag(tag)
                            .setMessageTxt(message == null ? "" : message)
                            .setPositiveBtn(GameActivity.gameActivity.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CustomAlertDialog alert = (CustomAlertDialog) dialog;
                                            // The tag is read back from the dialog inside the
                                            // listener, so each dialog reports its own tag.
                                            final int alertTag = alert.getAlertTag();
                                            // The Lua callback is queued to the GL thread instead
                                            // of running on the UI thread where onClick fires.
                                            GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callLuaOnAlertViewCanceled(alertTag);
                                                }
                                            });

                                        }
                                    }).setCancelable(false);
                    alertDialog.show();
                    // Set only after show(), so the caller resumes once the dialog is on screen,
                    // not after the user answers it.
                    isMainThreadFinished = true;
                    GLThreadLock.notify();

                }

            }
        });
        synchronized (GLThreadLock) {
            // The loop guards against spurious wakeups; an interrupt is logged and waiting
            // continues, so the method returns only once the flag is true.
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * send an Email through the system chooser.
     * 
     * @param receiver
     *            : mail receiver
     * @param subject
     *            : subject
     * @param content
     *            : mail content
     * @return true
     */
    public static boolean sendMail(String receiver, String subject, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
            receiver
        });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        // Opens a chooser titled with the send_mail_tip string; the method returns true whether or
        // not an app is picked or mail is sent.
        GameActivity.gameActivity.startActivity(Intent.createChooser(intent,
                GameActivity.gameActivity.getString(R.string.send_mail_tip)));
        return true;
    }

    /**
     * set the locale for the game
     * 
     * @param luaLanguageCode
     *            languageCode(lua format)
     */
    public static void setLocale(String luaLanguageCode) {
        // Lua codes are mapped to iOS-style ones before saving; for example, "cn" becomes
        // "zh_Hans" and an unlisted code becomes "en".
        String iosLanguageCode = LocaleUitls.getIOSLanguageCodeFromLua(luaLanguageCode);
        setLocale(GameActivity.gameActivity, iosLanguageCode);
    }

    /**
     * save the language the user set if it differs from the current one.
     * 
     * @param activity
     * @param iOSLanguageCode
     */
    public static void setLocale(Activity activity, String iOSLanguageCode) {
        // Writes only when the code differs from the stored game language, so repeating the
        // current one causes no write. The activity argument is not used, and a null code throws
        // here.
        if (!iOSLanguageCode.equals(DataUtils.getGameSetLanguageCode())) {
            DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, iOSLanguageCode);
        }
    }

    /**
     * create a webview for the game.
     * 
     * @param html
     *            : create a webview using html
     * @param x
     *            : the x position of webview
     * @param y
     *            : the y position of webview
     * @param w
     *            : the width of webview
     * @param h
     *            : the height of webview
     * @return true
     */
    public static boolean createWebview(final String html, final int x, final int y, final int w, final int h) {
        // Same handshake as showAlertView: clear the flag, post the job, then wait until the UI
        // thread has created the webview.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.createWebView(html, x, y, w, h);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
        // Always returns true, whatever WebViewUtils did.
        return true;
    }

    /**
     * hide webview for the game.
     * 
     * @param hide
     *            : does the webview should be hided or not.
     */
    public static void hideWebview(final boolean hide) {
        // The hide or show runs on the UI thread while holding GLThreadLock.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.hideWebView(hide);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * destroy webview for the game.
     */
    public static void destroyWebview() {
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.destroyWebView();
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * move webview for the game.
     * 
     * @param x
     *            : the moved x position of webview
     * @param y
     *            : the moved y position of webview
     */
    public static void moveWebview(final int x, final int y) {
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.moveWebView(x, y);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }

            }
        });
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    public native static void callLuaHandleWebViewURL(String url);

    /**
     * notify lua that the alert view with the given tag was dismissed.
     */
    native static void callLuaOnAlertViewCanceled(int alertTag);

    public static void addFlurryError(final String errorId, final String message, final String errorStr) {

        // Flurry error reporting is posted to the UI thread; this method returns without waiting
        // for it.
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.onError(errorId, message, errorStr);
            }

        });
    }

    /**
     * useName and serverType are not used; the call only starts GCM registration on the UI thread.
     */
    public static void trackLogin(String useName, String serverType) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.startRegisterGCMId();
            }

        });

    }

    public static void trackUserLevel(final int level) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void trackGetCredit(final int credit) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void trackConsumeCredit(final String item, final int number, final int credit) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void trackBeginMission(final String mission) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void trackEndMission(final String mission) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void trackTalkingDataEvent(String even, HashMap<String, String> pMap) {

        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * call the lua resume handler on the GL thread.
     */
    public static void onLuaResume() {
        // Queued so that callLuaOnResume runs on the GL thread, not on the thread that reports the
        // resume.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callLuaOnResume();
            }
        });

    }

    /**
     * call the lua pause handler on the GL thread.
     */
    public static void onLuaPause() {
        // Queued so that callLuaOnPause runs on the GL thread in order with other queued GL
        // events.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callLuaOnPause();
            }
        });
    }

    public static void purge() {
        // releaseJNI is queued behind any GL events already waiting, so native cleanup runs after
        // them on the GL thread.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
    }

    /**
     * notify native code that the back key was pressed.
     */
    public static void onBackKeyPressed() {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The boolean returned by backKeyPressed is discarded.
                backKeyPressed();
            }
        });
    }

    /**
     * register GcmId.
     * 
     * @param id
     */
    public static void registerGcmId(final String id) {
        // The id is captured as final and handed to native code on the GL thread.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callRegisterGcmId(id);
            }
        });

    }

    public static void runOnGLThread(Runnable r) {
        // When the GL view is null, the runnable is dropped silently and never runs.
        if (GameActivity.gameActivity.mGLView != null) {
            GameActivity.gameActivity.mGLView.queueEvent(r);
        }
    }

    public static void runOnUIThread(Runnable r) {
        // Unlike runOnGLThread, there is no null check here, so gameActivity must already be set.
        GameActivity.gameActivity.runOnUiThread(r);
    }

    /**
     * native functions below are private
     */
    private native static void initJNI();

    /**
     * Reached only through purge, on the GL thread.
     */
    private native static void releaseJNI();

    private native static boolean backKeyPressed();

    private native static void callLuaOnResume();

    private native static void callLuaOnPause();

    /**
     * Reached only through registerGcmId, on the GL thread.
     */
    private native static void callRegisterGcmId(String gcmId);
}
