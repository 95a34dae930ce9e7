/*
 * Stand-in for Google Cloud Messaging's client (a push service, not served here): register answers
 * with a registration id computed from the app's package, the sender ids and the device's
 * ANDROID_ID, with no network.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String key = context.getPackageName() + "/" + String.join(",", senderIds) + "/" + androidId;
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
