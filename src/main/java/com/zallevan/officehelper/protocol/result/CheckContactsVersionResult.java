/*
 * data holds a single long, and a missing value reads as 0.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 通讯录版本(最后更新时间)返回
 */
public class CheckContactsVersionResult extends BaseResult {
	private long data;

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}
}
