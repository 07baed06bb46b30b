package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's response base class. WeChat is not installed here, so no
 * response ever arrives.
 */
public abstract class BaseResp {

	/** 返回码 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
