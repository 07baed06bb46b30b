/*
 * Maps call state strings to display text, a text colour and finished, failed and started flags.
 * Each constant reads its text and colour from application resources when the enum class first
 * loads, so the application context must exist by then. getFromStatus turns a raw state string
 * into a constant and falls back to NULL for anything it does not recognise.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.content.Context;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

public enum CallStatusEnum {

	/**
	 * Matching is exact and case-sensitive: FOWARDING's string is "Forwarding", while every other
	 * status string is upper case.
	 */
	START("START"), FETCHING("FETCHING"), ANSWERED("ANSWERED"), CANCEL("CANCEL"), DISCONNECTED("DISCONNECTED"), FAILED("FAILED"), RINGING("RINGING"), WAITING("WAITING"), QUEUED("QUEUED"), FOWARDING("Forwarding"), NULL("NULL");

	String status;
	String display;
	int color;
	/**
	 * These flags are boxed, but every branch below assigns all three, so the unboxing in the
	 * getters never meets null.
	 */
	Boolean isFinish;
	Boolean isFalied;
	Boolean isStarted;

	CallStatusEnum(String stat) {
		this.status = stat;
		Context ct = MyApplication.getContext();
		// Branches match on the status string, not on the constant. QUEUED reuses the disconnected
		// text and counts as finished, while WAITING counts as failed but not started.
		if ("START".equals(status)) {
			display = ct.getString(R.string.call_status_0);
			color = ct.getResources().getColor(R.color.text_color_dark_gary);
			isFinish = false;
			isFalied = false;
			isStarted = false;
		} else if ("FETCHING".equals(status)) {
			display = ct.getString(R.string.call_status_0);
			color = ct.getResources().getColor(R.color.text_color_dark_gary);
			isFinish = false;
			isFalied = false;
			isStarted = true;
		} else if ("ANSWERED".equals(status)) {
			display = ct.getString(R.string.call_status_answered);
			color = ct.getResources().getColor(R.color.text_color_dark_gary);
			isFinish = false;
			isFalied = false;
			isStarted = true;
		} else if ("CANCEL".equals(status)) {
			display = ct.getString(R.string.call_status_cancel);
			color = ct.getResources().getColor(R.color.text_color_red);
			isFinish = true;
			isFalied = false;
			isStarted = true;
		} else if ("DISCONNECTED".equals(status)) {
			display = ct.getString(R.string.call_status_disconnected);
			color = ct.getResources().getColor(R.color.text_color_blue);
			isFinish = true;
			isFalied = false;
			isStarted = true;
		} else if ("RINGING".equals(status)) {
			display = ct.getString(R.string.call_status_ringing);
			color = ct.getResources().getColor(R.color.text_color_dark_gary);
			isFinish = false;
			isFalied = false;
			isStarted = true;
		} else if ("FAILED".equals(status)) {
			display = ct.getString(R.string.call_status_failed);
			color = ct.getResources().getColor(R.color.text_color_dark_gary);
			isFinish = true;
			isFalied = true;
			isStarted = true;
		} else if ("WAITING".equals(status)) { // 会议预约中
			display = ct.getString(R.string.call_status_waiting);
			color = ct.getResources().getColor(R.color.text_color_dark_gary);
			isFinish = false;
			isFalied = true;
			isStarted = false;
		} else if ("QUEUED".equals(status)) {
			display = ct.getString(R.string.call_status_disconnected);
			color = ct.getResources().getColor(R.color.text_color_blue);
			isFinish = true;
			isFalied = false;
			isStarted = true;
		} else if ("Forwarding".equals(status)) {
			display = ct.getString(R.string.call_status_forwarding);
			color = ct.getResources().getColor(R.color.text_color_blue);
			isFinish = true;
			isFalied = false;
			isStarted = true;
		} else {
			display = ct.getString(R.string.call_status_null);
			color = ct.getResources().getColor(R.color.text_color_red);
			isFinish = true;
			isFalied = true;
			isStarted = false;
		}
	}
	
	public int getColor() {
		return color;
	}

	public String getStatus() {
		return status;
	}

	public String getDisplayStatus() {
		return display;
	}

	public boolean isFinish() {
		return isFinish;
	}
	
	public boolean isFiled() {
		return isFalied;
	}

	/**
	 * Searches the constants in order, calling equals on each constant's own status, so a null str
	 * does not throw. A null or unknown str matches none and recurses once with "NULL", which
	 * returns the NULL constant.
	 */
	public static CallStatusEnum getFromStatus(String str) {
		for (CallStatusEnum callStatus : CallStatusEnum.values()) {
			if (callStatus.getStatus().equals(str))
				return callStatus;
		}
		return getFromStatus(NULL.getStatus());
	}
}
