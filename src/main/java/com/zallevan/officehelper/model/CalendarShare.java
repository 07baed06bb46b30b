/*
 * Holds one calendar share: an id, the sharing account, a show flag, the creator and its list of
 * CalendarCollaborators, each through plain accessors.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;
import java.util.List;

public class CalendarShare implements Serializable {

	private static final long serialVersionUID = -6459740316126167336L;
	/**
	 * id and isShow are boxed types, so both stay null, not 0, until set.
	 */
	private Long id;
    private String shareName; //分享账号
    private Integer isShow;//是否有效
    private String sahreCreater;
    
    //协作人集合
    private List<CalendarCollaborators> calendarCollaboratorsSet;

	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}


	public Integer getIsShow() {
		return isShow;
	}

	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}

	public String getSahreCreater() {
		return sahreCreater;
	}

	public void setSahreCreater(String sahreCreater) {
		this.sahreCreater = sahreCreater;
	}

	public List<CalendarCollaborators> getCalendarCollaboratorsSet() {
		return calendarCollaboratorsSet;
	}

	public void setCalendarCollaboratorsSet(
			List<CalendarCollaborators> calendarCollaboratorsSet) {
		// Stores the list as given without a copy, so the caller and this object share it.
		this.calendarCollaboratorsSet = calendarCollaboratorsSet;
	}

}
