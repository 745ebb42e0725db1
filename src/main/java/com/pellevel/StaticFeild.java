// The update-check host and the app version it reports.
package com.pellevel;

import com.game.sns.GameApplication;

/**
 * fgHost is cut from GameApplication.serverUrl once, when the class loads, so later serverUrl
 * changes do not reach it.
 */
public class StaticFeild {

	// 本应用的服务器(server_url去掉末尾的"/")
	public static String fgHost = GameApplication.serverUrl.substring(0,
			GameApplication.serverUrl.length() - 1);

	// 当前版本, 与清单中的versionName一致
	public static String ver = "1.0";
}
