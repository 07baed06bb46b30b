/*
 * Base for most response types here: a status result and a server msg, both strings. Unknown JSON
 * keys are ignored, so subclasses parse responses that carry extra fields.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 各种请求接口通用返回：result为"0"表示成功，否则msg为服务器返回的提示信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResult implements Serializable {
	private String result;
	private String msg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
