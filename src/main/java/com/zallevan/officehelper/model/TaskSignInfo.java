/*
 * Holds one task sign-in record as read from JSON: who signed in and when, the location as float
 * longitude and latitude, the description and content, the review result, and lists of image,
 * voice and file attachments. audStat is meant to take an AUD_STATUS constant, with -1 for not yet
 * reviewed, 0 for passed and 1 for rejected, but nothing checks the value set. The nested Image,
 * Voice and Attachment classes each hold one attachment. Image and Voice skip unknown JSON fields;
 * Attachment has no such annotation, so with Jackson's default settings an unknown field in an
 * attachment entry raises an error.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 签到历史记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskSignInfo implements Serializable {
	/**
	 * Changing this value makes sign-in records serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 6772402552213984313L;
	
	/** 已通过 */
	public static final int AUD_STATUS_PASS = 0;
	/** 已驳回 */
	public static final int AUD_STATUS_REFUSE = 1;
	/** 未审核 */
	public static final int AUD_STATUS_NULL = -1;
	
	/**
	 * 签到id
	 */
	private int sId;

	/**
	 * 签到人
	 */
	private String sUser;

	/**
	 * 签到时间
	 */
	private long sTm;

	/**
	 * 签到经度
	 */
	private float sLo;

	/**
	 * 签到纬度
	 */
	private float sLa;

	/**
	 * 签到情况描述
	 */
	private String sDes;

	/**
	 * 签到内容
	 */
	private String sCt;

	/**
	 * 任务审核人
	 */
	private String audUser;

	/**
	 * 任务审核时间
	 */
	private long audTm;

	/**
	 * 附件字段
	 */
	private int sIsAtta;
	
	/**
	 * 任务审核备注
	 */
	private String audRem;

	/**
	 * 审核状态  -1：未审核；0：已通过；1：已驳回
	 */
	private int audStat;

	/**
	 * 签到返回实体，表示是否需要上传附件 0不需要,1需要
	 */
	public static final int EXT_NO = 0;
	public static final int EXT_YSE = 1;

	/**
	 * 图片附件
	 */
	private List<Image> sImgs;

	/**
	 * 语音附件
	 */
	private List<Voice> sVois;

	/**
	 * 文件附件
	 */
	private List<Attachment> sAtts;

	/**
	 * The three attachment lists start null rather than empty and stay null until set, so callers
	 * must check for null before they loop over them.
	 */
	public List<Image> getsImgs() {
		return sImgs;
	}

	public void setsImgs(List<Image> sImgs) {
		this.sImgs = sImgs;
	}

	public List<Voice> getsVois() {
		return sVois;
	}

	public void setsVois(List<Voice> sVois) {
		this.sVois = sVois;
	}

	public List<Attachment> getsAtts() {
		return sAtts;
	}

	public void setsAtts(List<Attachment> sAtts) {
		this.sAtts = sAtts;
	}

	public String getAudUser() {
		return audUser;
	}

	public void setAudUser(String audUser) {
		this.audUser = audUser;
	}

	public long getAudTm() {
		return audTm;
	}

	public void setAudTm(long audTm) {
		this.audTm = audTm;
	}

	public String getAudRem() {
		return audRem;
	}

	public void setAudRem(String audRem) {
		this.audRem = audRem;
	}

	public String getsCt() {
		return sCt;
	}

	public void setsCt(String sCt) {
		this.sCt = sCt;
	}

	public int getsId() {
		return sId;
	}

	public void setsId(int sId) {
		this.sId = sId;
	}

	public String getsUser() {
		return sUser;
	}

	public void setsUser(String sUser) {
		this.sUser = sUser;
	}

	public long getsTm() {
		return sTm;
	}

	public void setsTm(long sTm) {
		this.sTm = sTm;
	}

	/**
	 * Longitude and latitude are floats, which keep about seven significant digits, so a value
	 * such as 116.39712 loses its last decimals.
	 */
	public float getsLo() {
		return sLo;
	}

	public void setsLo(float sLo) {
		this.sLo = sLo;
	}

	public float getsLa() {
		return sLa;
	}

	public void setsLa(float sLa) {
		this.sLa = sLa;
	}

	public String getsDes() {
		return sDes;
	}

	public void setsDes(String sDes) {
		this.sDes = sDes;
	}

	/**
	 * Reads 0, the same as AUD_STATUS_PASS, when the JSON has no audStat, so an unreviewed record
	 * needs AUD_STATUS_NULL (-1) set explicitly.
	 */
	public int getAudStat() {
		return audStat;
	}

	public void setAudStat(int audStat) {
		this.audStat = audStat;
	}

	public int getsIsAtta() {
		return sIsAtta;
	}

	public void setsIsAtta(int sIsAtta) {
		this.sIsAtta = sIsAtta;
	}

	/**
	 * @Description: 图片附件
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)	
	public static class Image implements Serializable {
		/**
		 * 图片小缩略图Url
		 */
		private String picPre;
		/**
		 * 图片大缩略图Url
		 */
		private String picUrl;

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getPicPre() {
			return picPre;
		}

		public void setPicPre(String picPre) {
			this.picPre = picPre;
		}
	}

	/**
	 * @Description: 语音附件
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)	
	public static class Voice implements Serializable {
		/**
		 * 语音Url
		 */
		private String voiUrl;
		/**
		 * 语音时长
		 */
		private int voiLen;

		public String getVoiUrl() {
			return voiUrl;
		}

		public void setVoiUrl(String voiUrl) {
			this.voiUrl = voiUrl;
		}

		public int getVoiLen() {
			return voiLen;
		}

		public void setVoiLen(int voiLen) {
			this.voiLen = voiLen;
		}
	}

	/**
	 * @Description: 文件附件
	 */
	public static class Attachment implements Serializable {
		/**
		 * 文件名称
		 */
		private String attN;
		/**
		 * 文件Url
		 */
		private String attUrl;

		public String getAttN() {
			return attN;
		}

		public void setAttN(String attN) {
			this.attN = attN;
		}

		public String getAttUrl() {
			return attUrl;
		}

		public void setAttUrl(String attUrl) {
			this.attUrl = attUrl;
		}

	}
}
