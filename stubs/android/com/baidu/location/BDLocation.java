// Stand-in for the Baidu location SDK's result: a position from Android's LocationManager.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	/**
	 * Raw Android coordinates; the SDK converts to the coordinate type set in the options, this
	 * stub never does.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address from Geocoder, or null when none is known. */
	public String getAddrStr() {
		return addrStr;
	}
}
