/*
 * Response whose data field holds a list of ServerConfig entries; the list is stored by reference
 * and may be null.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.ServerConfig;
import java.util.List;

/**
 * 前置服务器地址返回
 */
public class ServerConfigResult extends BaseResult {
	private List<ServerConfig> data;

	public List<ServerConfig> getData() {
		return data;
	}

	public void setData(List<ServerConfig> data) {
		this.data = data;
	}
}
