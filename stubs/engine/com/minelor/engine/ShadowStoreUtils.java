/*
 * The native engine's stand-in for StoreUtils's native methods: each records its call in Engine.
 */
package com.minelor.engine;

import com.minelor.spartanwar.utils.store.StoreUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * verifyPurchase and getSecureNonce only record their arguments; no verification result or nonce
 * comes back.
 */
@Implements(StoreUtils.class)
public class ShadowStoreUtils {
	@Implementation
	protected static void verifyPurchase(String signedData, String signature, String requestId) {
		Engine.record("verifyPurchase", signedData, signature, requestId);
	}

	@Implementation
	protected static void transactionFailed(boolean isAlert) {
		Engine.record("transactionFailed", isAlert);
	}

	@Implementation
	protected static void getSecureNonce(boolean b) {
		Engine.record("getSecureNonce", b);
	}

	@Implementation
	protected static void initJNI() {
		Engine.record("StoreUtils.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Engine.record("StoreUtils.releaseJNI");
	}
}
