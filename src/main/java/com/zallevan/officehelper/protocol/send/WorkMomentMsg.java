/*
 * Carries a work-circle post, and is also used to change the circle's background image. It holds
 * address, file, latitude and longitude as strings, an int type, the text words, and token and
 * lang. The type is a primitive, so getter-based readers always include it, with 0 when it is
 * unset.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 发布工作圈动态请求，也用于更换工作圈背景图
 */
public class WorkMomentMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addr;
	/**
	 * Holds a path string; HttpRequest sends a String property as file parts only when the upload
	 * call lists its name, as postMoreFile does with file and comma-separated paths.
	 */
	private String file;
	private String lat;
	private String lng;
	private int type;
	private String words;
	private String token;
	private String lang;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
