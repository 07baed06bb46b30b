/*
 * Parsed preview of a web link in a chat message: title, description and image address come from
 * JSON. Unknown JSON keys are skipped, and the result and msg status fields come from BaseResult.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.protocol.result.BaseResult;

/**
 * 网页链接消息解析结果（标题、描述、图片）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlMessageResult extends BaseResult {

	/**
	 * 网页标题
	 */
	private String title;
	/**
	 * 网页描述
	 */
	private String des;
	/**
	 * 网页图片地址
	 */
	private String img;
	/**
	 * 对应的消息，由客户端设置
	 */
	@JsonIgnore
	private Message message;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * The message field is marked JsonIgnore, so JSON parsing never fills it. The caller must
	 * attach it with setMessage after parsing, or it stays null.
	 */
	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

}
