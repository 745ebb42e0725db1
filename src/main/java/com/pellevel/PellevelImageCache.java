/*
 * Loads bitmaps by URL into ImageViews through three tiers: a static map of soft references, files
 * under cachePath/pellevelCache named from the encoded URL, and a download through
 * PellevelUrlConnection. setDrawable checks memory on the calling thread and hands misses to a
 * five-thread pool. The pool reads from disk or the network and posts the bitmap back to the UI
 * thread. Reading a file refreshes its modification time, and removeExpiredCache deletes files
 * untouched for more than expired days, so the modification time serves as a last-used stamp.
 */
package com.pellevel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pellevel.util.Base64;
import com.pellevel.util.CacheMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image lookup goes to soft references in memory first, then to files under cachePath/pellevelCache,
 * then to the network.
 */
class PellevelImageCache {
	/**
	 * 后台加载图片的线程池
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);

	/**
	 * Shared by all threads. Its values are soft references, so the VM may clear bitmaps under
	 * memory pressure, and a later lookup then falls through to disk.
	 */
	private static CacheMap<Bitmap> imageCaches = new CacheMap<Bitmap>();
	private static String cachePath = PellevelTools.getDataPath();
	private static int expired = 15;

	private static Bitmap readFromCaches(String url) {
		// 如果缓存过就从缓存中取出数据
		if (imageCaches.containsKey(url)) {
			SoftReference<Bitmap> srf = imageCaches.get(url);
			// A key can remain after its referent is cleared or after a null bitmap was stored, so
			// both checks are needed before returning.
			if (srf != null && srf.get() != null)
				return srf.get();
		}
		return null;
	}

	/**
	 * 从本地或者网络读取
	 * 
	 * @param url
	 * @return
	 */
	static Bitmap readFromSDcardOrIntenet(Context context, String url,
			String method) {
		// A disk hit is returned without being put into imageCaches; only downloaded images enter
		// the memory map.
		Bitmap bm = readFromSdcard(url); // 从SDcard获得
		if (bm == null) {
			try {
				InputStream is = PellevelUrlConnection.getInputStream(context,
						url, method);
				byte[] b = PellevelTools.inputStreamTobyte(is);
				if (b != null) {
					// If decoding fails, bm is null: the map gets a reference to null, which
					// readFromCaches treats as a miss, and the raw bytes are still written to
					// disk. Any exception is printed, and whatever bm holds is returned, usually
					// null.
					bm = BitmapFactory.decodeByteArray(b, 0, b.length);
					imageCaches.put(url, new SoftReference<Bitmap>(bm));
					saveToSdcard(url, b);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	private static void saveToSdcard(String url, byte[] b) {
		if (b != null && cachePath != null) {
			FileOutputStream fos = null;// 声明在try前面, 以便在finally中关闭
			try {
				// The directory is created on first save. A null cachePath skips saving entirely.
				File file = new File(cachePath, "/pellevelCache");
				if (!file.exists()) {
					file.mkdirs();
				}
				File imgFile = new File(getAllPath(url));
				fos = new FileOutputStream(imgFile);
				fos.write(b);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static void upLastModified(String url) {
		File imgFile = new File(getAllPath(url));
		if (imgFile != null && imgFile.exists()) {
			imgFile.setLastModified(System.currentTimeMillis());
		}
	}

	/**
	 * Static synchronized, so disk reads from the pool threads run one at a time.
	 */
	private synchronized static Bitmap readFromSdcard(String url) {
		Bitmap bm = null;
		String fileName = getAllPath(url);
		File file = new File(fileName);
		if (file != null && file.exists()) {
			InputStream input = null;// 声明在try前面, 以便在finally中关闭
			// Touching the file before decoding resets its age for removeExpiredCache, even if
			// decoding then fails.
			upLastModified(url);
			try {
				input = new FileInputStream(file);
				bm = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (input != null)
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

		return bm;
	}

	private static String getAllPath(String url) {
		// 以url的Base64编码作为缓存文件名
		url = Base64.encodeToString(url.getBytes(), android.util.Base64.DEFAULT);
		// URLEncoder escapes '/' and other reserved characters so the name stays a single file
		// inside pellevelCache.
		url = URLEncoder.encode(url);
		// The same URL always maps to the same file name, which is how readFromSdcard finds what
		// saveToSdcard wrote.
		return cachePath + "/pellevelCache/" + url + ".p";
	}

	/**
	 * 清除缓存 清除超过expired天未使用的图片
	 * 
	 * @param context
	 */
	public static boolean removeExpiredCache(Context context) {
		try {
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date(System.currentTimeMillis());
			File file = new File(cachePath, "/pellevelCache");
			if (file.isDirectory()) {
				File[] subFile = file.listFiles();

				// If listFiles returns null, the resulting exception is caught and the method
				// returns false.
				for (int i = 0; i < subFile.length; i++) {

					// Both times are cut to local midnight by formatting and reparsing with
					// yyyyMMdd, so only calendar days count. Rounding absorbs a 23- or 25-hour day
					// from a clock change. A file last used 16 days ago gives day 16 and is
					// deleted; one used 15 days ago is kept.
					long currentTime = dataFormat.parse(dataFormat.format(
							date)).getTime();
					long subFileLastModified = dataFormat.parse(
							dataFormat.format(
									new Date(subFile[i].lastModified())))
									.getTime();
					// 按日历天数计算相差天数
					long day = Math.round((currentTime - subFileLastModified) / 86400000.0);
					if (day > expired) {
						subFile[i].delete();
					}
				}
			}
			return true;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	protected static void setDrawable(final String url, final ImageView image,
			int defId, final Map<String, Object> data) {
		// The placeholder and the url tag are set first, so a reused view shows the default image,
		// and later loads can tell whether the view still wants this url.
		image.setImageResource(defId);
		image.setTag(url);
		final Bitmap bm = readFromCaches(url);
		if (bm != null) {
			if (data != null)
				data.put("bitmap", bm);
			image.setImageBitmap(bm);
		} else {

			pool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						// The view's context must be an Activity to post back to the UI thread;
						// otherwise the cast throws and the exception is only logged.
						Activity activity = (Activity) image.getContext();
						final Bitmap bm = readFromSDcardOrIntenet(activity, url,
								"GET");
						// 仅当ImageView仍对应此url时才设置图片
						if (bm != null && url.equals(image.getTag())) {
							// data receives the bitmap under the key "bitmap" from this pool
							// thread, not from the UI thread.
							if (data != null)
								data.put("bitmap", bm);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									image.setImageBitmap(bm);
								}
							});
						}
					} catch (Exception e) {
						PellevelTools.writeLog(e);
					}
				}
			});
		}

	}
}
