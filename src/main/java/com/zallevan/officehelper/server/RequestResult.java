/*
 * Each callback only logs through Util.print, so a subclass that overrides nothing produces log
 * lines and nothing else. getType returns null unless it is overridden.
 */
package com.zallevan.officehelper.server;

import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.util.Util;

/**
 * 请求结果回调的默认实现：三种结果只记日志，调用者覆盖自己关心的方法。
 */
public class RequestResult implements RequestResultInterface {

	/**
	 * 回调所对应的协议类型，默认不指定
	 */
	public ProtocolType getType() {
		return null;
	}

	@Override
	public void onSuccess(Object result) {
		Util.print("request success: " + result);
	}

	@Override
	public void onFailure(CharSequence failure) {
		Util.print("request failure: " + failure);
	}

	@Override
	public void OnErrorResult(CharSequence error) {
		Util.print("request error: " + error);
	}
}
