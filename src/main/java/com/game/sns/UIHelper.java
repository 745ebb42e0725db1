// Request layer of the app: Volley requests to GameApplication.serverUrl, Baidu location.
package com.game.sns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.game.sns.volley.GsonObj;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a request from the bean class's interface path and the parameters, sends it through the
 * application's queue, and reports to the listener with onReqStart, then onSuccess or onFailure,
 * then onFinish.
 */
public class UIHelper {

	private static final String CHARSET = "UTF-8";

	// 只解析 @Expose 字段
	private static Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	// GET, 结果解析为 bean
	public static void reqGetData(Context context, Class<?> beanClass, Map<String, Object> params, Integer obj,
			IResponseListener listener) {
		// The context is not used; every request goes through GameApplication's queue.
		request(Request.Method.GET, beanClass, params, obj, true, listener);
	}

	// POST 表单, 结果解析为 bean
	public static void reqPostData(Context context, Class<?> beanClass, Map<String, Object> params, Integer obj,
			IResponseListener listener) {
		request(Request.Method.POST, beanClass, params, obj, true, listener);
	}

	// GET, 返回原始字符串
	public static void reqStringData(Context context, Class<?> beanClass, Map<String, String> params, Integer obj,
			IResponseListener listener) {
		// parse is false, so onSuccess receives the reply text; the bean class is still needed for
		// its interface path.
		request(Request.Method.GET, beanClass, params, obj, false, listener);
	}

	private static void request(int method, Class<?> beanClass, Map<String, ?> params, Integer obj,
			final boolean parse, final IResponseListener listener) {
		// Throws IllegalArgumentException synchronously if the bean can't be created, before any
		// listener callback runs.
		final GsonObj bean = newBean(beanClass, obj);
		String url = GameApplication.serverUrl + bean.getInterface();
		String form = encodeParams(params);
		byte[] body = null;
		// For GET, the encoded form is appended right after the interface path with no separator
		// added here, so the trailing '&' ends up in the URL.
		if (method == Request.Method.GET) {
			url += form;
		} else {
			// For POST, the same "key=value&" string becomes the body.
			body = getBytes(form);
		}
		RawRequest request = new RawRequest(method, url, body, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Object result = response;
				if (parse) {
					try {
						// Only @Expose fields are filled, and the target type comes from the
						// bean's getTypeToken.
						result = exposeGson.fromJson(response, bean.getTypeToken());
					} catch (JsonParseException e) {
						// A reply that fails to parse goes to onFailure with the exception,
						// followed by onFinish, just as a network error would.
						deliverFailure(listener, e);
						return;
					}
				}
				if (listener != null) {
					listener.onSuccess(result);
					listener.onFinish();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Receives ServerError for non-2xx replies and NetworkError for I/O failures
				// thrown by UrlNetwork.
				deliverFailure(listener, error);
			}
		});

