package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's request base class. WeChat is not installed here, so no request
 * or response ever arrives.
 */
public abstract class BaseReq {
}
