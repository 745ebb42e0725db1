// Plain HTTP requests over HttpURLConnection.
package com.pellevel;

import android.content.Context;

import com.pellevel.http.HttpConst;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PellevelUrlConnection {

	/**
	 * 请求url, 返回响应的输入流
	 * @param method	HttpConst.GET或HttpConst.POST
	 */
	public static InputStream getInputStream(Context context, String url,
			String method) throws Exception {
		// Only the request method differs between GET and POST: no body is written, and a status
		// of 400 or more makes getInputStream throw an IOException.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		return conn.getInputStream();
	}

	/**
	 * 请求url, 返回响应的文本
	 */
	public static String getConnectionStr(Context context, String url,
			String method) throws Exception {
		byte[] b = PellevelTools.inputStreamTobyte(getInputStream(context, url, method));
		// The whole response is buffered first (inputStreamTobyte closes the stream) and then
		// decoded with HttpConst.CHARSET.
		return new String(b, HttpConst.CHARSET);
	}
}
