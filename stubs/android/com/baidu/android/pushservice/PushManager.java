// Stand-in for the Baidu push SDK's PushManager: startWork answers at once with a bind broadcast.
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

	/**
	 * Sends the bind result (error code 0) to the app's own receiver. The user id is made from the
	 * API key and the device id, so it stays the same on one device.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// loginType is ignored in this stub and the ids come only from apiKey and ANDROID_ID,
		// whereas the SDK binds through its server and can report failures.
		UUID uuid = UUID.nameUUIDFromBytes((apiKey + ":" + androidId).getBytes());
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushConstants.EXTRA_USER_ID,
				String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID,
				String.valueOf(uuid.getLeastSignificantBits() & Long.MAX_VALUE));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
