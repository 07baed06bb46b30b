/*
 * Collects a feedback text, a typeId string and four strings describing the sending terminal:
 * company, product, system and version. All six are independent String fields with no defaults, so
 * any terminal detail the caller does not set stays null.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 意见反馈请求
 */
public class FeedBackSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String terminalCompany;
	private String terminalProduct;
	private String terminalSystem;
	private String terminalVersion;
	/**
	 * typeId is a String rather than a number, so a numeric category must be converted to text
	 * before setTypeId.
	 */
	private String typeId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTerminalCompany() {
		return terminalCompany;
	}

	public void setTerminalCompany(String terminalCompany) {
		this.terminalCompany = terminalCompany;
	}

	public String getTerminalProduct() {
		return terminalProduct;
	}

	public void setTerminalProduct(String terminalProduct) {
		this.terminalProduct = terminalProduct;
	}

	public String getTerminalSystem() {
		return terminalSystem;
	}

	public void setTerminalSystem(String terminalSystem) {
		this.terminalSystem = terminalSystem;
	}

	public String getTerminalVersion() {
		return terminalVersion;
	}

	public void setTerminalVersion(String terminalVersion) {
		this.terminalVersion = terminalVersion;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
