/*
 * Stand-in for the 360 game SDK's reply callback (sign-in and billing service, not served here):
 * the SDK hands each window's result to onFinished as JSON text.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
