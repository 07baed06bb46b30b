/*
 * Serves both as the body of an add-favourite request and as the parsed form of a favourites list
 * entry. The no-argument constructor leaves every field at its default so a parser can fill it
 * through the setters. The seven-argument constructor fills every field except id, for building a
 * new entry.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 收藏：添加收藏时作为请求发送，收藏列表返回时也解析成此对象。
 * contentType 0 文本，1 图片，2 文章；文章的 content 为标题，contentExt1 为图片地址，
 * contentExt2 为摘要，contentExt3 为文章地址。
 */
public class Collect implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither constructor sets id, so it stays 0 on a newly built entry; only setId gives it a
	 * value, for example when a list entry is parsed.
	 */
	private int id;
	private int contentType;
	private String content;
	private String contentExt1;
	private String contentExt2;
	private String contentExt3;
	private String senderIcon;
	private String fromName;

	public Collect() {
	}

	/**
	 * Arguments follow the field order after id: contentType, content, the three extension
	 * strings, senderIcon, fromName. Swapping two adjacent String arguments still compiles.
	 */
	public Collect(int contentType, String content, String contentExt1, String contentExt2,
			String contentExt3, String senderIcon, String fromName) {
		this.contentType = contentType;
		this.content = content;
		this.contentExt1 = contentExt1;
		this.contentExt2 = contentExt2;
		this.contentExt3 = contentExt3;
		this.senderIcon = senderIcon;
		this.fromName = fromName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentExt1() {
		return contentExt1;
	}

	public void setContentExt1(String contentExt1) {
		this.contentExt1 = contentExt1;
	}

	public String getContentExt2() {
		return contentExt2;
	}

	public void setContentExt2(String contentExt2) {
		this.contentExt2 = contentExt2;
	}

	public String getContentExt3() {
		return contentExt3;
	}

	public void setContentExt3(String contentExt3) {
		this.contentExt3 = contentExt3;
	}

	public String getSenderIcon() {
		return senderIcon;
	}

	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
}
