/*
 * Builds a multipart/form-data POST by hand on a new thread: each param entry becomes a text part,
 * then each file becomes a binary part under fileKey, and a final boundary closes the body. The
 * listener is captured when the upload starts, and its callbacks are posted to the main thread in
 * order. They are initUpload with the summed file sizes, onUploadProcess after each file with the
 * running byte count, then onUploadDone. A listener must be set before uploading, and onUploadDone
 * always comes, with code -1 if the failure happens before a response code is read.
 */
package com.game.sns.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends files and text fields as one multipart/form-data POST on a background thread. The
 * listener hears back on the main thread with the HTTP code and the reply body ("" on failure).
 */
public class UploadUtil {

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * One shared instance; each setOnUploadProcessListener call replaces the listener that later
	 * uploads will capture.
	 */
	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	private UploadUtil() {
	}

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public void uploadFile(File file, String fileKey, String requestURL,
			Map<String, Object> param, String cookie) {
		List<File> files = new ArrayList<File>();
		files.add(file);
		upload(files, fileKey, requestURL, param, cookie);
	}

	/**
	 * Every path goes under the same field name, e.g. "pic[]".
	 */
	public void uploadFileList(ArrayList<String> paths, String fileKey, String requestURL,
			Map<String, Object> param, String cookie) {
		List<File> files = new ArrayList<File>();
		for (String path : paths) {
			files.add(new File(path));
		}
		upload(files, fileKey, requestURL, param, cookie);
	}

	private void upload(final List<File> files, final String fileKey, final String requestURL,
			final Map<String, Object> param, final String cookie) {
		// 监听在调用时确定，后来的调用不影响本次上传
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String result = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
					// A random UUID as the boundary makes it unlikely to appear inside a file's
					// bytes.
					String boundary = UUID.randomUUID().toString();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", CHARSET);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					if (!StringUtils.isEmpty(cookie)) {
						conn.setRequestProperty("Cookie", cookie);
					}
					int total = 0;
					for (File file : files) {
						// Sizes are summed before anything is sent so that initUpload gets the
						// total up front; a file that does not exist counts as 0.
						total += (int) file.length();
					}
					notifyInit(listener, total);
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					if (param != null) {
						for (Map.Entry<String, Object> entry : param.entrySet()) {
							StringBuilder sb = new StringBuilder();
							// Each text part is two dashes and the boundary, the
							// Content-Disposition line, a blank line, the value and CRLF;
							// String.valueOf turns a null value into "null".
							sb.append(PREFIX).append(boundary).append(LINE_END);
							sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
									.append("\"").append(LINE_END).append(LINE_END);
							sb.append(String.valueOf(entry.getValue())).append(LINE_END);
							dos.write(sb.toString().getBytes(CHARSET));
						}
					}
					int uploaded = 0;
					for (File file : files) {
						StringBuilder sb = new StringBuilder();
						sb.append(PREFIX).append(boundary).append(LINE_END);
						// The file part has the same layout plus a filename and an octet-stream
						// Content-Type, followed by the raw file bytes.
						sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
								.append("\"; filename=\"").append(file.getName()).append("\"")
								.append(LINE_END);
						sb.append("Content-Type: application/octet-stream").append(LINE_END)
								.append(LINE_END);
						dos.write(sb.toString().getBytes(CHARSET));
						InputStream is = new FileInputStream(file);
						byte[] bytes = new byte[8192];
						int len;
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
							uploaded += len;
						}
						is.close();
						// CRLF ends the file's bytes before the next boundary line.
						dos.write(LINE_END.getBytes(CHARSET));
						// Progress is reported once per file, not once per buffer; two 500-byte
						// files give 500 and then 1000.
						notifyProcess(listener, uploaded);
					}
					// The closing boundary carries two dashes on both sides, which ends the
					// multipart body.
					dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
					dos.flush();
					dos.close();
					// Codes of 400 and above are read from the error stream, which may be null,
					// leaving the result "".
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						in.close();
						result = new String(out.toByteArray(), CHARSET);
					}
					conn.disconnect();
				} catch (Exception e) {
					Logger.logExcpetion(e);
				}
				// Outside the try, so the listener hears back on success and on failure alike.
				notifyDone(listener, code, result);
			}
		}).start();
	}

	private void notifyInit(final OnUploadProcessListener listener, final int fileSize) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.initUpload(fileSize);
			}
		});
	}

	private void notifyProcess(final OnUploadProcessListener listener, final int uploadSize) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUploadProcess(uploadSize);
			}
		});
	}

	private void notifyDone(final OnUploadProcessListener listener, final int code,
			final String result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUploadDone(code, result);
			}
		});
	}
}
