/*
 * One line item of a reimbursement or purchase, as listed in DetailDataObj.FinanceObj.items.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 报销采购的一个项目
 */
public class BaoCaiObj implements Serializable {
	private String name;
	/**
	 * Kept as text, so any sum over the items has to parse it first.
	 */
	private String price; // 金额，如 "12.50"
	private String result; // 用途

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
