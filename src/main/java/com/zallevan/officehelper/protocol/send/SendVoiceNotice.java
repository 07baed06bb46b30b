/*
 * Describes a voice notice request: the called parties and a call name, a call type, an uploaded
 * audio file, the called numbers and their number types.
 */
package com.zallevan.officehelper.protocol.send;

import com.zallevan.officehelper.util.StringUtil;

import java.io.File;

public class SendVoiceNotice {
	public static final long serialVersionUID = 2614282005456402707L;

	private String called;

	private String callName;

	private int callType;

	/**
	 * Keeps only a File reference; this class does not read the file.
	 */
	private File fileUpload;

	private String numCalled;

	private String numTypes;

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getCallName() {
		return callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public File getFileUpload() {
		return fileUpload;
	}

	public void setFileUpload(File fileUpload) {
		this.fileUpload = fileUpload;
	}

	public String getNumCalled() {
		return numCalled;
	}

	public void setNumCalled(String numCalled) {
		// The input goes through StringUtil.null2blank, then every whitespace character is
		// removed, so "139 1234 5678" is stored as "13912345678".
		this.numCalled = StringUtil.null2blank(numCalled).replaceAll("\\s", "");
	}

	public String getNumTypes() {
		return numTypes;
	}

	public void setNumTypes(String numTypes) {
		this.numTypes = numTypes;
	}
}
