package com.huawei.hms.api;

/**
 * Stand-in for Huawei Mobile Services' ConnectionResult: why a connection failed.
 */
public class ConnectionResult {

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
