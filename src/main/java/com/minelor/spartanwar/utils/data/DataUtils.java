/*
 * Sets up the game's first run on Android: a shared preferences store, checks on external storage,
 * and extraction of bundled resource archives to external storage, with progress sent to
 * GameActivity's handler. initGameSettings must run first, because it creates the static
 * preferences and editor that every save and read uses; purge clears them again.
 * isAppVersionExpired reads the installed version code into appVersion and compares it with the
 * stored one. unzipGameData then extracts on a background thread and, on success, stores that same
 * appVersion together with the unzipped flag. Extraction unpacks an expansion file first if one is
 * present, then the asset archive, and routes every entry through resolveZipEntry.
 */
package com.minelor.spartanwar.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.LocaleUitls;
import com.minelor.spartanwar.utils.system.DebugUtil;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataUtils {
	private static final String TAG = "DataUtils";
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_STORAGE = false;
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes; isStorageSpaceEnough compares free space against this
	 * figure minus whatever space the caller passes in.
	 */
	private static final long GAME_NEEDED_SPACE_SIZE = 100 * 1024 * 1024; // 100M
	public static final String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
	public static final String KEY_CURRENT_VERSION = "KEY_CURRENT_VERSION_CODE";
	public static final String KEY_GAME_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
	/**
	 * Evaluated once when the class loads, so it reflects the external storage path at that
	 * moment; deleteExistingAssetFile builds the same path at call time instead of using this
	 * constant.
	 */
	public static final String RESOURCE_ROOT_DIRECTORY = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ DeviceInfo.APP_SUB_PATH;
	public static final String SHARED_PREFERENCES_NAME = "galaxylegend_config"; // 只要使用context.getSharedPreferences获取数据时，对应的name必须一致
	/**
	 * Both are null until init runs, and null again after purge; the save methods and
	 * getGameSetLanguageCode dereference them, and getSharedPreferences returns null in that
	 * window.
	 */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	/**
	 * Filled in only by isAppVersionExpired and stored under KEY_CURRENT_VERSION by unzipGameData,
	 * so the order of those calls decides which version gets recorded; it stays 0 otherwise.
	 */
	private static int appVersion = 0;// 是否应该解压assets中的资源包，也就是在低版本换为高版本时，需要重新解压
	/**
	 * Set true only by initGameSettings when no version has been stored; nothing here sets it back
	 * to false.
	 */
	private static boolean isFirstInstall = false;

	/**
	 * Opens the private preferences file and keeps one shared editor; every save method writes
	 * through this editor and commits synchronously.
	 */
	private static void init() {
		preferences = GameActivity.gameActivity.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static SharedPreferences getSharedPreferences() {
		return preferences;
	}

	// 存booleanValue
	public static void saveBooleanValue(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	// 存intValue
	public static void saveIntValue(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	// 存StringValue
	public static void saveStringValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The -1 default marks that no version has been stored yet, which counts as a first install.
	 * While KEY_HAS_UNZIP_DATA is false, every call rewrites BUILD and COMBAT to true and resets
	 * the chosen language to the device language, so these defaults are applied again after any
	 * failed or interrupted extraction.
	 */
	public static void initGameSettings() {
		init();
		int currentversion = getSharedPreferences().getInt(
				DataUtils.KEY_CURRENT_VERSION, -1);
		if (currentversion == -1) {
			isFirstInstall = true;
		}

		if (!preferences.getBoolean(KEY_HAS_UNZIP_DATA, false)) {
			editor.putBoolean("BUILD", true);
			editor.putBoolean("COMBAT", true);
			editor.putString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
			editor.commit();
		}
	}

	public static boolean isStorageMounted() {
		boolean mExternalStorageAvailable = false;
		if (!DEBUG_STORAGE) {
			String state = Environment.getExternalStorageState();
			// compareTo returning 0 means the state string equals MEDIA_MOUNTED; read-only and
			// every other state count as unavailable.
			if (state.compareTo(Environment.MEDIA_MOUNTED) == 0) {
				mExternalStorageAvailable = true;
			}
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Returns true when free external bytes reach GAME_NEEDED_SPACE_SIZE minus newCacheSize; for
	 * example, passing 30 MiB requires 70 MiB free. When storage is unmounted getSDCardSize yields
	 * zeros, so the answer is false unless newCacheSize is at least 100 MiB.
	 */
	public static boolean isStorageSpaceEnough(long newCacheSize) {
		long size = DataUtils.getSDCardSize()[1];
		long spaceNeeded = GAME_NEEDED_SPACE_SIZE - newCacheSize;
		return size >= spaceNeeded;
	}

	public static boolean isStorageSpaceEnough() {
		return isStorageSpaceEnough(0);
	}

	/**
	 * Returns {total bytes, available bytes} for the external storage root; both stay 0 when it is
	 * not mounted.
	 */
	public static long[] getSDCardSize() {
		long[] sdCardInfo = new long[2];
		if (!DEBUG && isStorageMounted()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			int bSize = sf.getBlockSize();
			int bCount = sf.getBlockCount();
			int availBlocks = sf.getAvailableBlocks();
			// Casting to long before multiplying keeps the product from overflowing int; for
			// example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which is beyond
			// int range.
			sdCardInfo[0] = (long) bSize * bCount;// 总大小
			sdCardInfo[1] = (long) bSize * availBlocks;// 可用大小
		}

		return sdCardInfo;
	}

	public static String formatSize(long size) {
		return formatSize(size, false);
	}

	/**
	 * Divides by 1024 and moves to the next unit each time the value exceeds 900, so 950 bytes
	 * already shows as KB. Example: 1,500,000 becomes 1464.84 KB, then 1.43 MB, printed as
	 * "1.43MB", or "1.4MB" when shorter is set.
	 */
	public static String formatSize(long size, boolean shorter) {
		float s = (float) size;
		String unit = "B";

		if (s > 900) {
			unit = "KB";
			s = s / 1024;
		}

		if (s > 900) {
			unit = "MB";
			s = s / 1024;
		}

		if (s > 900) {
			unit = "GB";
			s = s / 1024;
		}

		if (s > 900) {
			unit = "TB";
			s = s / 1024;
		}

		if (s > 900) {
			unit = "PB";
			s = s / 1024;
		}

		String str;
		// Values under 1 keep two decimals, for example 0.93KB from 950 bytes; values of 100 and
		// above always print as whole numbers. String.format uses the default locale, so the
		// decimal separator can be a comma.
		if (s < 1) {
			str = String.format("%.2f", s);
		} else if (s < 10) {
			if (shorter) {
				str = String.format("%.1f", s);
			} else {
				str = String.format("%.2f", s);
			}
		} else if (s < 100) {
			if (shorter) {
				str = String.format("%.0f", s);
			} else {
				str = String.format("%.2f", s);
			}
		} else {
			str = String.format("%.0f", s);
		}

		return str + unit;
	}

	public static boolean isFirstInstall() {
		return isFirstInstall;
	}

	/*
	 * 这里处理app版本相关问题
	 */
	public static boolean isAppVersionExpired() {
		boolean isAppVersionExpired = false;

		PackageManager manager = GameActivity.gameActivity
				.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(
					GameActivity.gameActivity.getPackageName(), 0);
			appVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
		}

		int currentversion = getSharedPreferences().getInt(
				DataUtils.KEY_CURRENT_VERSION, -1);
		if (currentversion < appVersion) {
			isAppVersionExpired = true;
		}
		return isAppVersionExpired;
	}

	/**
	 * unzip asset file in new thread, send message handler , install complete
	 * and install error
	 */
	public static void unzipGameData() {
		// Clearing the flag before the thread starts means a run killed mid-extraction leaves it
		// false, so initGameSettings reapplies its defaults on the next launch.
		saveBooleanValue(KEY_HAS_UNZIP_DATA, false);
		new Thread() {
			@Override
			public void run() {
				try {
					GameActivity.gameHandler
							.sendEmptyMessage(1000); // unzip start
					// Removes the previous resource directory but keeps saved documents, then
					// extracts into the external storage root with overwriting on.
					deleteExistingAssetFile(false);
					unzipAssetFile(GameActivity.gameActivity,
							ZIP_FILE_NAME, Environment
									.getExternalStorageDirectory()
									.getAbsolutePath(), true);
				} catch (Exception e) {
					DebugUtil.LogException(TAG, e);
					GameActivity.gameHandler
							.sendEmptyMessage(1001); // unzip error
					// Returning here skips writing the flag and version, so a failed run is not
					// recorded as done.
					return;
				}
				// unzip complete, write flag to disk
				saveBooleanValue(KEY_HAS_UNZIP_DATA, true);
				// Stores appVersion as set by the last isAppVersionExpired call; if that method
				// was never called, 0 is stored.
				saveIntValue(KEY_CURRENT_VERSION, appVersion);
				GameActivity.gameHandler
						.sendEmptyMessage(1003); // unzip complete
			}
		}.start();
	}


	/**
	 * Errors while deleting are logged and swallowed, so callers always continue; eraseSaveData
	 * also removes the Documents folder.
	 */
	public static void deleteExistingAssetFile(boolean eraseSaveData) {
		String fileMainPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		try {
			deleteFileRecursively(fileMainPath + DeviceInfo.APP_SUB_PATH);
			if (eraseSaveData) {
				deleteFileRecursively(fileMainPath + DeviceInfo.DOC_SUB_PATH);
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Deletes depth-first, removing children before their directory because File.delete only
	 * removes empty directories; a path that does not exist is only logged.
	 */
	private static void deleteFileRecursively(String fileMainPath)
			throws IOException {
		File oldfile = new File(fileMainPath);
		if (oldfile.exists()) { // check file is exists
			if (oldfile.isDirectory()) {
				// check file is dir
				File[] files = oldfile.listFiles();
				if (files.length != 0) { // dir is empty ?
					for (int i = 0; i < files.length; i++) {
						// delete sub file
						deleteFileRecursively(files[i].getAbsolutePath());
					}
					// delete
					oldfile.delete();
				} else {
					// if dir is empty , delete only
					oldfile.delete();
				}
			} else
				// just file, delete it
				oldfile.delete();
		} else
			DebugUtil.LogDebug(TAG, "delete file does not exist: " + fileMainPath);
	}

	/**
	 * Joins the entry name onto the output directory and compares canonical paths; a name such as
	 * "../x" that resolves outside the directory raises IOException, which aborts the whole
	 * extraction. The trailing separator in prefix stops a sibling such as "out2" from matching
	 * the base "out".
	 */
	private static File resolveZipEntry(String outputDirectory, String entryName)
			throws IOException {
		File target = new File(outputDirectory + File.separator + entryName);
		String basePath = new File(outputDirectory).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside output directory: " + entryName);
		}
		return target;
	}

	/**
	 * Extracts in two passes with the same loop: first the main expansion file from the Android
	 * obb folder if present, reporting progress from 0 to 30, then the named asset archive,
	 * reporting from 30 to 100. With isReWrite false, entries that already exist on disk are
	 * skipped. Progress goes out as message 1002 with the percent in arg1, and is sent only when
	 * the integer percent changes.
	 */
	@SuppressWarnings({"unchecked", "resource"})
	public static void unzipAssetFile(Context context, String assetName,
			String outputDirectory, boolean isReWrite) throws IOException {
		// Create the ouput directory if it doesn't exist
		File file = new File(outputDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		//check if main obb exist
		String fileName = "main." + GameActivity.gameActivity.getAppVersionConde() + "." + context.getPackageName() + ".obb";
		String packName = context.getPackageName();
		File sdCardDir = Environment.getExternalStorageDirectory();
		String expansiobFileDir = sdCardDir.getCanonicalPath() + ANDROID_OBB_DIR + packName +"/"+fileName;
		Log.v("dev","expansiobFileDir="+expansiobFileDir);
		Log.v("dev","expansiobFileDir="+expansiobFileDir);
		File needUnZipFile = new File(expansiobFileDir);
		// the obb contents fill the first 30 percent of the progress
		if(needUnZipFile.exists()){
			Log.v("dev","fuck file exist");
			InputStream fin = new FileInputStream(needUnZipFile);
			InputStream checkedFin = USE_CRC32 ? new CheckedInputStream(fin,
					new CRC32()) : new CheckedInputStream(fin, new Adler32());

					InputStream in = new BufferedInputStream(checkedFin);
					ZipInputStream zin = new ZipInputStream(in);
					ZipEntry ze = null;

					OutputStream out;
					byte[] buffer = new byte[20 * 1024];
					float totalCount = 0, count = 0;
					int lastDisplayPercent = 0, currentPercent = 0;
					while ((ze = zin.getNextEntry()) != null) {
						if (ze.isDirectory()) {
							// Assume directories are stored parents first then children.
							file = resolveZipEntry(outputDirectory, ze.getName());
							if (!isReWrite && file.exists()) {
								continue;
							}
							file.mkdir();
							continue;
						}
						// Create the output file
						file = resolveZipEntry(outputDirectory, ze.getName());
						if (!isReWrite && file.exists()) {
							continue;
						}
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						file.createNewFile();

						// Extract file from archive
						FileOutputStream fout = new FileOutputStream(file);
						CheckedOutputStream checkedOut = USE_CRC32 ? new CheckedOutputStream(
								fout, new CRC32()) : new CheckedOutputStream(fout,
										new Adler32());
								out = new BufferedOutputStream(checkedOut);
								while ((count = zin.read(buffer)) > 0) {
									out.write(buffer, 0, (int) count);
									totalCount += count;
									// The percent is bytes written so far divided by
									// RESOURCE_UNZIPPED_SIZE, clamped at 30 for this first
									// archive.
									currentPercent = (int) (100 * totalCount / RESOURCE_UNZIPPED_SIZE);
									if (currentPercent >= 30) {
										currentPercent = 30;
									}
									if (lastDisplayPercent != currentPercent) {
										GameActivity.gameHandler.sendMessage(GameActivity.gameHandler
												.obtainMessage(1002, currentPercent, 0)); // unzip update
										lastDisplayPercent = currentPercent;
									}
								}
								out.close();
					}

					zin.close();
		}

		// the asset archive is always extracted afterwards
		InputStream fin = context.getAssets().open(assetName);
		// The counters here are fresh locals, so the second archive's byte count starts again from
		// zero and 30 is added as an offset.
		InputStream checkedFin = USE_CRC32 ? new CheckedInputStream(fin,
				new CRC32()) : new CheckedInputStream(fin, new Adler32());
		InputStream in = new BufferedInputStream(checkedFin);
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry ze = null;

		OutputStream out;
		byte[] buffer = new byte[20 * 1024];
		float totalCount = 0, count = 0;
		int lastDisplayPercent = 0, currentPercent = 0;
		while ((ze = zin.getNextEntry()) != null) {
			if (ze.isDirectory()) {
				// Assume directories are stored parents first then children.
				file = resolveZipEntry(outputDirectory, ze.getName());
				if (!isReWrite && file.exists()) {
					continue;
				}
				file.mkdir();
				continue;
			}
			// Create the output file
			file = resolveZipEntry(outputDirectory, ze.getName());
			if (!isReWrite && file.exists()) {
				continue;
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();

			// Extract file from archive
			FileOutputStream fout = new FileOutputStream(file);
			CheckedOutputStream checkedOut = USE_CRC32 ? new CheckedOutputStream(
					fout, new CRC32()) : new CheckedOutputStream(fout,
							new Adler32());
					out = new BufferedOutputStream(checkedOut);
					while ((count = zin.read(buffer)) > 0) {
						out.write(buffer, 0, (int) count);
						totalCount += count;
						// Example: after 41,953,057 bytes, 70 * 41953057 / 83906115 is about
						// 34.99, which truncates to 34, plus 30 gives 64; the result is clamped at
						// 100.
						currentPercent = (int) (70 * totalCount / RESOURCE_UNZIPPED_SIZE) + 30;
						if (currentPercent >= 100) {
							currentPercent = 100;
						}
						if (lastDisplayPercent != currentPercent) {
							GameActivity.gameHandler.sendMessage(GameActivity.gameHandler
									.obtainMessage(1002, currentPercent, 0)); // unzip update
							lastDisplayPercent = currentPercent;
						}
					}
					out.close();
		}

		zin.close();

	}

	public static String getDeviceLanguage() {
		return LocaleUitls.getIOSLanguageCodeFromJava(Locale.getDefault()
				.getLanguage());
	}

	/**
	 * Falls back to the device language when the user never stored one.
	 */
	public static String getGameSetLanguageCode() {
		return preferences.getString(KEY_GAME_SET_LANGUAGE,
				getDeviceLanguage());
	}

	/**
	 * After this, the save methods and getGameSetLanguageCode throw NullPointerException until
	 * initGameSettings runs again.
	 */
	public static void purge() {
		preferences = null;
		editor = null;
	}

	private static final String ANDROID_OBB_DIR = "/Android/obb/";
	private static final boolean USE_CRC32 = false;
	private static final boolean NEED_CHECKSUM = true;
	public static final long RESOURCE_UNZIPPED_SIZE = 83906115;
	public static final long RESOURCE_UNZIPPED_SIZE_OBB = 83906115;
	private static final String ZIP_FILE_NAME = "minelor.zip";

	/**
	 * Describes one expansion file: whether it is the main one, its version code and its expected
	 * size in bytes.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Built during class initialization, which dereferences GameActivity.gameActivity, so the
	 * first use of DataUtils before that field is set fails with ExceptionInInitializerError.
	 */
	private static final XAPKFile[] xAPKS = { new XAPKFile(true, GameActivity
					.gameActivity.getAppVersionConde(), RESOURCE_UNZIPPED_SIZE_OBB) };
}
