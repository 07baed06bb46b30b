package com.zallevan.officehelper.protocol.result;

/**
 * 用于呼叫时返回
 */
public class CaasCallResult {
	
	
}
