package com.minelor.spartanwar.utils.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;

import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.network.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class DeviceInfo {
	private static final String	TAG						= "DeviceInfo";
	private static DeviceInfo	mDeviceInfo				= null;
	private static final boolean	DEBUG_PHONE_INFO		= true;
	private static final boolean	DEBUG_MEM_INFO			= false;
	private static final boolean	DEBUG_SYS_INFO			= false;
	private static final boolean	DEBUG_APP_INFO			= false;
	private static final boolean	DEBUG_PATH				= false;
	
	private ActivityManager			activityManager			= null;
	private ConnectivityManager		connectManager	 	    = null;
	/**
	 * These GPU strings are static and live outside the instance; they stay empty until their
	 * setters are called.
	 */
	private static String Gpu_Version = "";
	private static String Gpu_Vendor = "";
	private static String Gpu_Render = "";
	/**
	 * Stage size the screen is scaled against; initScreenInfo replaces these defaults with one of
	 * three sizes chosen by aspect ratio.
	 */
	private float STAGE_WIDTH = 960f;
	private float STAGE_HEIGHT = 640f;
	// ======= public Device Info =======
    /**
	 * os version
	 */
	private String osVersion = "";
    /**
     * device version
     */
    private String deviceVersion = "";
    /**
     * CPU max frequency (KHz)
     */
    private long cpuMaxFreq = 0;
    /**
     * Mac address
     */
    private String macAddress = "";
    /**
     * Android ID
     */
    private String androidId = "";
    /**
     * UDID, md5 hex of Android ID and serial
     */
    private String udid = "";
    /**
     * total mem size (B)
     */
    private long totalMem = 0l;
	// ======= end public Device Info =======
	
    // ====== memory info ======
    /**
     * heap size (MB)
     */
    private int heapSize = 0;
    /**
     * avail mem size (B)
     */
    private long availMem = 0l;
    /**
     * the threshold of low memory (B)
     */
    private long threshold = 0l;
	// ========= end memory info =======
	private int screenWidth;
	private int screenHeight;
	
    // ======= screen info ========
	private float heightScale = 1.0f;
	private float widthScale = 1.0f;
	// ======= end screen info ========
	
	// ========= system info ========
	private String language = null;
	private String country = null;
	private String timeZone = null;
	// ========= end system info ========
	
	// app internal data paths
	public static final String		APP_SUB_PATH			= "/minelor/galaxylegend_360/AppOriginalData";
	public static final String		DOC_SUB_PATH			= "/minelor/galaxylegend_360/Documents";
	private String					docPath					= null;
	private String					appPath					= null;
	private String					homePath				= null;
	private String					tempPath				= null;
	
	// ======== app info ========
	private String appName = "";
	private String packageName = "";
	private String versionName = "";
	private int versionCode = 0;
	// ======== end app info ========
	public static final String		SHAREDPREFERENCES_NAME	= "gl_sp";
	
	/**
	 * All data gathering runs here, so creating an instance reads system files, starts a process
	 * and creates directories on the calling thread.
	 */
	public DeviceInfo(Activity activity) {
		activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		connectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		initSelf();
	}

	public static void init() {
		mDeviceInfo = new DeviceInfo(GameActivity.gameActivity);
	}
	
	private void initSelf() {
		initPhoneInfo();
		initMemInfo();
		initScreenInfo();
		initSysInfo();
		initAppInfo();
		initPaths();
	}
	
	private void initPhoneInfo() {
		osVersion = Build.VERSION.RELEASE;
		deviceVersion = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
		cpuMaxFreq = getCpuMaxFrequence();
		macAddress = getMac_Address();
		// getUDID also stores androidId as a side effect, so this is where androidId gets its
		// value.
		udid = getUDID();
		
		if (DEBUG_PHONE_INFO) {
			DebugUtil.LogVerbose(TAG, String.format("osVersion: %s", osVersion));
			DebugUtil.LogVerbose(TAG, String.format("deviceVersion: %s", deviceVersion));
			DebugUtil.LogVerbose(TAG, String.format("CPU max frequence: %d", cpuMaxFreq));
			DebugUtil.LogVerbose(TAG, String.format("Mac Address: %s", macAddress));
			DebugUtil.LogVerbose(TAG, String.format("UDID: %s", udid));
			DebugUtil.LogVerbose(TAG, String.format("CPU_ABI: %s", Build.CPU_ABI));
			DebugUtil.LogVerbose(TAG, String.format("CPU_ABI2: %s", Build.CPU_ABI2));
		}
	}
	
	/**
	 * @return KB
	 */
	private long getTotalMemory() {
		long memSize = 0;
		BufferedReader	localBufferedReader = null;
	    String path = "/proc/meminfo";
	    try {
	      FileReader fr = new FileReader(path);
	      localBufferedReader = new BufferedReader(fr, 2048);
	      // Only the first line of /proc/meminfo is read. For "MemTotal:   2048000 kB" the text
	      // after the colon is trimmed to "2048000 kB" and cut before " kB", which gives 2048000.
	      String line = localBufferedReader.readLine();
	      int begin = line.indexOf(":");
	      line = line.substring(begin + 1).trim();
	      int end = line.indexOf(" kB");
	      memSize = Long.valueOf(line.substring(0, end));
	      localBufferedReader.close();
	    } catch (IOException e) {
	      DebugUtil.LogException(TAG, e);
	    }
	    return memSize;
	}
	
	/**
	 * Runs cat on cpu0's cpuinfo_max_freq and parses the output as KHz; a read or parse failure,
	 * or empty output, gives 0.
	 */
	private long getCpuMaxFrequence() {
		StringBuilder sb = new StringBuilder();
		long ret_freq = 0;
		Process process = null;
		try {
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			// For output such as 2000000 plus a newline, one read fills 8 of the 24 bytes, and new
			// String keeps the zero bytes after them. trim removes those bytes along with the
			// newline, since it strips every character up to U+0020.
			while (in.read(re) != -1) {
				sb.append(new String(re));
			}
			in.close();
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
			sb.setLength(0);
		} finally {
			if (process != null) process.destroy();
		}
		if (sb.toString().equals("")) {
			ret_freq =  0;
		} else {
			try {
				ret_freq = Long.valueOf(sb.toString().trim());
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
				ret_freq = 0;
			}
		}
		return ret_freq;
	}
	
	/**
	 * get the MAC address of your android device
	 */
	private String getMac_Address() {
		// Returns the MAC reported by WifiManager, or an empty string when there is no connection
		// info or no address.
		WifiManager wifiManager = 
			(WifiManager)GameActivity.gameActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
			return wifiInfo.getMacAddress();
		} else {
			DebugUtil.LogDebug(TAG, String.format("wifiInfo == null? %s, wifiInfo.getMacAddress() == null? %s", (wifiInfo == null), (wifiInfo == null || wifiInfo.getMacAddress() == null)));
			return "";
		}
	}
	
	private String getUDID() {
		androidId = Settings.Secure.getString(GameActivity.gameActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		DebugUtil.LogDebug(TAG, String.format("AndroidID: %s", androidId));
		
		String uniqueId = "";
		
		// SERIAL is read by reflection only above SDK level 8. Below that level, or if reading
		// fails, only the Android ID is passed to md5Encode.
		if(Build.VERSION.SDK_INT > 8) {
			try {
				Field field = Build.class.getField("SERIAL");
				uniqueId = field.get(null).toString();
				DebugUtil.LogDebug(TAG, "Serial: " + uniqueId);
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
			}
		}
		
		return NetUtils.md5Encode(androidId + uniqueId);
	}
	
	private void initMemInfo() {
		// getTotalMemory returns kilobytes and the factor 1024 turns that into bytes, so 2048000
		// KB becomes 2097152000 B.
		totalMem = 1024 * getTotalMemory();
		// getMemoryClass gives the per-app heap limit in MB; availMem and threshold are in bytes
		// as of this call.
		heapSize = activityManager.getMemoryClass();
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo(); 
		activityManager.getMemoryInfo(memInfo);
		availMem = memInfo.availMem;
		threshold = memInfo.threshold;
	}
	
	@SuppressLint("NewApi")
	private void initScreenInfo() {
		Display dis = GameActivity.gameActivity.getWindowManager().getDefaultDisplay();
		// The test is strictly greater, so a square screen counts as portrait, gets ratio 1 and
		// takes the 768x1024 stage.
		boolean isLandScape = dis.getWidth() > dis.getHeight();
		screenWidth = dis.getWidth();
		screenHeight = dis.getHeight();
		float aspectRatio;
		if (isLandScape)
		{
			aspectRatio = (float)screenWidth/screenHeight;
		}
		else
		{
			aspectRatio = (float)screenHeight/screenWidth;
		}
		final float RATIO_BOUNDARYB1 = 1.4166667f;
		final float RATIO_BOUNDARYB2 = 1.6388888f;
		// For landscape 1920x1080 the ratio is 1.777, above the upper bound, so the stage is
		// 1136x640. The scales are then 1920/1136 ≈ 1.690 and 1080/640 = 1.6875. A 1024x768 screen
		// has ratio 1.333, below the lower bound, and maps to a 1024x768 stage with both scales
		// 1.0.
		if (aspectRatio > RATIO_BOUNDARYB2)
		{
			STAGE_WIDTH = isLandScape? 1136f: 640f;
			STAGE_HEIGHT = isLandScape? 640f: 1136f;
		}
		else if( aspectRatio < RATIO_BOUNDARYB1)
		{
			STAGE_WIDTH = isLandScape? 1024f: 768f;
			STAGE_HEIGHT = isLandScape? 768f: 1024f;
		}
		else
		{
			// Ratios between the bounds, both included, use the 960x640 stage; a 960x640 screen
			// (ratio 1.5) gets scales of 1.0.
			STAGE_WIDTH = isLandScape? 960f: 640f;
			STAGE_HEIGHT = isLandScape? 640f: 960f;
		}
		// The two scales differ whenever the screen ratio differs from the stage ratio;
		// getMinScale and getMaxScale choose between them.
		widthScale = screenWidth / STAGE_WIDTH;
		heightScale = screenHeight / STAGE_HEIGHT;
		DebugUtil.LogVerbose(TAG, String.format("Screen size: %d x %d, widthScale: %f, heightScale: %f", screenWidth, screenHeight, widthScale, heightScale));
	}
	
	private void initSysInfo() {
		language = DataUtils.getDeviceLanguage();
		country = Locale.getDefault().getCountry();
		timeZone = TimeZone.getDefault().getID();
	}
	
	private void initAppInfo() {
		appName = GameActivity.gameActivity.getString(R.string.app_name);
		packageName = GameActivity.gameActivity.getPackageName();
		PackageManager pm = GameActivity.gameActivity.getPackageManager();
		
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
		}
	}
	
	private void initPaths() {
		// The app and document folders go under external storage, while home and temp are the
		// app's private files and cache directories; all four are created if absent.
		File externDir = Environment.getExternalStorageDirectory();
		appPath = externDir.getAbsolutePath() + APP_SUB_PATH;
		docPath = externDir.getAbsolutePath() + DOC_SUB_PATH;
		homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
		tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();
		
		ensurePathExists(appPath);
		ensurePathExists(docPath);
		ensurePathExists(homePath);
		ensurePathExists(tempPath);
	}
	
	private void ensurePathExists(String path) {
		try {
			File directory = new File(path);
			// mkdirs also creates missing parent folders and leaves existing ones as they are; its
			// boolean result is not checked.
			directory.mkdirs();
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
	// getters
	public static String getDocPath() {
		return mDeviceInfo.docPath;
	}
	
	public static String getAppPath() {
		return mDeviceInfo.appPath;
	}
	
	public static String getHomePath() {
		return mDeviceInfo.homePath;
	}
	
	public static String getTempPath() {
		return mDeviceInfo.tempPath;
	}
	
	public static float getWidthScale(){
		return mDeviceInfo.widthScale;
	}
	
	public static float getHeightScale(){
		return mDeviceInfo.heightScale;
	}
	/**
	 * Returns the smaller scale, 1.6875 in the 1920x1080 example; getMaxScale returns the larger,
	 * about 1.690.
	 */
	public static float getMinScale(){
		return mDeviceInfo.widthScale>mDeviceInfo.heightScale?mDeviceInfo.heightScale:mDeviceInfo.widthScale;
	}
	public static float getMaxScale(){
		return mDeviceInfo.widthScale>mDeviceInfo.heightScale?mDeviceInfo.widthScale:mDeviceInfo.heightScale;
	}
	/**
	 * These two return 0, rather than throwing, when init has not run or purge has cleared the
	 * instance.
	 */
	public static int getScreenWidth(){
		return mDeviceInfo!=null?mDeviceInfo.screenWidth:0;
	}
	public static int getScreenHeight(){
		return mDeviceInfo!=null?mDeviceInfo.screenHeight:0;
	}
	public static String getLanguage(){
		return mDeviceInfo.language;
	}
	public static String getCountry(){
		return mDeviceInfo.country;
	}
	
	public static String getTimeZone() {
		return mDeviceInfo.timeZone;
	}
	
	public static String getOsVersion() {
		return mDeviceInfo.osVersion;
	}
	
	public static String getDeviceVersion() {
		return mDeviceInfo.deviceVersion;
	}

    public static long getCpuMaxFreq() {
        return mDeviceInfo.cpuMaxFreq;
    }

    public static long getTotalMem() {
        return mDeviceInfo.totalMem;
    }

    public static int getHeapSize() {
        return mDeviceInfo.heapSize;
    }

    public static long getAvailMem() {
        return mDeviceInfo.availMem;
    }

    public static String getMacAddress() {
        return mDeviceInfo.macAddress;
    }

    public static String getAndroidId() {
        return mDeviceInfo.androidId;
    }

    public static String getUdid() {
        return mDeviceInfo.udid;
    }

    public static long getThreshold() {
        return mDeviceInfo.threshold;
    }

    public static String getAppName() {
        return mDeviceInfo.appName;
    }

    public static String getPackageName() {
        return mDeviceInfo.packageName;
    }

    public static String getVersionName() {
        return mDeviceInfo.versionName;
    }

    public static int getVersionCode() {
        return mDeviceInfo.versionCode;
    }
    
    public static ActivityManager getActivityManager() {
    	return mDeviceInfo.activityManager;
    }
    
    public static  String  getGpuRender()
    {
    	return Gpu_Render;
    }
	public static void  setGpuRender(String mrender)
	{
		Gpu_Render = mrender;
	}
    public static  String  getGpuVendor()
    {
    	return Gpu_Vendor;
    }
	public static void  setGpuVendor(String vendor)
	{
		Gpu_Vendor = vendor;
	}
    public static  String  getGpuVersion()
    {
    	return Gpu_Version;
    }
	public static void  setGpuVersion(String version)
	{
		Gpu_Version = version;
	}
	public static ConnectivityManager getConnectManager() {
    	return mDeviceInfo.connectManager;
    }
	/**
	 * Drops the singleton. Instance-backed getters then throw until init runs again, while the GPU
	 * strings keep their values.
	 */
	public static void purge() {
		if (null != mDeviceInfo) {
			mDeviceInfo.activityManager = null;
			mDeviceInfo = null;
		}
	}

}
