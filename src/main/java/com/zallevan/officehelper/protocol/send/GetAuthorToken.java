/*
 * Holds the client credentials for a token request together with grant_type and scope. Field and
 * accessor names keep their underscores, so JavaBeans property names come out as client_id,
 * client_secret, grant_type and scope.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 第三方应用授权获取token请求
 */
public class GetAuthorToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * client_id and client_secret have no defaults and stay null until set.
	 */
	private String client_id;
	private String client_secret;
	/**
	 * grant_type 和 scope 默认取 AuthorHelper 所用的 "implicit" 和 "read"，只设置 client_id 和
	 * client_secret 的调用方也发送这两个值。
	 */
	private String grant_type = "implicit";
	private String scope = "read";

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getClient_secret() {
		return client_secret;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}

	public String getGrant_type() {
		return grant_type;
	}

	public void setGrant_type(String grant_type) {
		this.grant_type = grant_type;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
