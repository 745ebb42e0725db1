package com.game.sns.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtils {

	/**
	 * 
	 * @param noti_id 任务id
	 * @param icon 提示图标
	 * @param s_text 提示语
	 * @param n_title 标题
	 * @param n_text 提示语内容
	 */
	public static void addNotification( 
		int noti_id, int icon, String s_text, String n_title, String n_text,Intent intent,Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = icon; // 图标
		notification.when = System.currentTimeMillis();
		notification.tickerText = s_text;
		// DEFAULT_ALL adds the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;

		// The notification id is the request code, so each id keeps its own intent's extras;
		// FLAG_UPDATE_CURRENT lets a later call with the same id and intent overwrite them.
		PendingIntent pi = PendingIntent.getActivity(context, noti_id,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, n_title, n_text, pi);

		// Reusing noti_id replaces the notification already shown under that id.
		mNotificationManager.notify(noti_id, notification);
	}

}
