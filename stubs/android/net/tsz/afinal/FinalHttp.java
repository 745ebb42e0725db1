// Stand-in for afinal's FinalHttp: only download(), a plain HTTP GET into a file.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

import android.os.Handler;
import android.os.Looper;

public class FinalHttp {

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url into target on a worker thread; callbacks arrive on the main thread. The file
	 * is always written from the start (the app passes isResume false).
	 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		// download returns nothing, so a transfer cannot be stopped here, unlike afinal's
		// download, which hands back an HttpHandler for that.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						postFailure(callBack, null, code, conn.getResponseMessage());
						return;
					}
					final long count = conn.getContentLength();
					long done = 0;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							done += len;
							final long current = done;
							// Progress is posted after every read of up to 8192 bytes, with no
							// rate limit, unlike afinal, which throttles onLoading by the
							// callback's progress rate.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(count, current);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (Exception e) {
					// no half-written file is left for the next tap to play
					file.delete();
					postFailure(callBack, e, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void postFailure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
