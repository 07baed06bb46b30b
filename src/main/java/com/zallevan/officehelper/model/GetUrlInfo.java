/*
 * Carries the single web address of a link-parsing request, with no checks on its form.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;

/**
 * 解析网页链接信息的请求
 */
public class GetUrlInfo implements Serializable {

	private static final long serialVersionUID = -6059278136451130447L;

	/**
	 * 要解析的网页地址
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
