/*
 * Carries only the access_token string; its underscored name is kept in getAccess_token and
 * setAccess_token as well.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 第三方应用授权获取用户信息请求
 */
public class GetAuthorUserId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
