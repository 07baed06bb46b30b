/*
 * Response wrapper whose data list holds TeamCopyData entries, each of which is just a list of
 * TeamCopyObj. Which list is which is told by its position in data, not by any field.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 本部门当前用户的审批抄送返回：data[0]为抄送列表，data[1]为团队列表
 */
public class TeamCopyResult implements Serializable {
	private List<TeamCopyData> data;

	public List<TeamCopyData> getData() {
		return data;
	}

	public void setData(List<TeamCopyData> data) {
		this.data = data;
	}

	public static class TeamCopyData implements Serializable {
		private List<TeamCopyObj> list;

		public List<TeamCopyObj> getList() {
			return list;
		}

		public void setList(List<TeamCopyObj> list) {
			this.list = list;
		}
	}
}
