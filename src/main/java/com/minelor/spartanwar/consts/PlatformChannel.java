/*
 * Enumerates the platform channels the game can connect to; GameConfig names the one in use.
 */
package com.minelor.spartanwar.consts;

public enum PlatformChannel {
	gp_android
}
