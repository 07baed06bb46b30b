package com.zallevan.officehelper.server;

/**
 * 请求结果回调接口：成功、服务器返回错误、请求异常三种结果。
 */
public interface RequestResultInterface {

	/**
	 * 请求成功，result为按ProtocolType解析出的结果对象（getString时为字符串）
	 */
	void onSuccess(Object result);

	/**
	 * 服务器返回了错误，内容为服务器的msg
	 */
	void onFailure(CharSequence failure);

	/**
	 * 请求过程中出现异常（网络、解析等）
	 */
	void OnErrorResult(CharSequence error);
}
