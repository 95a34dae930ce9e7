/*
 * Persists purchase order records in the order_info table of the shared SQLite database and reads
 * them back as OrderInfo objects. init must run first, fetching the writable handle from GameDB
 * into the static mDb. Every later call goes through that handle, and purge closes and clears it.
 * saveOrderInfo records a new order, the two closeOrder variants mark an order closed with a
 * timestamp and outcome, and the queries list still-open orders for one user or for all users. SQL
 * errors on writes are logged and swallowed, so callers get no failure signal.
 */
package com.minelor.spartanwar.utils.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minelor.spartanwar.consts.PaymentChannel;
import com.minelor.spartanwar.utils.store.OrderInfo;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DBUtils {
	private static final boolean DEBUG = true;
	private static final String TAG = "DBUtils";
	
	/**
	 * Shared by every method. It is null before init and after purge; in that state the read
	 * methods return false, null or an empty list.
	 */
	private static SQLiteDatabase mDb = null;
	
	/**
	 * Opening goes through GameDB.sharedDB, which builds the helper on first use, so the game
	 * activity must already exist.
	 */
	public static void init() {
		mDb = GameDB.sharedDB().getWritableDatabase();
	}
	
	/**
	 * Counts matching rows instead of loading them. Any count above zero, such as 2 for a
	 * duplicated order id, reports the order as saved.
	 */
	public boolean isOrderSaved(String orderID) {
		boolean saved = false;
		if (null != mDb) {
			Cursor cursor = mDb.rawQuery("SELECT count(*) FROM order_info where order_id = ?",
					new String[] {orderID});
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					saved = true;
				}
			}
			cursor.close();
		}
		return saved;
	}
	
	/**
	 * Synchronized on the class lock along with both closeOrder variants, so writes from different
	 * threads run one at a time. The payment channel is stored as its int value, which the readers
	 * turn back into an enum through PaymentChannel.valueOf. is_closed, is_succeeded and the dates
	 * are not set here and are left to the table definition.
	 */
	public static synchronized void saveOrderInfo(OrderInfo info) {
		DebugUtil.LogDebug(TAG, "saveOrderInfo, orderInfo: " + info);
		
		try {
			
			if(mDb!=null){
				mDb.execSQL(
					"INSERT INTO order_info(order_id, item_id, user_name, " +
					"payment_channel, item_name, serial_num) VALUES(?, ?, ?, ?, ?, ?);",
					new Object[]{
						info.getOrderId(),
						info.getItemId(),
						info.getUserName(),
						info.getPaymentChannel().value(),
						info.getItemName(),
						info.getSerialNum()
					}
				);
			}
			
			
		} catch (SQLException e) {
			// DEBUG is the compile-time constant true, so caught exceptions are always logged.
			if (DEBUG) {
				DebugUtil.LogException(TAG, e);
			}			
		}
	}
	
	/**
	 * Matches on both user name and order id. If the order id belongs to a different user, the
	 * update changes zero rows without any error.
	 */
	public static synchronized void closeOrder(String userID, String orderID, boolean succeeded) {
		if (DEBUG) {
			DebugUtil.LogDebug(TAG, String.format("closeOrder, userName: %s, orderId: %s, isSucceeded: %s",
					userID, orderID, succeeded));
		}
		
		try{
			// close_date is text formatted from the device clock at call time, and is_succeeded is
			// stored as 1 or 0.
			mDb.execSQL("UPDATE order_info SET is_closed=1 , close_date=? , is_succeeded=? WHERE user_name = ? and order_id = ?",
					new Object[]{ 
						(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).format(new Date()),
						(succeeded?1:0),
						userID,
						orderID
						}
					);
		} catch (SQLException e) {
			if (DEBUG) {
				DebugUtil.LogException(TAG, e);
			}
		}
	}
	
	/**
	 * Runs the same update keyed by order id alone, so it closes every row with that id regardless
	 * of user.
	 */
	public static synchronized void closeOrder(String orderID, boolean succeeded) {
		if (DEBUG) {
			DebugUtil.LogDebug(TAG, String.format("closeOrder, orderId: %s, isSucceeded: %s",
					orderID, succeeded));
		}
		
		try{
			mDb.execSQL("UPDATE order_info SET is_closed=1 , close_date=? , is_succeeded=? WHERE order_id = ?",
					new Object[]{ 
						(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).format(new Date()),
						(succeeded?1:0),
						orderID
						}
					);
		} catch (SQLException e) {
			if (DEBUG) {
				DebugUtil.LogException(TAG, e);
			}
		}
	}
	
	/**
	 * Builds a full OrderInfo from the first row with this order id but returns only its item
	 * name. Returns null when no row matches or the database is not open.
	 */
	public static String getOrderItemName(String orderID) {
		Log.v("devlog", "getOrderItemName");
		if (null != mDb) {
			Cursor cursor = mDb.rawQuery("SELECT * FROM order_info WHERE order_id = ?",
					new String[] {orderID});
			// Only the first matching row is read, so any further rows with the same id are
			// ignored.
			if (cursor.moveToNext()) {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
				orderInfo.setItemId(cursor.getString(cursor.getColumnIndex("item_id")));
				orderInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				orderInfo.setPaymentChannel(PaymentChannel.valueOf(cursor.getInt(cursor.getColumnIndex("payment_channel"))));
				orderInfo.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));
				orderInfo.setSerialNum(cursor.getString(cursor.getColumnIndex("serial_num")));
				orderInfo.setSucceeded((0 == cursor.getInt(cursor.getColumnIndex("is_succeeded"))) ? false : true);
				orderInfo.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
				orderInfo.setCloseDate(cursor.getString(cursor.getColumnIndex("close_date")));
				orderInfo.setClosed((0 == cursor.getInt(cursor.getColumnIndex("is_closed"))) ? false : true);
				
				// The cursor is closed on both the found and the not-found path before returning.
				cursor.close();
				return orderInfo.getItemName();
			}
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Returns one OrderInfo per row of this user's orders with is_closed = 0. Each integer flag
	 * column maps to true when it is non-zero. The list is empty when nothing matches or the
	 * database is closed.
	 */
	public static ArrayList<OrderInfo> getUnclosedOrder(String userName) {
		ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
		
		if (null != mDb) {
			Cursor cursor = mDb.rawQuery("SELECT * FROM order_info WHERE user_name = ? AND is_closed = 0",
					new String[] {userName});
			while (cursor.moveToNext()) {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
				orderInfo.setItemId(cursor.getString(cursor.getColumnIndex("item_id")));
				orderInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				orderInfo.setPaymentChannel(PaymentChannel.valueOf(cursor.getInt(cursor.getColumnIndex("payment_channel"))));
				orderInfo.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));
				orderInfo.setSerialNum(cursor.getString(cursor.getColumnIndex("serial_num")));
				orderInfo.setSucceeded((0 == cursor.getInt(cursor.getColumnIndex("is_succeeded"))) ? false : true);
				orderInfo.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
				orderInfo.setCloseDate(cursor.getString(cursor.getColumnIndex("close_date")));
				orderInfo.setClosed((0 == cursor.getInt(cursor.getColumnIndex("is_closed"))) ? false : true);
				orderList.add(orderInfo);
			}
			cursor.close();
		}
		return orderList;
	}
	
	/**
	 * Uses the same row mapping as getUnclosedOrder but across all users. It passes an empty
	 * argument array because the query has no placeholders.
	 */
	public static ArrayList<OrderInfo> getAllUserUnclosedOrder() {
		ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
		
		if (null != mDb) {
			Cursor cursor = mDb.rawQuery("SELECT * FROM order_info WHERE is_closed = 0",
					new String[] {});
			while (cursor.moveToNext()) {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
				orderInfo.setItemId(cursor.getString(cursor.getColumnIndex("item_id")));
				orderInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				orderInfo.setPaymentChannel(PaymentChannel.valueOf(cursor.getInt(cursor.getColumnIndex("payment_channel"))));
				orderInfo.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));
				orderInfo.setSerialNum(cursor.getString(cursor.getColumnIndex("serial_num")));
				orderInfo.setSucceeded((0 == cursor.getInt(cursor.getColumnIndex("is_succeeded"))) ? false : true);
				orderInfo.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
				orderInfo.setCloseDate(cursor.getString(cursor.getColumnIndex("close_date")));
				orderInfo.setClosed((0 == cursor.getInt(cursor.getColumnIndex("is_closed"))) ? false : true);
				orderList.add(orderInfo);
			}
			cursor.close();
		}
		return orderList;
	}
	
	
	/**
	 * Closes the handle and clears it, so init must be called again before any further use.
	 */
	public static void purge() {
		mDb.close();
		mDb = null;
	}
}
