package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's event handler. WeChat is not installed here, so it is never
 * called.
 */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
