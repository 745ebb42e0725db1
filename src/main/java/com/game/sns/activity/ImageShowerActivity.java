/*
 * Shows one image full screen, loading the URL from the intent extra "imageUrl" into the layout's
 * image view.
 */
package com.game.sns.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.utils.ImageLoaderUtil;

public class ImageShowerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "come on");
		setAbContentView(R.layout.imageshower);
		ImageLoaderUtil.displayImage(getIntent().getStringExtra("imageUrl"), (ImageView) findViewById(R.id.image));
	}
}
