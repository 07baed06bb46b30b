/*
 * Collects the fields of a meeting request: title, host, start and end times, attendees, devices,
 * room, apply id, reminder, contact, tips, remark and a recurring (cycle) schedule. Inviters are
 * held twice, as a list of Meeting.Inviter and as a JSON string. Only setInviterList keeps the two
 * in step, by serializing the list into inviters; setInviters changes just the string. Jackson
 * ignores unknown properties when it reads an instance.
 */
package com.zallevan.officehelper.protocol.send;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.protocol.result.Meeting;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingContent {
	private String meetingId;
	private int checkVideo = 0;
	private String title;
	private String hostId;
	/**
	 * startTime and endTime are boxed Long values, so unlike the primitive cycle dates they stay
	 * null when never set.
	 */
	private Long startTime;
	private Long endTime;
	private String attendIds;
	private String deviceIds;
	private String meetingRoomId;
	private String applyId;
	/**
	 * isNeedConfirm, remindType, isCycle and cycleType are plain ints, so each reads 0 when never
	 * set.
	 */
	private int isNeedConfirm;
	private int remindType;
	private String remark;
	private int isCycle;
	/**
	 * cycleStartDate and cycleEndDate are primitive longs, so they read 0 rather than null when no
	 * cycle is given.
	 */
	private long cycleStartDate;
	private long cycleEndDate;
	private int cycleType;
	private String cycleWeek;
	private String cycleDayForMonth;
	private String contact;
	private String tip1;
	private String tip2;
	/**
	 * Holds the JSON text of inviterList when that list is set through setInviterList. Calling
	 * setInviters afterwards replaces only this string, and the two can then disagree.
	 */
	private String inviters;
	private List<Meeting.Inviter> inviterList;

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTip1() {
		return tip1;
	}

	public void setTip1(String tip1) {
		this.tip1 = tip1;
	}

	public String getTip2() {
		return tip2;
	}

	public void setTip2(String tip2) {
		this.tip2 = tip2;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getAttendIds() {
		return attendIds;
	}

	public void setAttendIds(String attendIds) {
		this.attendIds = attendIds;
	}

	public String getDeviceIds() {
		return deviceIds;
	}

	public void setDeviceIds(String deviceIds) {
		this.deviceIds = deviceIds;
	}

	public String getMeetingRoomId() {
		return meetingRoomId;
	}

	public void setMeetingRoomId(String meetingRoomId) {
		this.meetingRoomId = meetingRoomId;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public int getIsNeedConfirm() {
		return isNeedConfirm;
	}

	public void setIsNeedConfirm(int isNeedConfirm) {
		this.isNeedConfirm = isNeedConfirm;
	}

	public int getRemindType() {
		return remindType;
	}

	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getIsCycle() {
		return isCycle;
	}

	public void setIsCycle(int isCycle) {
		this.isCycle = isCycle;
	}

	public long getCycleStartDate() {
		return cycleStartDate;
	}

	public void setCycleStartDate(long cycleStartDate) {
		this.cycleStartDate = cycleStartDate;
	}

	public long getCycleEndDate() {
		return cycleEndDate;
	}

	public void setCycleEndDate(long cycleEndDate) {
		this.cycleEndDate = cycleEndDate;
	}

	public int getCycleType() {
		return cycleType;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}

	public String getCycleWeek() {
		return cycleWeek;
	}

	public void setCycleWeek(String cycleWeek) {
		this.cycleWeek = cycleWeek;
	}

	public String getCycleDayForMonth() {
		return cycleDayForMonth;
	}

	public void setCycleDayForMonth(String cycleDayForMonth) {
		this.cycleDayForMonth = cycleDayForMonth;
	}

	public String getInviters() {
		return inviters;
	}

	public void setInviters(String inviters) {
		this.inviters = inviters;
	}

	public List<Meeting.Inviter> getInviterList() {
		return inviterList;
	}

	/**
	 * Stores the list first, then writes it as JSON into inviters with a new ObjectMapper on each
	 * call. A null list gives the text "null", and an empty list gives "[]".
	 */
	public void setInviterList(List<Meeting.Inviter> inviterList) {
		this.inviterList = inviterList;
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// If serialization throws, the stack trace is printed and inviters keeps its old
			// value, while inviterList already holds the new list.
			this.inviters = objectMapper.writeValueAsString(inviterList);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	public int getCheckVideo() {
		return checkVideo;
	}

	public void setCheckVideo(int checkVideo) {
		this.checkVideo = checkVideo;
	}
}
