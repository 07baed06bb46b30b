/*
 * Describes one meeting participant as a Jackson-filled bean that ignores unknown JSON keys. The
 * participant's own id is an int, while the enterprise user id is text.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 会议外部参会人
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingFcUser implements Serializable {

	private static final long serialVersionUID = 3601486417730127219L;

	/**
	 * 参会人id
	 */
	private int id;
	/**
	 * 企业用户id，外部人员为空
	 */
	private String userId;
	/**
	 * 姓名
	 */
	private String userName;
	/**
	 * 邮箱
	 */
	private String email;
	/**
	 * 手机
	 */
	private String mobilePhone;

	/**
	 * Returns 0 when the JSON carried no id, since int fields default to zero.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * A blank value here is what separates outside participants from enterprise users.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

}
