/*
 * Holds one message's status row for an owner, with every column kept as text, including the type.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;

/**
 * 消息状态，字段名与message_status_table的列名一致
 */
public class MessageStatus implements Serializable {

	private static final long serialVersionUID = 1497351402155733211L;

	/**
	 * 消息id
	 */
	private String id;
	/**
	 * 消息类型
	 */
	private String type;
	/**
	 * 发送人
	 */
	private String senderId;
	/**
	 * 状态
	 */
	private String state;
	/**
	 * 所属用户
	 */
	private String ownerId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The type is text here, unlike the int type in Message.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	/**
	 * Returns the state as text, so comparisons against status codes use string equality; it is
	 * null when never set.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

}
