/*
 * Holds the extra fields of a chat message, which are text, picture and preview addresses, a voice
 * address and its length in seconds, as read by Jackson from the message's ext. Unknown keys are
 * skipped rather than failing the parse.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 聊天消息的扩展信息（文字、图片、语音），由消息的ext解析
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageCommenExt implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -5203771440593364791L;

	/**
	 * 文字内容
	 */
	private String content;
	/**
	 * 图片地址
	 */
	private String picUrl;
	/**
	 * 图片预览地址
	 */
	private String picPre;
	/**
	 * 语音地址
	 */
	private String wavUrl;
	/**
	 * 语音时长（秒）
	 */
	private int wavDuration;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicPre() {
		return picPre;
	}

	public void setPicPre(String picPre) {
		this.picPre = picPre;
	}

	public String getWavUrl() {
		return wavUrl;
	}

	public void setWavUrl(String wavUrl) {
		this.wavUrl = wavUrl;
	}

	/**
	 * Being a primitive int, the duration reads as 0 when the ext has no such key.
	 */
	public int getWavDuration() {
		return wavDuration;
	}

	public void setWavDuration(int wavDuration) {
		this.wavDuration = wavDuration;
	}
}
