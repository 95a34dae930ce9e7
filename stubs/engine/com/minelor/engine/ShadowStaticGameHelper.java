/*
 * The native engine's stand-in for StaticGameHelper's native methods: each records its call in
 * Engine.
 */
package com.minelor.engine;

import com.minelor.GamePlatformExt.StaticGameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No method returns anything or keeps state of its own, so configuration and support flags show
 * only as recorded arguments.
 */
@Implements(StaticGameHelper.class)
public class ShadowStaticGameHelper {
	@Implementation
	protected static void nativeSetConfigure(String key, String value) {
		Engine.record("nativeSetConfigure", key, value);
	}

	@Implementation
	protected static void nativeSetLeaderBoardsupport(int support) {
		Engine.record("nativeSetLeaderBoardsupport", support);
	}

	@Implementation
	protected static void nativeSetAchievementsupport(int support) {
		Engine.record("nativeSetAchievementsupport", support);
	}

	@Implementation
	protected static void nativeLoginEnd(String loginInfo) {
		Engine.record("nativeLoginEnd", loginInfo);
	}

	@Implementation
	protected static void nativeLogoutEnd() {
		Engine.record("nativeLogoutEnd");
	}

	@Implementation
	protected static void nativeChargeEnd(String chargeInfo) {
		Engine.record("nativeChargeEnd", chargeInfo);
	}

	@Implementation
	protected static void nativeShareEnd(Boolean success) {
		Engine.record("nativeShareEnd", success);
	}
}
