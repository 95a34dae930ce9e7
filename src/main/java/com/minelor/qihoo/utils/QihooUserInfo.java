/*
 * The signed-in 360 user, read from the user_me object of the SDK's login reply.
 */
package com.minelor.qihoo.utils;

import org.json.JSONObject;

public class QihooUserInfo {
	private String name;

	public static QihooUserInfo parseUserInfo(JSONObject userMe) {
		QihooUserInfo userInfo = new QihooUserInfo();
		userInfo.name = userMe.optString("name", null);
		return userInfo;
	}

	public String getName() {
		return name;
	}
}
