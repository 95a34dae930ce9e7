/*
 * Checks order storage, polling of unfinished orders and the store entry points built on
 * InAppBilling. Orders are saved and read through DBUtils against GameDB's order_info table, which
 * setUp empties so each test starts with no orders. PollingUtils later picks up the unclosed
 * orders, and StoreUtils turns prices, purchases and nonces into engine calls, dialogs and log
 * lines. tearDown clears InAppBilling.nextPurchase, the static purchase the next buy uses, and
 * then stops the game.
 */
package com.minelor.spartanwar.utils.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.vending.billing.InAppBilling;
import com.minelor.engine.Engine;
import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.Game;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.consts.GameConfig;
import com.minelor.spartanwar.consts.PaymentChannel;
import com.minelor.spartanwar.utils.db.DBUtils;
import com.minelor.spartanwar.utils.db.GameDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private ActivityController<GameActivity> game;

	@Before
	public void setUp() {
		game = Game.start();
		GameDB.sharedDB().getWritableDatabase().delete("order_info", null, null);
	}

	@After
	public void tearDown() {
		InAppBilling.nextPurchase = null;
		Game.stop(game);
	}

	/**
	 * Formats each order as user/orderId so that lists can be compared in order.
	 */
	private static List<String> orderIds(List<OrderInfo> orders) {
		List<String> ids = new ArrayList<String>();
		for (OrderInfo order : orders) {
			ids.add(order.getUserName() + "/" + order.getOrderId());
		}
		return ids;
	}

	@Test
	public void orderRecords() {
		OrderInfo first = new OrderInfo("u1", "o1", "ge2_500_credits_an", PaymentChannel.ALIPAY);
		first.setItemName("600 credits");
		DBUtils.saveOrderInfo(first);
		DBUtils.saveOrderInfo(new OrderInfo("u2", "o2", "ge2_1200_credits_an", PaymentChannel.QIHU_ALIPAY));
		// o2 is saved twice under different users; both rows are kept and listed.
		DBUtils.saveOrderInfo(new OrderInfo("u3", "o2", "ge2_1200_credits_an", PaymentChannel.QIHU_ALIPAY));

		assertTrue(new DBUtils().isOrderSaved("o1"));
		assertFalse(new DBUtils().isOrderSaved("o9"));
		assertEquals("600 credits", DBUtils.getOrderItemName("o1"));
		assertNull(DBUtils.getOrderItemName("o9"));
		OrderInfo saved = DBUtils.getUnclosedOrder("u1").get(0);
		assertEquals(PaymentChannel.ALIPAY, saved.getPaymentChannel());
		assertEquals("ge2_500_credits_an", saved.getItemId());
		assertFalse(saved.isClosed() || saved.isSucceeded());
		// The create date is stored as text: four-digit year, two-digit month and day, then a
		// 24-hour time with seconds.
		assertTrue(saved.getCreateDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Arrays.asList("u1/o1", "u2/o2", "u3/o2"), orderIds(DBUtils.getAllUserUnclosedOrder()));

		// Closing needs both the user and the order id to match, so closing o1 under u2 leaves
		// u1's o1 open.
		DBUtils.closeOrder("u2", "o1", true);
		assertEquals(Arrays.asList("u1/o1"), orderIds(DBUtils.getUnclosedOrder("u1")));
		DBUtils.closeOrder("u1", "o1", true);
		assertTrue(DBUtils.getUnclosedOrder("u1").isEmpty());
		assertEquals(Arrays.asList("u2/o2", "u3/o2"), orderIds(DBUtils.getAllUserUnclosedOrder()));
		// The two-argument form closes by order id alone, closing o2 for both u2 and u3.
		DBUtils.closeOrder("o2", false);
		assertTrue(DBUtils.getAllUserUnclosedOrder().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void unclosedOrdersArePolledUntilFinished() throws Exception {
		DBUtils.saveOrderInfo(new OrderInfo("u1", "p1", "ge2_500_credits_an", PaymentChannel.ALIPAY));
		DBUtils.saveOrderInfo(new OrderInfo("u2", "p2", "ge2_500_credits_an", PaymentChannel.ALIPAY));
		// Nine seconds of main-looper time is too early and ten is enough, so the pending-order
		// count is first logged between those two marks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(Game.logged("PollingUtils", "unfinished order size: 2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Game.logged("PollingUtils", "unfinished order size: 2"));
		long end = System.currentTimeMillis() + 5000;
		List<String> polls = new ArrayList<String>();
		// Polling then runs in real time, so the log is re-read until a poll line for each of p1
		// and p2 appears, under a 5-second deadline; the third space-separated word is the order
		// id.
		while (polls.size() < 2) {
			Game.pause(end);
			polls.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PollingUtils")) {
				if (item.msg.startsWith("startPollingPaymentResult: mOrderId p")) {
					polls.add(item.msg.split(" ")[2]);
				}
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("p1", "p2")), new HashSet<String>(polls));
		// The private static unfinishedOrders set is read by reflection; it holds both ids while
		// they are being polled.
		Field field = PollingUtils.class.getDeclaredField("unfinishedOrders");
		field.setAccessible(true);
		Set<String> polled = (Set<String>) field.get(null);
		assertEquals(2, polled.size());

		// finishOrder closes the order in the database and drops its id from the set; finishing p2
		// as well leaves no order open.
		PollingUtils.finishOrder("p1", true);
		assertEquals(Arrays.asList("u2/p2"), orderIds(DBUtils.getAllUserUnclosedOrder()));
		assertFalse(polled.contains("p1"));
		PollingUtils.finishOrder("p2", true);
	}

	@Test
	public void priceAndBuy() {
		GameActivity activity = game.get();
		// A known product returns its price; an unknown one returns the not-supported message
		// instead.
		assertEquals("$4.99", StoreUtils.getProductPrice("ge2_500_credits_an"));
		assertEquals(activity.getString(R.string.dialog_title_billing_not_supported),
				StoreUtils.getProductPrice("unknown"));

		StoreUtils.buy("ge2_500_credits_an");
		// With no purchase queued, buy reports transactionFailed(true); with one queued,
		// verifyPurchase receives its JSON, its signature and the product id.
		assertEquals(Arrays.asList(true), Game.await("transactionFailed").args);
		InAppBilling.nextPurchase = new InAppBilling.Purchase("{\"productId\":\"ge2_500_credits_an\"}", "sig");
		StoreUtils.buy("ge2_500_credits_an");
		assertEquals(Arrays.asList("{\"productId\":\"ge2_500_credits_an\"}", "sig", "ge2_500_credits_an"),
				Game.await("verifyPurchase").args);

		Engine.calls.clear();
		// With billing support turned off, transactionFailed(true) is read without awaiting or
		// idling. The not-supported dialog appears after Game.idle, and a pending transaction is
		// reported.
		GameConfig.setSupportGoogleBilling(false);
		StoreUtils.buy("ge2_500_credits_an");
		assertEquals(Arrays.asList(true), Game.calls("transactionFailed").get(0).args);
		Game.idle();
		AlertDialog notSupported = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_title_billing_not_supported),
				shadowOf(notSupported).getTitle());
		assertTrue(StoreUtils.hasPendingTransaction());
	}

	@Test
	public void purchaseNonceIsReadAsANumber() {
		// "123" is logged as that nonce, "abc" logs only the parse error's message, and an empty
		// string is logged as nonce 0.
		StoreUtils.getPurchaseInformation("123");
		StoreUtils.getPurchaseInformation("abc");
		StoreUtils.getPurchaseInformation("");
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StoreUtils")) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("native get sercure nonce: 123", "For input string: \"abc\"",
				"native get sercure nonce: 0"), logged);
	}
}
