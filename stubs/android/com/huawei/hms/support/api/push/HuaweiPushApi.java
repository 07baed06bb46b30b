package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Stand-in for Huawei Mobile Services' push interface, reached as HuaweiPush.HuaweiPushApi.
 */
public interface HuaweiPushApi {
	PendingResult<TokenResult> getToken(HuaweiApiClient client);
}
