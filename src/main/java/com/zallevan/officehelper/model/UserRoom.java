/*
 * One cell of a chat's member grid. It is either a real member with id, name and avatar, or, when
 * user is false, a button slot. The delete flag tracks the grid's delete mode for that cell.
 */
package com.zallevan.officehelper.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 群聊/单聊成员
 */
public class UserRoom implements Serializable {

	private static final long serialVersionUID = -6637185470325938511L;

	/**
	 * 成员id
	 */
	private String userId;
	/**
	 * 成员名称
	 */
	private String userName;
	/**
	 * 头像地址
	 */
	private String imageUrl;
	/**
	 * 是否成员（否则为添加/删除按钮位）
	 */
	private boolean user;
	/**
	 * 是否处于删除状态
	 */
	private boolean delete;
	/**
	 * Drawable is not Serializable, so the field is transient and Java serialization skips it.
	 * After the object is deserialized this field is null, and the avatar has to be loaded again
	 * from imageUrl.
	 */
	private transient Drawable drawable;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * A primitive boolean, so a new cell counts as a button slot until setUser(true) is called.
	 */
	public boolean isUser() {
		return user;
	}

	public void setUser(boolean user) {
		this.user = user;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	/**
	 * 头像图片，仅在内存中使用，不随Intent传递
	 */
	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
