/*
 * Asks the user whether to update, then downloads the apk at apkUrl on an AsyncTask while a
 * non-cancelable horizontal ProgressDialog shows the percent done, and opens the package installer
 * on the result. doInBackground streams the response into update.apk in the app's external
 * Downloads folder, or in its internal files folder when external storage is unavailable.
 * onPostExecute dismisses the dialog and either shows a failure toast, since any exception gives
 * null, or calls installApk. mContext has to be able to show dialogs.
 */
package com.game.sns.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version, downloads the apk from the link with a progress dialog and hands it to
 * the installer.
 */
public class TestDown {

	private static final String APK_NAME = "update.apk";

	private Context mContext;
	private String apkUrl;
	private ProgressDialog progressDialog;

	public TestDown(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void downloadApk() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress is reported in percent, so the maximum is 100.
		progressDialog.setMax(100);
		// Back and outside taps cannot close the dialog, so it stays up until onPostExecute.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// This is -1 when the server sends no Content-Length; no progress is published
					// then and the bar stays at 0.
					int length = conn.getContentLength();
					File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
					if (dir == null) {
						// 没有外部存储时存到应用目录
						dir = mContext.getFilesDir();
					}
					dir.mkdirs();
					// The same name is used every time, so a new download overwrites the previous
					// file.
					File apkFile = new File(dir, APK_NAME);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					int count = 0;
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						if (length > 0) {
							// The long product keeps count * 100 from overflowing an int; for
							// example, 3,000,000 of 6,000,000 bytes gives 50.
							publishProgress((int) (count * 100L / length));
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					return apkFile;
				} catch (Exception e) {
					Logger.logExcpetion(e);
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File apkFile) {
				progressDialog.dismiss();
				if (apkFile == null) {
					Toast.makeText(mContext, "下载失败，请检查网络连接", Toast.LENGTH_LONG).show();
					return;
				}
				installApk(apkFile);
			}
		}.execute();
	}

	/**
	 * The file is shared with the installer through the app's FileProvider.
	 */
	private void installApk(File apkFile) {
		// The authority is the package name plus ".fileprovider" and must match the FileProvider
		// declared in the manifest, which must also cover the chosen folder.
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",
				apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context start the installer; the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
