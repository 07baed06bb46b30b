/*
 * Holds one message as the server returns it, read by Jackson with unknown keys ignored. Unlike
 * Message, the type and timestamp arrive as strings and ext is an untyped object. Putting these
 * values into Message's int type and long timeStamp needs parsing, and ext must be re-encoded to
 * fit Message's string ext.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.message.MsgContentType;

import java.io.Serializable;

/**
 * 服务器返回的一条消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgResult implements Serializable {

	private static final long serialVersionUID = 8702640617066371370L;

	/**
	 * 消息id
	 */
	private String id;
	/**
	 * 消息类型
	 */
	private String type;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 发送时间
	 */
	private String timeStamp;
	private String senderId;
	private String senderName;
	/**
	 * 状态
	 */
	private String state;
	private String ownerId;
	/**
	 * 接收人
	 */
	private String recipients;
	/**
	 * 会话id
	 */
	private String groupId;
	/**
	 * 内容类型
	 */
	private MsgContentType contentType;
	/**
	 * 扩展信息（JSON对象）
	 */
	Object ext;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the time as the server's text; Long.parseLong throws on null or non-digit text, so
	 * check it before converting.
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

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

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public MsgContentType getContentType() {
		return contentType;
	}

	public void setContentType(MsgContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * Under Jackson's default handling, a JSON object in ext arrives here as a Map, an array as a
	 * List, and a plain value as a String or a number.
	 */
	public Object getExt() {
		return ext;
	}

	public void setExt(Object ext) {
		this.ext = ext;
	}
}
