package com.zallevan.officehelper.server;

import com.zallevan.officehelper.constants.ProtocolType;

/**
 * 协议发送的实现接口，结果按ProtocolType回调。
 */
public interface SendProtocolImpl {

	/**
	 * 发送请求
	 * 
	 * @param protocol 请求地址
	 * @param pram     请求参数对象
	 * @param method   请求方式（GET、POST、file等）
	 * @param type     协议类型，决定结果类及回调
	 */
	void sendProtocol(String protocol, Object pram, String method, ProtocolType type);

	/**
	 * 设置中断标志，置位后下一个请求不访问网络
	 */
	void isInterrupt(boolean isInterrupt);
}
