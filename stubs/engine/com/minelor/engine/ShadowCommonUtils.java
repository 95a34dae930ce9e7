/*
 * The native engine's stand-in for CommonUtils's native methods: each records its call in Engine.
 */
package com.minelor.engine;

import com.minelor.spartanwar.utils.common.CommonUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The only value any method returns is backKeyPressed's fixed false; every other method only
 * records its call.
 */
@Implements(CommonUtils.class)
public class ShadowCommonUtils {
	@Implementation
	protected static void restartGame() {
		Engine.record("restartGame");
	}

	@Implementation
	protected static void callLuaHandleWebViewURL(String url) {
		Engine.record("callLuaHandleWebViewURL", url);
	}

	@Implementation
	protected static void callLuaOnAlertViewCanceled(int alertTag) {
		Engine.record("callLuaOnAlertViewCanceled", alertTag);
	}

	@Implementation
	protected static void initJNI() {
		Engine.record("CommonUtils.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Engine.record("CommonUtils.releaseJNI");
	}

	@Implementation
	protected static boolean backKeyPressed() {
		Engine.record("backKeyPressed");
		return false;
	}

	@Implementation
	protected static void callLuaOnResume() {
		Engine.record("callLuaOnResume");
	}

	@Implementation
	protected static void callLuaOnPause() {
		Engine.record("callLuaOnPause");
	}

	@Implementation
	protected static void callRegisterGcmId(String gcmId) {
		Engine.record("callRegisterGcmId", gcmId);
	}
}
