package com.zallevan.officehelper.model;

import java.io.Serializable;

public class CalendarMonthRepeat implements Serializable {

    
  
    /**
     * Same value as in CalendarWeekRepeat. Java serialization also checks the class name, so the
     * two do not clash.
     */
    private static final long serialVersionUID = 235236150783844506L;


    //重复类型
    private int repeatType; //1  每月最后一天 2  每月星期一到星期五 3 每月第一天
    
    
    //重复间隔
    private int repetition; //1 每月 2 每隔两个月  3 每隔三个月
    
    
    //结束类型
    private int endType;  //1  从不结束  2重复多少次 3  结束时间
    
    //重复次数
    private String calEndTimeRe;
    
    //结束时间
    private String calEndTimeR;
    
    //重复天数 按月
    private String repeateTime  ="nov";

	/**
	 * @return repeatType
	 */
	public int getRepeatType() {
		return repeatType;
	}

	/**
	 * @param repeatType 重复类型
	 */
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	/**
	 * @return repetition
	 */
	public int getRepetition() {
		return repetition;
	}

	/**
	 * @param repetition 重复间隔时间
	 */
	public void setRepetition(int repetition) {
		this.repetition = repetition;
	}

	/**
	 * @return endType
	 */
	public int getEndType() {
		return endType;
	}

	/**
	 * @param endType  计划重复结束类型
	 */
	public void setEndType(int endType) {
		this.endType = endType;
	}

	/**
	 * @return calEndTimeRe  结束类型为重复次数则有值
	 */
	public String getCalEndTimeRe() {
		return calEndTimeRe;
	}

	/**
	 * @param calEndTimeRe 结束类型为重复次数则赋值
	 */
	public void setCalEndTimeRe(String calEndTimeRe) {
		this.calEndTimeRe = calEndTimeRe;
	}

	/**
	 * @return  calEndTimeR 结束类型为结束时间则有值
	 */
	public String getCalEndTimeR() {
		return calEndTimeR;
	}

	/**
	 * @param  calEndTimeR 结束类型为结束时间则有值
	 */
	public void setCalEndTimeR(String calEndTimeR) {
		this.calEndTimeR = calEndTimeR;
	}

	/**
	 * @return repeateTime
	 */
	public String getRepeateTime() {
		return repeateTime;
	}

	/**
	 * @param repeateTime  日历计划重复时间
	 */
	public void setRepeateTime(String repeateTime) {
		this.repeateTime = repeateTime;
	}
	
    
}
