/*
 * Wraps the reply to a smart-phone status query by adding a data object to BaseResult; Jackson
 * skips unknown keys at both levels.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.protocol.result.BaseResult;

import java.io.Serializable;

/**
 * 查询智能电话是否已开通的返回
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPhoneCheckEstStatusResult extends BaseResult {

	/**
	 * 开通状态
	 */
	private EstablishStatus data;

	/**
	 * Returns null when the reply had no data key, so check it before reading the status.
	 */
	public EstablishStatus getData() {
		return data;
	}

	public void setData(EstablishStatus data) {
		this.data = data;
	}

	/**
	 * 开通状态
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class EstablishStatus implements Serializable {

		private static final long serialVersionUID = -2940335092650873147L;

		/**
		 * 1 已开通
		 */
		private int status;

		/**
		 * Only 1 means opened, and a missing status reads as 0.
		 */
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
