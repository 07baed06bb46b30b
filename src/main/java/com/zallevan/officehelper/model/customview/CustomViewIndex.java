/*
 * Describes one entry of a custom view layout: its uid, its type as APP or MOUDLE, whether it is
 * required, and an isSort flag.
 */
package com.zallevan.officehelper.model.customview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips unknown JSON keys and also the name, cls and src keys, so that data is neither
 * bound nor written when this class is mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = { "name", "cls", "src" }) public class CustomViewIndex {
	public final static int APP = 0;
	public final static int MOUDLE = 1;
	private int isReq;// 是否必选 0-否 1-是
	private int isSort;
	private String uid;
	private int type;// 0-APP,1-moudle

	public int getIsReq() {
		return isReq;
	}

	public void setIsReq(int isReq) {
		this.isReq = isReq;
	}

	public int getIsSort() {
		return isSort;
	}

	public void setIsSort(int isSort) {
		this.isSort = isSort;
	}

	// The static accessors just return the type constants for code that reads them through
	// methods.
	public static int getApp() {
		return APP;
	}

	public static int getMoudle() {
		return MOUDLE;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
