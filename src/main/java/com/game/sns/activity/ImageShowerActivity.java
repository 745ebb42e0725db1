package com.game.sns.activity;

import android.os.Bundle;
import android.util.Log;

import com.game.sns.BaseActivity;
import com.game.sns.R;

public class ImageShowerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "come on");
		setAbContentView(R.layout.imageshower);
	}
}
