package com.huawei.hms.api;

/**
 * Stand-in for Huawei Mobile Services' Scope: a permission asked of the HUAWEI ID sign-in.
 */
public final class Scope {

	private final String mUri;

	public Scope(String uri) {
		mUri = uri;
	}
}
