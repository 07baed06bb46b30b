/*
 * An app category read from JSON, with a numeric id, display name and icon. Unknown keys are
 * ignored. GetAppGroupResult carries a list of these.
 */
package com.zallevan.officehelper.model.customview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 应用分类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppGroup implements Serializable {

	private static final long serialVersionUID = -3304829016542961208L;

	/**
	 * 分类id
	 */
	private int id;
	/**
	 * 分类名称
	 */
	private String name;
	/**
	 * 分类图标
	 */
	private String icon;

	/**
	 * The id is a primitive int, so a category whose JSON lacks an id reads as 0.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
