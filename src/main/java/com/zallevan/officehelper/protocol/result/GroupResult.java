/*
 * Response carrying one group under the key group; it is null when absent.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 群组创建、维护返回
 */
public class GroupResult extends BaseResult {
	private GroupPro group;

	public GroupPro getGroup() {
		return group;
	}

	public void setGroup(GroupPro group) {
		this.group = group;
	}
}
