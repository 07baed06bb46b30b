/*
 * Holds the data part of an approval detail reply (DetailResultExamine.data): common fields, the
 * approver chain, and three optional type-specific sections in nested beans. Per the field
 * comments only the section matching the application type is expected, but nothing here enforces
 * that. A reader should therefore null-check each section and each list before use.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;
import java.util.List;

/**
 * 审批详情
 */
public class DetailDataObj implements Serializable {
	private String name;
	/**
	 * Creation time as a raw long, unlike EvectionObj, whose times come as display strings.
	 */
	private long createTime;
	private String remark;
	/**
	 * This class does not guarantee the order of the list; each entry's number field gives its
	 * place in the chain.
	 */
	private List<ApproverListObject> approverList;
	private FinanceObj finance; // 报销采购
	private EvectionObj evection; // 出差
	private ComplexObj complex; // 请假、加班、外出

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<ApproverListObject> getApproverList() {
		return approverList;
	}

	public void setApproverList(List<ApproverListObject> approverList) {
		this.approverList = approverList;
	}

	public FinanceObj getFinance() {
		return finance;
	}

	public void setFinance(FinanceObj finance) {
		this.finance = finance;
	}

	public EvectionObj getEvection() {
		return evection;
	}

	public void setEvection(EvectionObj evection) {
		this.evection = evection;
	}

	public ComplexObj getComplex() {
		return complex;
	}

	public void setComplex(ComplexObj complex) {
		this.complex = complex;
	}

	/**
	 * Reimbursement or purchase section: a title, the total as text in other, and the line items.
	 * The total is stored as sent and is not computed from the items here.
	 */
	public static class FinanceObj implements Serializable {
		private String name;
		private String other; // 总金额
		private List<BaoCaiObj> items;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getOther() {
			return other;
		}

		public void setOther(String other) {
			this.other = other;
		}

		public List<BaoCaiObj> getItems() {
			return items;
		}

		public void setItems(List<BaoCaiObj> items) {
			this.items = items;
		}
	}

	/**
	 * Business-trip section; its start and end times arrive already formatted for display, so no
	 * conversion from a long is needed.
	 */
	public static class EvectionObj implements Serializable {
		private String startAddress;
		private String endAddress;
		private String showStartTime;
		private String showEndTime;
		private List<ChuChaiItemsObj> items;

		public String getStartAddress() {
			return startAddress;
		}

		public void setStartAddress(String startAddress) {
			this.startAddress = startAddress;
		}

		public String getEndAddress() {
			return endAddress;
		}

		public void setEndAddress(String endAddress) {
			this.endAddress = endAddress;
		}

		public String getShowStartTime() {
			return showStartTime;
		}

		public void setShowStartTime(String showStartTime) {
			this.showStartTime = showStartTime;
		}

		public String getShowEndTime() {
			return showEndTime;
		}

		public void setShowEndTime(String showEndTime) {
			this.showEndTime = showEndTime;
		}

		public List<ChuChaiItemsObj> getItems() {
			return items;
		}

		public void setItems(List<ChuChaiItemsObj> items) {
			this.items = items;
		}
	}

	/**
	 * Leave, overtime or outing section, with the same fields as QingJiaWaiJson, the bean used to
	 * submit these forms.
	 */
	public static class ComplexObj implements Serializable {
		private int type;
		private String name;
		private String other; // 天数、小时数或地点
		private long startTime;
		private long endTime;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getOther() {
			return other;
		}

		public void setOther(String other) {
			this.other = other;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}
	}
}
