package com.zallevan.officehelper.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field makes older serialized instances unreadable.
 */
public class CalenderInfo implements   Serializable{
//	 id          int            日历id 主键 非空  自动增长 这个在和其他日历关联的时候可以使用
	private int id ;         
//	 fid         varchar(50)    代办项id  非空 
	private String fid;      
//	 title      varchar(50)    标题    非空 
	private String reTitle;    
//	 content     text           内容    非空 
	private String content;     
//	 startTime   bigint(13)     开始时间 非空 
	private long startTime;   
//	 endTime     bigint(13)     结束时间   默认为空  
	private long endTime;    
//	 isAllDay    int(1)         是否全天 ， 默认非全天 
	private int isAllDay;    
//	 autoDone    varchar(20)    自动完成
	private String autoDone;   
//	 belongs     int(1)         所属人员
	private int belongs;      
//	 calState    int(1)         状态  1草稿 2完成
	private int calState;     
//	 calType     int(1)         类型 计划(0)/日程(1)
	private int calType;     
//	 contentType int(1)         从电子客户端关联过来 T/F 同calType
	private int contentType;  
//	 calCreate    varchar(50)     
	private String calCreate; 
//	 meetingId    varchar(50)    会议id
	private String meetingId ;   
//	contentTypeID varchar(36)
	private String contentTypeID; 
	
	/**
	 * Primitive long, so an absent creation time reads as 0.
	 */
	private long   createTime;
	
	/**
	 * Repeat settings are held as one String. This class does not parse them.
	 */
	private String repeateString;
	
	/**
	 * These "Set" fields and calendarShare are plain Strings, not collections. Any list they carry
	 * stays encoded in text, and nothing here decodes it.
	 */
	private String  calendarFilesSet;
	
	private String  calendarAppendSet;
	
	private String  calendarAlertSet;
	
	private String calendarShare;
	

	/**
	 * Primitive int, so an id that is never set reads as 0.
	 */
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

	/**
	 * The property is named reTitle, not title, so mappers must use this name.
	 */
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

	/**
	 * endTime is a primitive long, so an end time the column leaves empty shows up as 0, not null.
	 * Test for 0 before treating it as a real time.
	 */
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

	/**
	 * @return the autoDone
	 */
	public String getAutoDone() {
		return autoDone;
	}

	/**
	 * @param autoDone the autoDone to set
	 */
	public void setAutoDone(String autoDone) {
		this.autoDone = autoDone;
	}

	/**
	 * @return the belongs
	 */
	public int getBelongs() {
		// Primitive int, so 0 also means "never set".
		return belongs;
	}

	/**
	 * @param belongs the belongs to set
	 */
	public void setBelongs(int belongs) {
		this.belongs = belongs;
	}

	/**
	 * @return the calState
	 */
	public int getCalState() {
		// Only 1 and 2 are listed codes, so an unset value (0) matches neither.
		return calState;
	}

	/**
	 * @param calState the calState to set
	 */
	public void setCalState(int calState) {
		this.calState = calState;
	}

	/**
	 * @return the calType
	 */
	public int getCalType() {
		// 0 is a valid code here, so an unset calType cannot be told apart from an explicit 0.
		// contentType behaves the same.
		return calType;
	}

	/**
	 * @param calType the calType to set
	 */
	public void setCalType(int calType) {
		this.calType = calType;
	}

	/**
	 * @return the contentType
	 */
	public int getContentType() {
		return contentType;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the calCreate
	 */
	public String getCalCreate() {
		return calCreate;
	}

	/**
	 * @param calCreate the calCreate to set
	 */
	public void setCalCreate(String calCreate) {
		this.calCreate = calCreate;
	}

	/**
	 * @return the meetingId
	 */
	public String getMeetingId() {
		return meetingId;
	}

	/**
	 * @param meetingId the meetingId to set
	 */
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	/**
	 * @return the contentTypeID
	 */
	public String getContentTypeID() {
		return contentTypeID;
	}

	/**
	 * @param contentTypeID the contentTypeID to set
	 */
	public void setContentTypeID(String contentTypeID) {
		this.contentTypeID = contentTypeID;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * 返回repeateString
	 * @return repeateString
	 */
	public String getRepeateString() {
		return repeateString;
	}

	/**
	 * 设置repeateString
	 * @param repeateString
	 */
	public void setRepeateString(String repeateString) {
		this.repeateString = repeateString;
	}

	/**
	 * @Title: getCalendarFilesSet
	 * @Description:获取计划文件集合
	 */
	public String getCalendarFilesSet() {
		return calendarFilesSet;
	}

	/**
	 * 设置计划文件集合
	 * @param calendarFilesSet
	 */
	public void setCalendarFilesSet(String calendarFilesSet) {
		this.calendarFilesSet = calendarFilesSet;
	}

	/**
	 * 获取处理人集合
	 * @return calendarAppendSet
	 */
	public String getCalendarAppendSet() {
		return calendarAppendSet;
	}

	/**
	 * 设置处理人集合
	 * @param calendarAppendSet
	 */
	public void setCalendarAppendSet(String calendarAppendSet) {
		this.calendarAppendSet = calendarAppendSet;
	}

	/**
	 * 获取日历提醒集合
	 * @return calendarAlertSet
	 */
	public String getCalendarAlertSet() {
		return calendarAlertSet;
	}

	/**
	 * 设置日历提醒集合
	 * @param calendarAlertSet
	 */
	public void setCalendarAlertSet(String calendarAlertSet) {
		this.calendarAlertSet = calendarAlertSet;
	}

	public String getCalendarShare() {
		return calendarShare;
	}

	public void setCalendarShare(String calendarShare) {
		this.calendarShare = calendarShare;
	}

}
