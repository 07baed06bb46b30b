/*
 * One saved favorite: a numeric id and type, a message content type, the content text and a
 * preview address. As a Serializable class, it passes through Java serialization only if
 * MsgContentType is serializable as well.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.message.MsgContentType;
import java.io.Serializable;

/**
 * 收藏
 */
public class CollectPro implements Serializable {
	private int id;
	private int type;
	private MsgContentType contentType;
	private String content;
	private String picpre; // 图片预览地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MsgContentType getContentType() {
		return contentType;
	}

	public void setContentType(MsgContentType contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicpre() {
		return picpre;
	}

	public void setPicpre(String picpre) {
		this.picpre = picpre;
	}
}
