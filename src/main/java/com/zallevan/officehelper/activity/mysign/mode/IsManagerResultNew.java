/*
 * Response wrapper for one approver's supervision info. It nests a ManagerData that carries the
 * role type as text, a count of records copied to the user, an update status string and the int
 * flag for which punches are required.
 */
package com.zallevan.officehelper.activity.mysign.mode;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * 监管数单个审批人单个审批类型返回
 */
public class IsManagerResultNew implements Serializable {
	private ManagerData data;

	public ManagerData getData() {
		return data;
	}

	public void setData(ManagerData data) {
		this.data = data;
	}

	public static class ManagerData implements Serializable {
		private String roleType; // "1"：管理者
		/**
		 * Jackson would otherwise derive a lower-cased property name from getCCTo, so this
		 * annotation binds exactly the JSON key CCTo.
		 */
		@JsonProperty("CCTo")
		private int CCTo; // 抄送给我的数量
		private String updateStatus;
		private int wtFlag; // 需要打卡的类型：0上班 1上下班 2下班

		public String getRoleType() {
			return roleType;
		}

		public void setRoleType(String roleType) {
			this.roleType = roleType;
		}

		public int getCCTo() {
			return CCTo;
		}

		public void setCCTo(int CCTo) {
			this.CCTo = CCTo;
		}

		public String getUpdateStatus() {
			return updateStatus;
		}

		public void setUpdateStatus(String updateStatus) {
			this.updateStatus = updateStatus;
		}

		public int getWtFlag() {
			return wtFlag;
		}

		public void setWtFlag(int wtFlag) {
			this.wtFlag = wtFlag;
		}
	}
}
