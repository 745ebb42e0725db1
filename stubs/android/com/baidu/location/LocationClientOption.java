// Stand-in for the Baidu location SDK's options: the setters the app calls; the plain client only keeps them.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Nothing reads these fields in this stub, so no setter changes the client's behaviour, unlike
	 * the SDK.
	 */
	private boolean openGps;
	private String addrType;
	private String coorType;
	private int scanSpan;
	private boolean disableCache;
	private int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
