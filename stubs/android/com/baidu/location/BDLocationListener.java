// Stand-in for the Baidu location SDK's listener interface (plain Android location, see LocationClient).
package com.baidu.location;

public interface BDLocationListener {
	/** location is null when no position is known. */
	void onReceiveLocation(BDLocation location);
}
