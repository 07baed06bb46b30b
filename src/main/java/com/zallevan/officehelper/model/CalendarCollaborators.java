/*
 * Collaborator on a schedule entry, holding only the user id; extra JSON fields are ignored.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 日程协作人
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarCollaborators implements Serializable {

	private static final long serialVersionUID = 7512905562341098117L;

	/**
	 * 协作人用户id
	 */
	private String userID;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
