/*
 * Enumerates how ExtHttpConnection treats a request, each tagged with the int code Lua sends:
 * normal (JSON encrypted), not encrypted, and download to a file.
 */
package com.minelor.spartanwar.utils.network;

public enum RequestMode {
	EXT_HTTP_MODE_NORMAL(0), EXT_HTTP_MODE_NOT_ENCRYPT(1), EXT_HTTP_MODE_DOWNLOAD(2);

	private int value = 0;

	private RequestMode(int value) {
		this.value = value;
	}

	/**
	 * Codes outside 0 to 2 return null.
	 */
	public static RequestMode valueOf(int value) {
		switch (value) {
		case 0:
			return EXT_HTTP_MODE_NORMAL;
		case 1:
			return EXT_HTTP_MODE_NOT_ENCRYPT;
		case 2:
			return EXT_HTTP_MODE_DOWNLOAD;
		default:
			return null;
		}
	}

	public int value() {
		return this.value;
	}
}
