/*
 * Pairs a display name with a checked flag so a list of options can track which ones are chosen; a
 * new option starts unchecked.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;

/**
 * 会议提醒/重复周期选项
 */
public class Receipt implements Serializable {

	private static final long serialVersionUID = -4123680412396880934L;

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 是否选中
	 */
	private boolean check;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
