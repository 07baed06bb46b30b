/*
 * Callee details from call feedback, bound by Jackson with unknown JSON fields ignored. Being
 * Serializable, it can be passed between screens.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 智能电话通话反馈中的被叫人信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaasUnknowCallerInfo implements Serializable {

	/**
	 * Fixed id keeps serialized instances readable across compatible class changes.
	 */
	private static final long serialVersionUID = -3941508117043212865L;

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 号码
	 */
	private String telephone;
	/**
	 * 邮箱
	 */
	private String email;
	/**
	 * 单位
	 */
	private String workAddr;
	/**
	 * 是否已保存在手机通讯录
	 */
	private boolean saved;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWorkAddr() {
		return workAddr;
	}

	public void setWorkAddr(String workAddr) {
		this.workAddr = workAddr;
	}

	/**
	 * saved defaults to false, so a response without it reads as not yet saved.
	 */
	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

}
