package com.huawei.hms.api;

/**
 * Stand-in for Huawei Mobile Services' Api: names a service (sign-in, push) that a
 * HuaweiApiClient is built with.
 */
public final class Api<O> {

	private final String mName;

	public Api(String name) {
		mName = name;
	}
}
