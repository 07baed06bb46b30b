package com.zallevan.officehelper.model;

import java.io.Serializable;
import java.util.List;

public class CalendarWeekRepeat implements Serializable {

    
  
    /**
     * Same value as in CalendarMonthRepeat. Java serialization also checks the class name, so the
     * two do not clash.
     */
    private static final long serialVersionUID = 235236150783844506L;


    //重复类型
    private int repeatType = 4; 
    
    
    //重复间隔
    private int repetition; //1 每周 2 每隔两周  3 每隔三周
    
    
    //结束类型
    private int endType;  //1  从不结束  2重复多少次 3  结束时间
    
    //重复天数 按周
    private List<Integer> repeateTime;

	
	/**
	 * @return repeatType 
	 * 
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
	 * @return 重复次数
	 */
	public String getCalEndTimeRe() {
		return calEndTimeRe;
	}

	/**
	 * @param calEndTimeRe
	 */
	public void setCalEndTimeRe(String calEndTimeRe) {
		this.calEndTimeRe = calEndTimeRe;
	}

	/**
	 * @return  calEndTimeR  结束时间
	 */
	public String getCalEndTimeR() {
		return calEndTimeR;
	}

	/**
	 * @param  calEndTimeR 结束时间
	 */
	public void setCalEndTimeR(String calEndTimeR) {
		this.calEndTimeR = calEndTimeR;
	}

	/**
	 * @return repeateTime
	 */
	public List<Integer> getRepeateTime() {
		return repeateTime;
	}

	/**
	 * @param repeateTime  日历计划重复时间
	 */
	public void setRepeateTime(List<Integer> repeateTime) {
		this.repeateTime = repeateTime;
	}

	/**
	 * Declared after the accessors. Placement has no effect in Java. The count is a String that
	 * callers must parse.
	 */
	private String calEndTimeRe;
    private String calEndTimeR;
    
}
