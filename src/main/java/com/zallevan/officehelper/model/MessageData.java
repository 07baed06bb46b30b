/*
 * Holds one public-account message as stored locally, plus runtime extras: the sender icon, a send
 * status and the matching PublicAccountMsg object. Its fields are plain properties with no
 * conversion between them; ext stays raw text and sendtime a long.
 */
package com.zallevan.officehelper.model;

import com.zallevan.officehelper.protocol.result.PublicAccountMsg;

import java.io.Serializable;

/**
 * 公众号消息，字段对应account_message表
 */
public class MessageData implements Serializable {

	private static final long serialVersionUID = -3013372196590577806L;

	/**
	 * 消息id
	 */
	private String id;
	/**
	 * 发送人名称
	 */
	private String name;
	/**
	 * 发送人
	 */
	private String from;
	/**
	 * 接收人
	 */
	private String to;
	/**
	 * 发送时间
	 */
	private long sendtime;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 消息类型
	 */
	private int type;
	/**
	 * 扩展信息
	 */
	private String ext;
	private String token;
	/**
	 * 发送状态
	 */
	private String sendStatus;
	/**
	 * 发送人头像
	 */
	private String icon;
	/**
	 * 对应的公众号消息
	 */
	private PublicAccountMsg publicAccountMsg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * Returns the send time, 0 when it was never set.
	 */
	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the type code as an int; this class defines no meanings for its values.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns ext as the raw stored string; unlike Message, no parsed form is cached here.
	 */
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Returns the linked PublicAccountMsg, which nothing here derives from the other fields; it is
	 * null until setPublicAccountMsg is called.
	 */
	public PublicAccountMsg getPublicAccountMsg() {
		return publicAccountMsg;
	}

	public void setPublicAccountMsg(PublicAccountMsg publicAccountMsg) {
		this.publicAccountMsg = publicAccountMsg;
	}

}
