/*
 * Holder pairing the authorized user's info with its token, bound by Jackson with unknown fields
 * ignored. Being Serializable, it can be put into Intent extras.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfo;

import java.io.Serializable;

/**
 * 第三方授权返回给调用方的参数：用户信息与令牌
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorParam implements Serializable {

	private static final long serialVersionUID = 5386123416473905117L;

	/**
	 * 授权用户信息
	 */
	private AuthorUserInfo user;
	/**
	 * 授权令牌
	 */
	private AuthorTokenInfo token;

	/**
	 * Either part is null when the JSON lacks it.
	 */
	public AuthorUserInfo getUser() {
		return user;
	}

	public void setUser(AuthorUserInfo user) {
		this.user = user;
	}

	public AuthorTokenInfo getToken() {
		return token;
	}

	public void setToken(AuthorTokenInfo token) {
		this.token = token;
	}

}
