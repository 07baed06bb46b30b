/*
 * Shared response type for several requests, holding one CollectPro payload in data.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 各种请求接口通用返回
 */
public class CollectResult extends BaseResult {
	private CollectPro data;

	public CollectPro getData() {
		return data;
	}

	public void setData(CollectPro data) {
		this.data = data;
	}

}
