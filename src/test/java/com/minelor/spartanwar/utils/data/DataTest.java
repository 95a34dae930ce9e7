/*
 * Checks how the data layer prepares storage at launch and answers later queries. The first start
 * unzips the game data under external storage once, records that in shared preferences and writes
 * default settings. Helpers report mount state, sizes and free space, and delete stored folders.
 * Unzip progress is read back from GameActivity log lines; each test starts its own game, and
 * tearDown stops it.
 */
package com.minelor.spartanwar.utils.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.Game;
import com.minelor.spartanwar.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Folder, relative to external storage, where the unzipped game data is expected.
	 */
	private static final String DATA = "minelor/galaxylegend_360/AppOriginalData";
	private ActivityController<GameActivity> game;

	@After
	public void tearDown() {
		Game.stop(game);
	}

	/**
	 * Keeps only GameActivity log lines that start with "gameHandler message 100" and strips the
	 * "gameHandler message " prefix, leaving the code, for example "1000".
	 */
	private static List<String> unzipMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
			if (item.msg.startsWith("gameHandler message 100")) {
				messages.add(item.msg.substring("gameHandler message ".length()));
			}
		}
		return messages;
	}

	@Test
	public void firstRunUnzipsTheGameDataOnce() {
		game = Game.start();
		// A first start yields codes 1000, 1002 and 1003 in that order, leaves readme.txt in the
		// data folder, and stores both the unzip flag and the app's version code, which is 1 here.
		assertEquals(Arrays.asList("1000", "1002", "1003"), unzipMessages());
		assertTrue(new File(Environment.getExternalStorageDirectory(), DATA + "/readme.txt").isFile());
		SharedPreferences settings = DataUtils.getSharedPreferences();
		assertTrue(settings.getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, false));
		assertEquals(game.get().getAppVersionConde(), settings.getInt(DataUtils.KEY_CURRENT_VERSION, -1));
		assertEquals(1, game.get().getAppVersionConde());

		Game.stop(game);
		// After a restart with the log cleared, no unzip codes appear, so the data is not unzipped
		// a second time.
		ShadowLog.clear();
		game = Game.start();
		Game.idle();
		assertEquals(Arrays.asList(), unzipMessages());
	}

	@Test
	public void entryOutsideTheFolderStopsTheUnzip() throws Exception {
		File external = Environment.getExternalStorageDirectory();
		String pkg = "com.minelor.galaxyempire2_android.platform.qihoo360";
		// The expansion file is placed where this test expects the game to look, and holds a
		// single entry named "../x" that points outside the target folder.
		File obb = new File(external, "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("../x"));
		zip.write(1);
		zip.close();

		game = Game.start();
		// That entry ends the run with codes 1000 then 1001. The flag is read with a default of
		// true, so it passes only if false is actually stored, and no x file may appear beside the
		// storage directory.
		assertEquals(Arrays.asList("1000", "1001"), unzipMessages());
		assertFalse(DataUtils.getSharedPreferences().getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, true));
		assertFalse(new File(external.getParentFile(), "x").exists());
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the error dialog must finish the activity.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void firstRunSettings() {
		game = Game.start();
		SharedPreferences settings = DataUtils.getSharedPreferences();
		// A first start turns on BUILD and COMBAT and stores "en" as the game language; once that
		// key is removed, the game language falls back to the device language.
		assertTrue(settings.getBoolean("BUILD", false));
		assertTrue(settings.getBoolean("COMBAT", false));
		assertEquals("en", settings.getString(DataUtils.KEY_GAME_SET_LANGUAGE, null));
		assertTrue(DataUtils.isFirstInstall());
		settings.edit().remove(DataUtils.KEY_GAME_SET_LANGUAGE).commit();
		assertEquals(DataUtils.getDeviceLanguage(), DataUtils.getGameSetLanguageCode());
	}

	@Test
	public void storageChecksAndSizes() {
		game = Game.start();
		File external = Environment.getExternalStorageDirectory();
		assertTrue(DataUtils.isStorageMounted());
		// With 4096-byte blocks, the total is 4096 × 100000. 25600 available blocks make
		// 104,857,600 bytes and pass the no-argument space check, while 25599 blocks, 4096 bytes
		// fewer, fail it. An explicit argument of 4096 still passes at 25599.
		ShadowStatFs.registerStats(external, 100000, 30000, 25600);
		assertEquals(4096L * 100000, DataUtils.getSDCardSize()[0]);
		assertTrue(DataUtils.isStorageSpaceEnough());
		ShadowStatFs.registerStats(external, 100000, 30000, 25599);
		assertFalse(DataUtils.isStorageSpaceEnough());
		assertTrue(DataUtils.isStorageSpaceEnough(4096));
		// Once storage reads as removed, it is reported unmounted, the second size entry is 0 and
		// the space check fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(DataUtils.isStorageMounted());
		assertEquals(0, DataUtils.getSDCardSize()[1]);
		assertFalse(DataUtils.isStorageSpaceEnough());

		// 500 stays in bytes, but 950 is already shown in KB, as 950/1024 ≈ 0.93. 1500000/1048576
		// ≈ 1.4305 gives 1.43MB with two decimals, or 1.4MB when the second argument is true.
		assertEquals("500B", DataUtils.formatSize(500));
		assertEquals("0.93KB", DataUtils.formatSize(950));
		assertEquals("1.43MB", DataUtils.formatSize(1500000));
		assertEquals("1.4MB", DataUtils.formatSize(1500000, true));

		File docs = new File(external, "minelor/galaxylegend_360/Documents/save.dat");
		docs.getParentFile().mkdirs();
		assertTrue(new File(external, DATA).isDirectory());
		// false deletes only the data folder and keeps Documents; true removes Documents as well.
		DataUtils.deleteExistingAssetFile(false);
		assertFalse(new File(external, DATA).exists());
		assertTrue(docs.getParentFile().exists());
		DataUtils.deleteExistingAssetFile(true);
		assertFalse(docs.getParentFile().exists());
	}
}
