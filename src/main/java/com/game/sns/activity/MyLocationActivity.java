/*
 * Shows the coordinates passed in and, once a background geocoder lookup answers, the first
 * address line for them. The remove button finishes with RESULT_OK; any other way out leaves the
 * result unset.
 */
package com.game.sns.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的位置: 显示发微博时的坐标和地址 (无地图SDK), "删除位置"返回 RESULT_OK
 */
public class MyLocationActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_address)
	private TextView tv_address;
	@ViewInject(id = R.id.tv_latitude)
	private TextView tv_latitude;
	@ViewInject(id = R.id.tv_longitude)
	private TextView tv_longitude;
	@ViewInject(id = R.id.btn_remove)
	private Button btn_remove;

	private double latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_my_location);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.setTitleText("我的位置");
		// Missing extras read as 0, which is still shown and geocoded.
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		tv_latitude.setText("纬度：" + latitude);
		tv_longitude.setText("经度：" + longitude);
		btn_remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK tells SendWeiboActivity to drop the location; Back keeps it.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		getAddress();
	}

	/**
	 * 反查地址, 查不到时只显示坐标
	 */
	private void getAddress() {
		// Geocoder lookups block on the network, so they run off the UI thread, and the result is
		// posted back with runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(MyLocationActivity.this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
					// If there is no match or an IOException, tv_address keeps what the layout
					// set, so only the coordinates show.
					if (list != null && list.size() > 0) {
						final String address = list.get(0).getAddressLine(0);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tv_address.setText(address);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
