/*
 * Stand-in for Google Play in-app billing (a billing service, not served here). It says billing is
 * supported, lists the products of products.properties beside it with their price text, and
 * answers every purchase on the main thread as unpaid: the listener gets no Purchase.
 */
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class InAppBilling {
	public interface PurchaseListener {
		/** purchase is null when the product was not paid for. */
		void onPurchaseFinished(String productId, Purchase purchase);
	}

	/** A paid purchase: the store's signed purchase data and its signature. */
	public static class Purchase {
		public final String signedData;
		public final String signature;

		public Purchase(String signedData, String signature) {
			this.signedData = signedData;
			this.signature = signature;
		}
	}

	/** What the next purchase brings: nothing, so it answers unpaid. */
	public static Purchase nextPurchase = null;

	public static boolean isBillingSupported() {
		return true;
	}

	public static Map<String, String> getProductPrices() throws IOException {
		Properties listing = new Properties();
		InputStream in = InAppBilling.class.getResourceAsStream("products.properties");
		try {
			listing.load(in);
		} finally {
			in.close();
		}
		Map<String, String> prices = new HashMap<String, String>();
		for (String productId : listing.stringPropertyNames()) {
			prices.put(productId, listing.getProperty(productId));
		}
		return prices;
	}

	public static void purchase(final String productId, final PurchaseListener listener) {
		final Purchase purchase = nextPurchase;
		nextPurchase = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(productId, purchase);
			}
		});
	}
}
