/*
 * The native engine's stand-in for ExtHttpConnection's native methods: each records its call in
 * Engine.
 */
package com.minelor.engine;

import com.minelor.spartanwar.utils.network.ExtHttpConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ExtHttpConnection.class)
public class ShadowExtHttpConnection {
	@Implementation
	protected static void initJNI() {
		Engine.record("ExtHttpConnection.initJNI");
	}

	@Implementation
	protected static void releaseJNI() {
		Engine.record("ExtHttpConnection.releaseJNI");
	}

	@Implementation
	protected void jniLuaLError(String errorMsg) {
		Engine.record("jniLuaLError", errorMsg);
	}

	@Implementation
	protected void jniCallLuaAuthCallback() {
		Engine.record("jniCallLuaAuthCallback");
	}

	@Implementation
	protected void jniCallLuaProgressCallback(float percent, byte[] bufferData) {
		// The buffer is kept by reference in Engine.calls, not copied, and its log line shows only
		// its length.
		Engine.record("jniCallLuaProgressCallback", percent, bufferData);
	}

	@Implementation
	protected void jniCallLuaJsonCallback(int statusCode, String json) {
		Engine.record("jniCallLuaJsonCallback", statusCode, json);
	}

	@Implementation
	protected void jniCallLuaTextCallback(int statusCode, String text) {
		Engine.record("jniCallLuaTextCallback", statusCode, text);
	}

	@Implementation
	protected void jniCallLuaBinaryCallback(int statusCode, byte[] contentData) {
		Engine.record("jniCallLuaBinaryCallback", statusCode, contentData);
	}

	@Implementation
	protected void jniCallLuaDownloadCallback(int statusCode, String localPath) {
		Engine.record("jniCallLuaDownloadCallback", statusCode, localPath);
	}

	@Implementation
	protected void jniCallLuaErrorCallback(int statusCode, String errorMsg) {
		Engine.record("jniCallLuaErrorCallback", statusCode, errorMsg);
	}
}
