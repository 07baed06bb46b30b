/*
 * Represents one entry in a phone-contact list built from the device address book, with a
 * selection flag and the address-book contact it was imported as. The type field decides whether
 * the entry is a real contact or a letter header. phones holds the contact's raw data rows as
 * PhoneData objects, and all members are plain accessors with no checks.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;
import java.util.List;

/**
 * 手机通讯录联系人（导入个人通讯录、智能电话反馈用）
 */
public class PersonalContactData implements Serializable {

	private static final long serialVersionUID = -4527780046227637390L;

	/**
	 * 手机通讯录RawContacts的_id
	 */
	private String _id;
	/**
	 * 显示名称
	 */
	private String display_name_alt;
	/**
	 * 排序关键字（拼音）
	 */
	private String sort_key;
	/**
	 * 类型 0本地电话联系人 1索引字母标题
	 */
	private int type;
	/**
	 * 第一个电话号码
	 */
	private String mPhone;
	/**
	 * 头像
	 */
	private String photoUri;
	/**
	 * 头像缩略图
	 */
	private String photoThumbnailUri;
	/**
	 * 联系人的全部数据（电话、邮箱、单位、头像等）
	 */
	private List<PhoneData> phones;
	/**
	 * 是否选中
	 */
	private boolean check;
	/**
	 * 导入后对应的个人通讯录联系人
	 */
	private Contacts contacts;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getDisplay_name_alt() {
		return display_name_alt;
	}

	public void setDisplay_name_alt(String display_name_alt) {
		this.display_name_alt = display_name_alt;
	}

	public String getSort_key() {
		return sort_key;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	/**
	 * Because int defaults to 0, a new instance counts as a contact until it is set to 1.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getmPhone() {
		return mPhone;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getPhotoThumbnailUri() {
		return photoThumbnailUri;
	}

	public void setPhotoThumbnailUri(String photoThumbnailUri) {
		this.photoThumbnailUri = photoThumbnailUri;
	}

	/**
	 * Returns the stored list itself, null until setPhones is called, so changes made to the
	 * returned list show up in this object.
	 */
	public List<PhoneData> getPhones() {
		return phones;
	}

	public void setPhones(List<PhoneData> phones) {
		this.phones = phones;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}

	/**
	 * 手机通讯录ContactsContract.Data中的一行
	 */
	public class PhoneData implements Serializable {

		/**
		 * PhoneData is a non-static inner class, so it is created as contact.new PhoneData() and
		 * each instance refers to its enclosing contact. This fixed serial version applies to
		 * PhoneData alone.
		 */
		private static final long serialVersionUID = 8812520946367406395L;

		/**
		 * 数据类型（电话、邮箱、单位、头像等）
		 */
		private String mimetype;
		/**
		 * 数据内容
		 */
		private String data1;
		private String photoUri;
		private String photoThumbnailUri;

		public String getMimetype() {
			return mimetype;
		}

		public void setMimetype(String mimetype) {
			this.mimetype = mimetype;
		}

		/**
		 * Returns the row's main value, whose meaning depends on mimetype: a number for a phone
		 * row, for example, or an address for an email row.
		 */
		public String getData1() {
			return data1;
		}

		public void setData1(String data1) {
			this.data1 = data1;
		}

		public String getPhotoUri() {
			return photoUri;
		}

		public void setPhotoUri(String photoUri) {
			this.photoUri = photoUri;
		}

		public String getPhotoThumbnailUri() {
			return photoThumbnailUri;
		}

		public void setPhotoThumbnailUri(String photoThumbnailUri) {
			this.photoThumbnailUri = photoThumbnailUri;
		}
	}
}
