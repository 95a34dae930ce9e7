/*
 * Keeps the cookies the game's servers set and sends them back with later requests to the same
 * URLs. The cookie rules (domain, path, expiry) are java.net.CookieManager's.
 */
package com.minelor.spartanwar.utils.network;

import com.minelor.spartanwar.utils.system.DebugUtil;

import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class MyCookieManager {
	private static final String TAG = "MyCookieManager";
	private final CookieManager cookieManager = new CookieManager();

	/**
	 * Must run before the connection connects, since it adds a request header.
	 */
	public void setCookies(HttpURLConnection connection) {
		try {
			Map<String, List<String>> cookies = cookieManager.get(connection.getURL().toURI(),
					connection.getRequestProperties());
			List<String> values = cookies.get("Cookie");
			if (values != null && !values.isEmpty()) {
				connection.setRequestProperty("Cookie", String.join("; ", values));
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	public void storeCookies(HttpURLConnection connection) {
		try {
			cookieManager.put(connection.getURL().toURI(), connection.getHeaderFields());
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
}
