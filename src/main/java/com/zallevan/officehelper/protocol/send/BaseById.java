/*
 * Serializable request holding a single String id, null until set, with no token or lang.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 按ID操作的通用请求（删除收藏）
 */
public class BaseById implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
