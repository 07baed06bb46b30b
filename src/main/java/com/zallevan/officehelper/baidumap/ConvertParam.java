/*
 * A serializable bean for a coordinate conversion request. It holds the source and target
 * coordinate type codes, with longitude in x and latitude in y, through plain getters and setters.
 */
package com.zallevan.officehelper.baidumap;

import java.io.Serializable;

/**
 * 百度坐标转换请求参数
 */
public class ConvertParam implements Serializable {
	private int from; // 源坐标类型
	private int to; // 目标坐标类型
	private double x; // 经度
	private double y; // 纬度

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
