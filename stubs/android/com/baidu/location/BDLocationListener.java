package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: receives each fix that LocationClient gives.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
