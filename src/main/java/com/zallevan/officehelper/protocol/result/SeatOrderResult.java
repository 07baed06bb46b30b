/*
 * Response whose data field holds a nested SeatOrderData that carries a single name.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 可预定的工位返回
 */
public class SeatOrderResult extends BaseResult {
	private SeatOrderData data;

	public SeatOrderData getData() {
		return data;
	}

	public void setData(SeatOrderData data) {
		this.data = data;
	}

	/**
	 * Static nested, so it can be created without an enclosing SeatOrderResult instance; name
	 * stays null until set.
	 */
	public static class SeatOrderData {
		private String name; // 工位名称

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
