package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 报销采购的一个项目
 */
public class BaoCaiObj implements Serializable {
	private String name;
	private int price;
	private String result; // 用途

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
