/*
 * Contact entry that is either a department or a person, bound from JSON by Jackson and matching
 * the columns of the contact tables. Besides stored fields it carries UI selection state. It
 * derives the display name from the current language, and the number to dial from selectType
 * through ContactDataUpdate.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallevan.officehelper.activity.smartphone.NumberSelectType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录联系人（部门或个人）实体类，字段名与contact_table、personal_contact_table的列名一致
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contacts implements Serializable {

	/**
	 * Fixed id keeps serialized contacts readable across compatible class changes.
	 */
	private static final long serialVersionUID = 3287466713949372531L;

	/**
	 * 联系人id（部门id或用户id）
	 */
	private String id;
	/**
	 * 上级部门id
	 */
	private String pId;
	/**
	 * 网络电话
	 */
	private String ipPhone;
	/**
	 * 手机
	 */
	private String mobileNumber;
	/**
	 * 座机
	 */
	private String homePhone;
	private String email;
	private String name;
	/**
	 * 英文名
	 */
	private String enName;
	/**
	 * 职位
	 */
	private String job;
	/**
	 * 部门
	 */
	private String dept;
	/**
	 * 头像地址（相对服务器地址）
	 */
	private String photoUrl;
	/**
	 * 类型 "0"部门 "1"个人
	 */
	private String type;
	/**
	 * 是否关注 "0"未关注 "1"关注
	 */
	private String focus;
	/**
	 * 部门下人数
	 */
	private int childCount;
	/**
	 * true 企业通讯录联系人，false 手机/个人通讯录联系人
	 */
	private boolean adType;
	/**
	 * 个人通讯录id
	 */
	private String personalId;
	/**
	 * 下级部门及人员
	 */
	private List<Contacts> contactsList;
	/**
	 * 是否选中
	 */
	private boolean select;
	/**
	 * 选中的号码类型 0 网络电话 1 手机 2 座机
	 */
	private Integer selectType;
	/**
	 * 会议外部参会人id
	 */
	private int fcId;
	/**
	 * 在线状态 1在线 2离线
	 */
	private int isOnline;
	/**
	 * 是否企业常用联系人
	 */
	private boolean msgFav;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Explicit naming is needed because Jackson would otherwise derive the property as "pid" from
	 * getPId.
	 */
	@JsonProperty("pId")
	public String getPId() {
		return pId;
	}

	@JsonProperty("pId")
	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getIpPhone() {
		return ipPhone;
	}

	public void setIpPhone(String ipPhone) {
		this.ipPhone = ipPhone;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	/**
	 * 中文环境返回name，其他语言返回enName（为空时仍返回name）
	 */
	public String getDisplayName() {
		// A Chinese UI, or a blank English name, falls back to name; e.g. in an English UI, a
		// contact with an English name shows it, and one without shows name.
		if (LanguageSetting.isCurrentChinese() || StringUtil.isBlank(enName)) {
			return name;
		}
		return enName;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	/**
	 * isAdType and getAdType both return the same field.
	 */
	public boolean isAdType() {
		return adType;
	}

	public boolean getAdType() {
		return adType;
	}

	public void setAdType(boolean adType) {
		this.adType = adType;
	}

	public String getPersonalId() {
		return personalId;
	}

	public void setPersonalId(String personalId) {
		this.personalId = personalId;
	}

	public List<Contacts> getContactsList() {
		return contactsList;
	}

	/**
	 * Stores the given list reference; nested departments and persons form a tree through it.
	 */
	public void setContactsList(List<Contacts> contactsList) {
		this.contactsList = contactsList;
	}

	/**
	 * select and selectType are client-side selection state, but Jackson still binds them when
	 * present.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Null means no number type has been chosen yet.
	 */
	public Integer getSelectType() {
		return selectType;
	}

	public void setSelectType(Integer selectType) {
		this.selectType = selectType;
	}

	/**
	 * 选中号码类型对应的号码
	 */
	public String getSelectNumber() {
		// A null selectType falls back to NumberSelectType.MOBILEPHONE, so the no-argument form
		// always asks for a concrete type.
		return getSelectNumber(selectType == null ? NumberSelectType.MOBILEPHONE : selectType);
	}

	/**
	 * @param type 0 网络电话 1 手机 2 座机
	 */
	public String getSelectNumber(int type) {
		return ContactDataUpdate.getNumberByType(this, type);
	}

	public int getFcId() {
		return fcId;
	}

	public void setFcId(int fcId) {
		this.fcId = fcId;
	}

	/**
	 * Stays 0 when unset, which is neither the online nor the offline value.
	 */
	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isMsgFav() {
		return msgFav;
	}

	public void setMsgFav(boolean msgFav) {
		this.msgFav = msgFav;
	}
}
