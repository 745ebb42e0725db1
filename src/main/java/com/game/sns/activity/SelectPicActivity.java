/*
 * Gets a picture for the caller through the system camera, gallery and crop activities, chained by
 * request codes in onActivityResult. With page 1 it starts the camera at once without showing its
 * own layout and returns the captured file's path. Otherwise the user picks camera or gallery, the
 * picture goes through the crop activity, and the cropped bitmap is saved under PATH and returned
 * with its path. A result other than RESULT_OK at any step finishes without a result.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.game.sns.BaseActivity;
import com.game.sns.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择图片: page 1 直接拍照返回 filePath; page 0 (头像) 拍照或相册, 裁剪成正方形后返回 filePath 和 bitmap
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared folder for captured and cropped images; each file gets a random UUID name, so no file
	 * overwrites another.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/GameSns/";
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_CROP = 3;
	/** 裁剪后的边长 */
	private static final int CROP_SIZE = 200;

	@ViewInject(id = R.id.layout_select_pic)
	private LinearLayout layout_select_pic;
	@ViewInject(id = R.id.btn_take_photo)
	private Button btn_take_photo;
	@ViewInject(id = R.id.btn_pick_photo)
	private Button btn_pick_photo;
	@ViewInject(id = R.id.btn_cancel)
	private Button btn_cancel;

	private int page;
	/** 拍照保存的文件 */
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = getIntent().getIntExtra("page", 0);
		if (page == 1) {
			// The compose screens only take a photo, so the choice is not shown.
			takePhoto();
			return;
		}
		setContentView(R.layout.activity_select_pic);
		FinalActivity.initInjectedView(this);
		layout_select_pic.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
			break;
		default:
			// Cancel or a tap outside the buttons: finishing without a result gives the caller no data.
			finish();
			break;
		}
	}

	private void takePhoto() {
		File dir = new File(PATH);
		// Creates the folder and any missing parents before the camera writes into it.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path is kept in a field because the camera writes to the given file, and
		// onActivityResult finds that file through filePath.
		filePath = PATH + UUID.randomUUID().toString() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 裁剪成正方形, 结果在 "data" 中以 Bitmap 返回
	 */
	private void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 with a 200 by 200 output makes a CROP_SIZE square; return-data asks for the
		// bitmap in the result instead of a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// A cancelled camera, album or crop closes the screen with no data.
			finish();
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// page 1 skips cropping, and the full camera file is returned as it is.
			if (page == 1) {
				Intent intent = getIntent();
				intent.putExtra("filePath", filePath);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				cropPhoto(Uri.fromFile(new File(filePath)));
			}
			break;
		case REQUEST_ALBUM:
			// The gallery's URI goes straight to the crop activity, with no copy made.
			cropPhoto(data.getData());
			break;
		case REQUEST_CROP:
			Bitmap bitmap = data.getParcelableExtra("data");
			// A crop without a bitmap, or a save that fails, still finishes but leaves the result
			// unset.
			if (bitmap != null) {
				String path = saveBitmap(bitmap);
				if (path != null) {
					Intent intent = getIntent();
					intent.putExtra("filePath", path);
					// The bitmap travels inside the intent as a parcel, which stays small because
					// the crop output is a CROP_SIZE square.
					intent.putExtra("bitmap", bitmap);
					setResult(RESULT_OK, intent);
				}
			}
			finish();
			break;
		}
	}

	/**
	 * 保存裁剪后的图片, 失败返回 null
	 */
	private String saveBitmap(Bitmap bitmap) {
		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path = PATH + UUID.randomUUID().toString() + ".jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Writes a JPEG at quality 90; the finally block closes the stream on every path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A null path tells onActivityResult not to set a result.
			path = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
}
