/*
 * Serializable request that packs many state changes into the single stateList string, alongside
 * token and lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 批量修改待办状态请求
 */
public class CanlenderState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * As one String, its inner format is neither defined nor checked by this class, and it is null
	 * when unset.
	 */
	private String stateList;
	private String token;
	private String lang;

	public String getStateList() {
		return stateList;
	}

	public void setStateList(String stateList) {
		this.stateList = stateList;
	}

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
