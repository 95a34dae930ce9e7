/*
 * Enumerates the response formats ExtHttpConnection hands to Lua, each tagged with the int code Lua
 * sends; unknown means the Content-Type header decides.
 */
package com.minelor.spartanwar.utils.network;

public enum RequestFormat {
	EXT_HTTP_UNKNOWN(0), EXT_HTTP_TEXT(1), EXT_HTTP_JSON(2), EXT_HTTP_BINARY(3);

	private int value = 0;

	private RequestFormat(int value) {
		this.value = value;
	}

	/**
	 * Codes outside 0 to 3 return null.
	 */
	public static RequestFormat valueOf(int value) {
		switch (value) {
		case 0:
			return EXT_HTTP_UNKNOWN;
		case 1:
			return EXT_HTTP_TEXT;
		case 2:
			return EXT_HTTP_JSON;
		case 3:
			return EXT_HTTP_BINARY;
		default:
			return null;
		}
	}

	public int value() {
		return this.value;
	}
}
