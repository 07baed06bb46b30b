package com.zallevan.officehelper.model;

import java.io.Serializable;

public class CalendarAlert implements Serializable {

    private static final long serialVersionUID = 6799624053251490948L;

	/**
	 * Static, so it belongs to the class and is never an instance property.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
    /**
     * Every field uses a wrapper type, so any of them can be null. Unboxing without a check throws
     * NullPointerException.
     */
    private Long id; //提醒ID
    private Integer alertType;// 是否是日历类型： calAlert 为空时尔，通过类型来判断
    private Long alertTime; // 提醒时间距离/结束时间 ，与重复单位赋值一样
    private Long relTime; // 提醒/结束时间 ，用于显示提醒时间
    /**
     * The unit is a Long code, not a unit name. Read alertTime together with it.
     */
    private Long alertUnit; //时间单位，days/hours/minute
    
    /**
     * Plain String, null until set.
     */
    private String calCreater;
    private String calInfo;//计划信息
    /**
     * Used only for display. It is Long, so it can be null.
     */
    private Long startTime;

    /**
	 * @return id
	 */
	public Long getId() {
		return id;
	}
    
    
    /**
	 * @return alertType
	 */
	public Integer getAlertType() {
		return alertType;
	}


	/**
	 * @param alertType
	 */
	public void setAlertType(Integer alertType) {
		this.alertType = alertType;
	}


	/**
	 * @return alertTime
	 */
	public Long getAlertTime() {
		return alertTime;
	}


	/**
	 * @param id
	 */
	public void setId(Long id) {
		this.id = id;
	}



	/**
	 * @param alertTime  相差时间
	 */
	public void setAlertTime(Long alertTime) {
		this.alertTime = alertTime;
	}


	/**
	 * @return alertUnit
	 */
	public Long getAlertUnit() {
		return alertUnit;
	}


	/**
	 * @param alertUnit  相差时间单位  days/hours/minutes
	 */
	public void setAlertUnit(Long alertUnit) {
		this.alertUnit = alertUnit;
	}


	/**
	 * @param relTime  时间值
	 */
	public void setRelTime(Long relTime) {
		this.relTime = relTime;
	}


	/**
	 * @return relTime
	 */
	public Long getRelTime() {
		return relTime;
	}
	
	/**
	 * 设置日历创建人
	 * @param calCreater
	 */
	public void setCalCreater(String calCreater) {
		this.calCreater = calCreater;
	}
	
	/**
	 * 返回日历创建人
	 * @return calCreater
	 */
	public String getCalCreater() {
		return calCreater;
	}

	/**
	 * 获取计划信息  该字段用于日历
	 */
	public String getCalInfo() {
		return calInfo;
	}

	/**
	 * 设置计划信息  用于日历
	 */
	public void setCalInfo(String calInfo) {
		this.calInfo = calInfo;
	}


	/**
	 * 设置计划开始时间 用于显示
	 * @param startTime
	 */
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * 获取计划开始时间  用于显示
	 * @return startTime
	 */
	public Long getStartTime() {
		return startTime;
	}
}
