/*
 * A bean for the coordinate conversion response. Jackson ignores unknown JSON properties when
 * deserializing it, so extra fields from the service do not make parsing fail.
 */
package com.zallevan.officehelper.baidumap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * 百度坐标转换返回，x、y为Base64编码的坐标
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConvertResult implements Serializable {
	private int error; // 0：成功
	private String x;
	private String y;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}
