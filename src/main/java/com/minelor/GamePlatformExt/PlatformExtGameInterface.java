/*
 * The game's side of the platform bridge: the platform entity hands each login and charge result
 * here, as an object whose toString is the text to pass on to native code.
 */
package com.minelor.GamePlatformExt;

public interface PlatformExtGameInterface {
	public void CallNativeLoginEnd(Object loginInfo);

	public void CallNativeChargeEnd(Object payInfo);
}
