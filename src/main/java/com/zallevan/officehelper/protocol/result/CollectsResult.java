/*
 * Shared response type for several requests, holding a CollectsData list payload in data.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 各种请求接口通用返回
 */
public class CollectsResult extends BaseResult {
	private CollectsData data;

	public CollectsData getData() {
		return data;
	}

	public void setData(CollectsData data) {
		this.data = data;
	}

}
