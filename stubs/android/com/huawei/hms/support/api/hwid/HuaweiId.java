package com.huawei.hms.support.api.hwid;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.Scope;

/**
 * Stand-in for Huawei Mobile Services' HUAWEI ID entry point: the sign-in service and its base
 * scope (the name HUAEWEIID_BASE_SCOPE is spelled as the SDK spells it).
 */
public final class HuaweiId {

	public static final Api<HuaweiIdSignInOptions> SIGN_IN_API = new Api<HuaweiIdSignInOptions>("HuaweiID.API");
	public static final Scope HUAEWEIID_BASE_SCOPE = new Scope("https://www.huawei.com/auth/account/base.profile");

	private HuaweiId() {
	}
}
