package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.db.DBUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class PollingUtils {
	// 60s
	private static final long				DEFAULT_POLLING_DELAY				= 60 * 1000;
	private static final String	TAG									= "PollingUtils";
	private static final boolean			DEBUG								= true;
	private static final long				POLLING_TIME_INTERVAL				= 60 * 1000;
	private static final int				POLLING_MAX_TIMES					= 10;
	private static final long				START_POLLING_UNCLOSED_ORDER_DELAY	= 10 * 1000;

	/**
	 * Created by the first PollingThread and set back to null by clearUnfinishedOrders; volatile
	 * makes each swap of the reference visible to the polling threads.
	 */
	private static volatile HashSet<String>	unfinishedOrders					= null;

	public static void startPollingForPayingResult(final OrderInfo order) {
		new PollingThread(order).start();
	}
	
	public static void startPollingForPayingResultDelay(final OrderInfo order){
		startPollingForPayingResultDelay(order,DEFAULT_POLLING_DELAY);
	}
	
	/**
	 * The thread is built only when the delay elapses, and only then is the id added to the set. A
	 * finishOrder call made before that point does not stop the polling that starts later.
	 */
	public static void startPollingForPayingResultDelay(final OrderInfo order,long delayMillis){
		GameActivity.gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new PollingThread(order).start();
			}
		}, delayMillis);
	}

	private static void addUnfinishedOrder(String orderID) {
		if (unfinishedOrders == null) {
			unfinishedOrders = new HashSet<String>();
		}
		unfinishedOrders.add(orderID);
	}

	public static void finishOrder(String orderId, boolean isSucceeded) {
		DebugUtil.LogDebug(TAG,String.format("finishOrder, orderId: %s, isSucceeded: %s", orderId, (isSucceeded ? "true" : "false")));
		DBUtils.closeOrder(orderId, isSucceeded);
		if (unfinishedOrders != null)
			unfinishedOrders.remove(orderId);
	}

	public static void clearUnfinishedOrders() {
		if (unfinishedOrders != null) {
			unfinishedOrders.clear();
			unfinishedOrders = null;
		}
	}

	/**
	 * Waits 10 seconds, then loads every unclosed order from the database and starts one
	 * PollingThread per order; an empty list starts none. The try covers only the posting, because
	 * the body runs later on the handler's thread.
	 */
	public static void startPollingResultForUnclosedOrder() {
		try {
			GameActivity.gameHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ArrayList<OrderInfo> unclosedOrderList = DBUtils.getAllUserUnclosedOrder();

					if (DEBUG) {
						DebugUtil.LogInfo(TAG, "unfinished order size: " + unclosedOrderList.size());
					}

					if (unclosedOrderList.size() > 0) {
						for (OrderInfo orderInfo : unclosedOrderList) {
							if (DEBUG) {
								DebugUtil.LogInfo(TAG, "unfinished order: " + orderInfo);
							}
							new PollingThread(orderInfo).start();
						}
					}
				}
			}, START_POLLING_UNCLOSED_ORDER_DELAY);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	static class PollingThread extends Thread {

		private OrderInfo	mOrder				= null;
		private String		mOrderId			= null;
		private int			currentTime			= 0;

		public PollingThread(OrderInfo order) {
			super.setName("PollingPaymentResult");
			mOrder = order;
			mOrderId = mOrder.getOrderId();
			addUnfinishedOrder(mOrderId);
		}

		@Override
		public void run() {
			try {
				
				// The count starts at 0 and the limit is 10, so the loop runs at most 11 times. It
				// sleeps 1, 2, ... 11 minutes, about 66 minutes in total, and then stops on its
				// own.
				while (unfinishedOrders.contains(mOrderId) && currentTime <= POLLING_MAX_TIMES) {
						GameActivity.gameActivity.mGLView.queueEvent(new Runnable(){
							@Override
							public void run() {
								if (DEBUG) {
									DebugUtil.LogInfo(TAG, "startPollingPaymentResult: mOrderId " + mOrderId + " "
											+ currentTime + " times");
								}
							}});
						currentTime++;
						// wait 1, 2, 3 ... polling intervals between checks
						Thread.sleep(POLLING_TIME_INTERVAL * currentTime);
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
