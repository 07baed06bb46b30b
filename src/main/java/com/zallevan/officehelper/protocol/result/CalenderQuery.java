/*
 * Holds one calendar entry returned by a calendar query, as a serializable bean with a plain
 * getter and setter for each field. The only derived value is getShareIds, which reads the
 * collaborators held by calendarShare and joins their user IDs into one semicolon-separated
 * string. Unknown JSON properties are ignored when this object is read.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.model.CalendarAlert;
import com.zallevan.officehelper.model.CalendarCollaborators;
import com.zallevan.officehelper.model.CalendarShare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程开放平台查询日程
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalenderQuery implements Serializable {
	/**
	 * This pins the serialized form, so older serialized instances still load after fields are
	 * added; change it only when the stored form really changes.
	 */
	private static final long serialVersionUID = -6573621036373587607L;
	private int id;
	private String fid;
	private String reTitle;
	private String content;
	private long startTime;
	private long endTime;
	private int isAllDay;
	private String autoDone;
	private int belongs;
	private int calState;
	private int calType;
	private int contentType;
	private String calCreate;
	private String repeateString;
	private String meetingId;
	private String contentTypeID;
	private long createTime;
	/**
	 * This is the only input getShareIds reads.
	 */
	private CalendarShare calendarShare;

	/**
	 * The three attachment-style lists start out empty, so their getters return a non-null list
	 * unless a setter or the JSON input sets them to null.
	 */
	private List calendarFilesSet = new ArrayList();
	private List calendarAppendSet = new ArrayList();
	private List<CalendarAlert> calendarAlertSet = new ArrayList<CalendarAlert>();
	/**
	 * The field is public and also has the accessors isSelect and setSelect at the end of the
	 * class, so it can be changed through either path.
	 */
	public boolean isSelect;

	/**
	 * 共享人ID，以分号分隔；无共享时返回null
	 */
	public String getShareIds() {
		// The method returns null when there is no share and when building the string throws.
		String toUserID = null;
		try {
			// Each ID is written after a leading ";". For IDs a and b the buffer becomes ";a;b".
			StringBuffer toUserIdsBuffer = new StringBuffer();
			// When there is no share object the method skips the loop and returns null at once.
			if(calendarShare!=null) {
				for (CalendarCollaborators calendarCollaborators : calendarShare
						.getCalendarCollaboratorsSet()) {
					toUserIdsBuffer.append(";").append(
							calendarCollaborators.getUserID());
				}
				// This drops the first ";", so ";a;b" becomes "a;b". With no collaborators the
				// buffer is empty and substring(1) throws StringIndexOutOfBoundsException, so the
				// catch below returns null.
				toUserID = toUserIdsBuffer.substring(1);
			}
		} catch (Exception e) {
		}
		// A collaborator set that is null also ends here as null, because the for-each loop throws
		// NullPointerException and the catch takes it.
		return toUserID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getReTitle() {
		return reTitle;
	}

	public void setReTitle(String reTitle) {
		this.reTitle = reTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getIsAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(int isAllDay) {
		this.isAllDay = isAllDay;
	}

	public String getAutoDone() {
		return autoDone;
	}

	public void setAutoDone(String autoDone) {
		this.autoDone = autoDone;
	}

	public int getBelongs() {
		return belongs;
	}

	public void setBelongs(int belongs) {
		this.belongs = belongs;
	}

	public int getCalState() {
		return calState;
	}

	public void setCalState(int calState) {
		this.calState = calState;
	}

	public int getCalType() {
		return calType;
	}

	public void setCalType(int calType) {
		this.calType = calType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getCalCreate() {
		return calCreate;
	}

	public void setCalCreate(String calCreate) {
		this.calCreate = calCreate;
	}

	public String getRepeateString() {
		return repeateString;
	}

	public void setRepeateString(String repeateString) {
		this.repeateString = repeateString;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getContentTypeID() {
		return contentTypeID;
	}

	public void setContentTypeID(String contentTypeID) {
		this.contentTypeID = contentTypeID;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public CalendarShare getCalendarShare() {
		return calendarShare;
	}

	public void setCalendarShare(CalendarShare calendarShare) {
		this.calendarShare = calendarShare;
	}

	public List getCalendarFilesSet() {
		return calendarFilesSet;
	}

	public void setCalendarFilesSet(List calendarFilesSet) {
		this.calendarFilesSet = calendarFilesSet;
	}

	public List getCalendarAppendSet() {
		return calendarAppendSet;
	}

	public void setCalendarAppendSet(List calendarAppendSet) {
		this.calendarAppendSet = calendarAppendSet;
	}

	public List<CalendarAlert> getCalendarAlertSet() {
		return calendarAlertSet;
	}

	public void setCalendarAlertSet(List<CalendarAlert> calendarAlertSet) {
		this.calendarAlertSet = calendarAlertSet;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
