/*
 * Wraps the app's SQLite file gamedata.sqlite in a lazily built singleton open helper at schema
 * version 1. sharedDB builds the helper on its first call from the game activity's application
 * context, and DBUtils.init then opens it for writing.
 */
package com.minelor.spartanwar.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.system.DeviceInfo;

public class GameDB extends SQLiteOpenHelper {
	private static final boolean DEBUG = false;
	private static final String TAG = "GameDB";
	
	private static final String DATABASE_FILENAME = "gamedata.sqlite";
	private static final String DATABASE_PATH = "/data/data/" + DeviceInfo.getPackageName() + "/databases" ;
	private static final int DATABASE_VERSION = 1;
	
	private static GameDB sharedDB = null;

	/**
	 * Synchronized so that concurrent first calls build only one helper. GameActivity.gameActivity
	 * must be non-null at that point.
	 */
	public static synchronized GameDB sharedDB() {
		if (null == sharedDB) {
			createDatabase();
			sharedDB = new GameDB(GameActivity.gameActivity.getApplicationContext());
		}
		return sharedDB;
	}

	private GameDB(Context context) {
		super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
	}
	
	private static void createDatabase() {
	}
	
	/**
	 * SQLiteOpenHelper calls this when the file is first created; it creates the order_info table
	 * that DBUtils uses, whose is_closed, is_succeeded and create_date default to 0, 0 and the time
	 * of the insert. It calls onUpgrade when the stored version is older than DATABASE_VERSION,
	 * which only logs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "DB onCreate");
		db.execSQL("CREATE TABLE IF NOT EXISTS order_info(order_id TEXT, item_id TEXT, user_name TEXT, "
				+ "payment_channel INTEGER, item_name TEXT, serial_num TEXT, is_succeeded INTEGER DEFAULT 0, "
				+ "create_date TEXT DEFAULT CURRENT_TIMESTAMP, close_date TEXT, is_closed INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "DB onUpgrade");
	}
}
