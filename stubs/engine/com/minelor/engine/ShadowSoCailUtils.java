/*
 * The native engine's stand-in for SoCailUtils's native methods: each records its call in Engine.
 */
package com.minelor.engine;

import com.minelor.spartanwar.utils.socail.SoCailUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoCailUtils.class)
public class ShadowSoCailUtils {
	@Implementation
	protected static void onFBLoginSucess(boolean success, String userid, String token, String nickname) {
		Engine.record("onFBLoginSucess", success, userid, token, nickname);
	}

	@Implementation
	protected static void initJNI() {
		Engine.record("SoCailUtils.initJNI");
	}
}