		// onReqStart 先于回复在主线程执行
		if (listener != null) {
			runOnMain(new Runnable() {

				@Override
				public void run() {
					listener.onReqStart();
				}
			});
		}
		// Volley's default delivery posts responses and errors to the main thread, so the listener
		// methods above run there.
		GameApplication.getInstance().getRequestQueue().add(request);
	}

	private static void deliverFailure(IResponseListener listener, Object error) {
		if (listener != null) {
			listener.onFailure(error);
			listener.onFinish();
		}
	}

	// 新建 bean 并设置 obj, 用于 getInterface()
	private static GsonObj newBean(Class<?> beanClass, Integer obj) {
		try {
			// The bean class needs a public no-arg constructor and must implement GsonObj.
			GsonObj bean = (GsonObj) beanClass.newInstance();
			if (obj != null) {
				// getField finds only public fields, so a non-null obj requires a public int field
				// named obj.
				beanClass.getField("obj").setInt(bean, obj);
			}
			return bean;
		} catch (Exception e) {
			throw new IllegalArgumentException(beanClass.getName(), e);
		}
	}

	// key=value& ..., URL 编码
	private static String encodeParams(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				// Every pair is followed by '&': {login=a, password=b} gives
				// "login=a&password=b&"; a null value encodes as an empty string, and null params
				// give "".
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					Object value = entry.getValue();
					sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
					sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), CHARSET)).append('&');
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static byte[] getBytes(String text) {
		try {
			return text.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void runOnMain(Runnable runnable) {
		// Runs at once on the main thread; otherwise posts, so onReqStart always runs on the main
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * 百度定位, 取一次位置: onSuccess gets the BDLocation, onFailure a null fix.
	 */
	public static void getLocation(final IResponseListener listener) {
		// The listener must be non-null, since it is called without a check.
		final LocationClient client = new LocationClient(GameApplication.getInstance());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setPriority(1);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(final BDLocation location) {
				// Stopping on the first callback makes this a single fix, after which the client
				// sends no more locations.
				client.stop();
				runOnMain(new Runnable() {

					@Override
					public void run() {
						// A null fix becomes onFailure(null); either way onFinish follows, on the
						// main thread.
						if (location == null) {
							listener.onFailure(null);
						} else {
							listener.onSuccess(location);
						}
						listener.onFinish();
					}
				});
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		// Called on the caller's thread, before the client starts.
		listener.onReqStart();
		client.start();
	}

	/**
	 * 请求: 原始回复文本; 发送会话 cookie, 记下回复的 Set-Cookie.
	 */
	static class RawRequest extends Request<String> {

		private final Response.Listener<String> mListener;
		private final byte[] mBody;

		RawRequest(int method, String url, byte[] body, Response.Listener<String> listener,
				Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			mListener = listener;
			mBody = body;
			// The application's queue also uses NoCache, so replies are never stored.
			setShouldCache(false);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			// Sends the cookie kept from the last reply that carried Set-Cookie.
			String cookie = GameApplication.getInstance().normalCookie;
			if (cookie != null) {
				headers.put("Cookie", cookie);
			}
			return headers;
		}

		@Override
		public String getBodyContentType() {
			return "application/x-www-form-urlencoded; charset=" + CHARSET;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			return mBody;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			// UrlNetwork joins all Set-Cookie headers into one value, and that value replaces the
			// stored cookie; this runs on Volley's network thread.
			String cookie = response.headers.get("Set-Cookie");
			if (cookie != null) {
				GameApplication.getInstance().normalCookie = cookie;
			}
			try {
				// The body is always decoded as UTF-8, whatever the reply's header says, and the
				// null cache entry means nothing is cached.
				return Response.success(new String(response.data, CHARSET), null);
			} catch (UnsupportedEncodingException e) {
				return Response.error(new VolleyError(e));
			}
		}

		@Override
		protected void deliverResponse(String response) {
			mListener.onResponse(response);
		}
	}

	/**
	 * Volley 的网络层, 用 HttpURLConnection (the toolbox stacks need org.apache.http).
	 * Set-Cookie comes back as the "name=value" parts of all its headers, joined with "; ".
	 */
	static class UrlNetwork implements Network {

		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			HttpURLConnection connection = null;
			try {
				// Timeouts come from the request's retry policy and apply to both connecting and
				// reading.
				connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				connection.setConnectTimeout(request.getTimeoutMs());
				connection.setReadTimeout(request.getTimeoutMs());
				connection.setUseCaches(false);
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				// Only POST sends a body; every other method keeps HttpURLConnection's default
				// GET.
				if (request.getMethod() == Request.Method.POST) {
					byte[] body = request.getBody();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", request.getBodyContentType());
					// The stream is opened and closed even when the body is null, so an empty POST
					// is still sent.
					OutputStream out = connection.getOutputStream();
					if (body != null) {
						out.write(body);
					}
					out.close();
				}
				int code = connection.getResponseCode();
				// Replies with code 400 or higher carry their body in the error stream, which can
				// be null; readAll turns null into an empty array.
				InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
				byte[] data = readAll(in);

				// The case-insensitive map lets RawRequest find "Set-Cookie" whatever case the
				// server used.
				Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					// HttpURLConnection lists the status line under a null key, and that entry is
					// skipped here.
					if (header.getKey() == null || header.getValue().isEmpty()) {
						continue;
					}
					if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
						StringBuilder sb = new StringBuilder();
						for (String value : header.getValue()) {
							if (sb.length() > 0) {
								sb.append("; ");
							}
							// Only the name=value part before the first ';' is kept: "a=1; Path=/"
							// and "b=2; HttpOnly" become "a=1; b=2".
							sb.append(value.split(";")[0].trim());
						}
						headers.put("Set-Cookie", sb.toString());
					} else {
						// For every other header, only the first value is kept.
						headers.put(header.getKey(), header.getValue().get(0));
					}
				}
				NetworkResponse response = new NetworkResponse(code, data, headers, false);
				// Any code outside 200-299 becomes a ServerError that still carries the response
				// with its data and headers.
				if (code < 200 || code > 299) {
					throw new ServerError(response);
				}
				return response;
			} catch (IOException e) {
				// Connection and read failures, timeouts included, are reported as NetworkError.
				throw new NetworkError(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in == null) {
				return out.toByteArray();
			}
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The stream is closed here only after it has been fully read; if a read throws, the
			// finally block's disconnect releases the connection.
			in.close();
			return out.toByteArray();
		}
	}
}
