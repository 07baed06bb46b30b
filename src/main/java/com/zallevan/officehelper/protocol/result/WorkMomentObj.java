/*
 * Serializable pair of a background image string and a list of News posts; the two fields are
 * independent and null until set.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;
import java.util.List;

/**
 * 工作圈：背景图和动态列表
 */
public class WorkMomentObj implements Serializable {
	private String bgImage;
	private List<News> news;

	public String getBgImage() {
		return bgImage;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public List<News> getNews() {
		return news;
	}

	public void setNews(List<News> news) {
		this.news = news;
	}
}
