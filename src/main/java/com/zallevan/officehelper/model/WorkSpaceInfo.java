/*
 * A workstation read from JSON, identified by its number and shown by its name. Unknown keys are
 * skipped, so extra server fields do not break parsing.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 工位信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkSpaceInfo implements Serializable {

	private static final long serialVersionUID = 8117224624800410529L;

	/**
	 * 工位编号
	 */
	private String sn;
	/**
	 * 工位名称
	 */
	private String name;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
