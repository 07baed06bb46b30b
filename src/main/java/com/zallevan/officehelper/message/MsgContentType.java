package com.zallevan.officehelper.message;

public enum MsgContentType {
	TEXT_PLAIN,//普通文本消息
	
	TEXT_CYBER_AES,//安全文本消息
	
	APP_LINK//app消息
}
