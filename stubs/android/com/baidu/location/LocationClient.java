// Stand-in for the Baidu location SDK's client: one fix from Android's LocationManager and Geocoder.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private Context mContext;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean started;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Reports the last known position once, on the main thread; null when the device knows none.
	 * The address is looked up off the main thread.
	 */
	public void start() {
		// Each start() gives one last-known fix even when a scan span is set, unlike the SDK,
		// which locates actively and repeats at that interval; stop() here only drops a fix not
		// yet delivered.
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				last = lm.getLastKnownLocation(provider);
			} catch (Exception e) {
				// no permission or no such provider
				last = null;
			}
			if (last != null) {
				break;
			}
		}
		if (last == null) {
			return null;
		}
		return new BDLocation(last.getLatitude(), last.getLongitude(),
				getAddress(last.getLatitude(), last.getLongitude()));
	}

	/** The address lines joined, or null. */
	private String getAddress(double latitude, double longitude) {
		try {
			List<Address> list = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Address address = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (address.getAddressLine(i) != null) {
					sb.append(address.getAddressLine(i));
				}
			}
			return sb.length() > 0 ? sb.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
