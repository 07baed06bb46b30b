package com.huawei.hms.support.api.push;

/**
 * Stand-in for Huawei Mobile Services' TokenResult: the answer to a token request. The token
 * itself reaches the app's PushReceiver.onToken.
 */
public class TokenResult {
}
