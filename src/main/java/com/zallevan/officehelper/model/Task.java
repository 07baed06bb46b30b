/*
 * Holds one task read from JSON, skipping unknown fields, along with constants for the repeat
 * kind, the recipient scope, the task status and whether the task was carried out. Two pairs of
 * fields mirror each other: tIsRcp with tIsR, and tStat with tstate. The setter of either field in
 * a pair writes both, so the two getters agree whichever name the JSON uses. getStatusStr turns
 * tStat into a label from an Android string array, so it needs the application context to be
 * ready.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

import java.io.Serializable;
import java.util.List;

/**
 * ASMS任务实体类
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task implements Serializable {
	/**
	 * Changing this value makes Task objects serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -8687248064789000946L;

	/**
	 * 非重复任务
	 */
	public static final int NO_REPEAT = 0;
	/**
	 * 周重复任务
	 */
	public static final int WEEK_REPEAT = 1;
	/**
	 * 月重复任务
	 */
	public static final int MOUNTH_REPEAT = 2;
	
	/**
	 * 非部门任务
	 */
	public static final int REC_PERSONAL = 0;
	/**
	 * 部门任务
	 */
	public static final int REC_DEPT = 1;
	/**
	 * 全警可见任务
	 */
	public static final int REC_TOTAL = 2;
	/**
	 * 全部任务
	 */
	public static final int HISTORY_TASK = -1;
	/**
	 * 任务未执行
	 */
	public static final int RESP_NO = 0;
	/**
	 * 任务已执行
	 */
	public static final int RESP_YES = 1;
	/**
	 * 任务id
	 */
	private int tId;
	/**
	 * 任务名称
	 */
	private String tN;
	/**
	 * 是否重复任务
	 */
	private int tRpt;
	/**
	 * 任务开始日期 long型
	 */
	private long tSd;
	/**
	 * 任务结束日期 long型
	 */
	private long tEd;
	/**
	 * 任务开始时间 long型
	 */
	private long tSt;
	/**
	 * 任务结束时间 long型
	 */
	private long tEt;
	/**
	 * 周重复日期
	 */
	private String tWs;
	/**
	 * 任务描述
	 */
	private String tDs;
	/**
	 * 任务创建人
	 */
	private String tC;
	/**
	 * 是否需要部门审批
	 */
	private int tRcpt;
	/**
	 * 任务需要审批部门
	 */
	private String tRcps;
	/**
	 * 任务抄送部门
	 */
	private String tCcs;
	/**
	 * 是否需要签到任务
	 */
	private int tIsRcp;
	/**
	 * 审批时限
	 */
	private String tQuS;
	/**
	 * 任务完成时限
	 */
	private String tCt;
	/**
	 * 签到结果
	 */
	private List<TaskRespInfo> respInfos;
	/**
	 * 接受任务人
	 */
	private String tCc;

	/**
	 * 任务签到数
	 */
	private int tSigns;
	/**
	 * 任务执行警员数
	 */
	private int tResps;

	/**
	 * 是否执行任务
	 */
	private int tIsR;

	/**
	 * The creator, approval, copy and receiver strings start empty instead of null and only become
	 * null if a setter is given null.
	 */
	public Task() {
		tC = "";
		tRcps = "";
		tCcs = "";
		tCc = "";
	}
	
	private int tstate;

	/**
	 * 任务状态
	 */
	private int tStat;

	public String getStatusStr() {
		String[] taskStatusStrs = MyApplication.getContext().getResources().getStringArray(R.array.task_do_status);
		// Statuses outside -1..2 are clamped to HISTORY_TASK and written back to tStat alone,
		// which leaves tstate unchanged. The index is tStat + 1, so 5 becomes -1 and picks entry
		// 0, and 2 picks entry 3; the array needs at least four entries.
		if (tStat < HISTORY_TASK || tStat > 2) {
			tStat = HISTORY_TASK;
		}
		return taskStatusStrs[tStat + 1];
	}

	public int gettId() {
		return tId;
	}

	public void settId(int tId) {
		this.tId = tId;
	}

	public String gettN() {
		return tN;
	}

	public void settN(String tN) {
		this.tN = tN;
	}

	public int gettRpt() {
		return tRpt;
	}

	public void settRpt(int tRpt) {
		this.tRpt = tRpt;
	}

	public long gettSd() {
		return tSd;
	}

	public void settSd(long tSd) {
		this.tSd = tSd;
	}

	public long gettEd() {
		return tEd;
	}

	public void settEd(long tEd) {
		this.tEd = tEd;
	}

	public long gettSt() {
		return tSt;
	}

	public void settSt(long tSt) {
		this.tSt = tSt;
	}

	public long gettEt() {
		return tEt;
	}

	public void settEt(long tEt) {
		this.tEt = tEt;
	}

	public String gettWs() {
		return tWs;
	}

	public void settWs(String tWs) {
		this.tWs = tWs;
	}

	public String gettDs() {
		return tDs;
	}

	public void settDs(String tDs) {
		this.tDs = tDs;
	}

	public String gettC() {
		return tC;
	}

	public void settC(String tC) {
		this.tC = tC;
	}

	public int gettRcpt() {
		return tRcpt;
	}

	public void settRcpt(int tRcpt) {
		this.tRcpt = tRcpt;
	}

	public String gettRcps() {
		return tRcps;
	}

	public void settRcps(String tRcps) {
		this.tRcps = tRcps;
	}

	public String gettCcs() {
		return tCcs;
	}

	public void settCcs(String tCcs) {
		this.tCcs = tCcs;
	}

	public int gettIsRcp() {
		return tIsRcp;
	}

	public void settIsRcp(int tIsRcp) {
		this.tIsRcp = tIsRcp;
		tIsR = tIsRcp;
	}

	public String gettQuS() {
		return tQuS;
	}

	public void settQuS(String tQuS) {
		this.tQuS = tQuS;
	}

	public String gettCt() {
		return tCt;
	}

	public void settCt(String tCt) {
		this.tCt = tCt;
	}

	public List<TaskRespInfo> getRespInfos() {
		return respInfos;
	}

	public void setRespInfos(List<TaskRespInfo> respInfos) {
		this.respInfos = respInfos;
	}

	public int gettSigns() {
		return tSigns;
	}

	public void settSigns(int tSigns) {
		this.tSigns = tSigns;
	}

	public int gettResps() {
		return tResps;
	}

	public void settResps(int tResps) {
		this.tResps = tResps;
	}

	public int gettIsR() {
		return tIsR;
	}

	public void settIsR(int tIsR) {
		this.tIsR = tIsR;
		tIsRcp = tIsR;
	}

	public String gettCc() {
		return tCc;
	}

	public void settCc(String tCc) {
		this.tCc = tCc;
	}

	public int gettStat() {
		return tStat;
	}

	/**
	 * settStat and setTstate each write both fields; the clamp in getStatusStr is the only code
	 * here that changes tStat without tstate.
	 */
	public void settStat(int tStat) {
		this.tStat = tStat;
		tstate = tStat;
	}
	
	public int getTstate() {
		return tstate;
	}
	public void setTstate(int tstate) {
		tStat = tstate;
		this. tstate = tstate;
	}
}
