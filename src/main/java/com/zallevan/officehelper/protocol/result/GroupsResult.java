/*
 * Response listing groups. The list starts empty, so a reply without the groups key gives an empty
 * list, not null.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表返回
 */
public class GroupsResult extends BaseResult {
	private List<GroupPro> groups = new ArrayList<GroupPro>();

	public List<GroupPro> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupPro> groups) {
		this.groups = groups;
	}
}
