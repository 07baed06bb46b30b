package com.huawei.hms.support.api.hwid;

/**
 * Stand-in for Huawei Mobile Services' HUAWEI ID sign-in options.
 */
public class HuaweiIdSignInOptions {

	public static final HuaweiIdSignInOptions DEFAULT_SIGN_IN = new HuaweiIdSignInOptions();

	/** 构造登录选项 */
	public static class Builder {

		public Builder(HuaweiIdSignInOptions options) {
		}

		public HuaweiIdSignInOptions build() {
			return new HuaweiIdSignInOptions();
		}
	}
}
