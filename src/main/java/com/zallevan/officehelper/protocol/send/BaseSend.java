/*
 * Serializable request with only token and lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 只带token和语言的通用请求
 */
public class BaseSend implements Serializable {

	/**
	 * Fixed so that Java serialization keeps one stream version instead of deriving it from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String token;
	private String lang;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
