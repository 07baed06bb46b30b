/*
 * Serializable work-moment post holding author fields, text, image URL strings, a place, a
 * timestamp, a like count and a Comment list. Each accessor reads or writes one field directly, so
 * strings and the list are shared by reference and never split or checked here.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;
import java.util.List;

/**
 * 工作圈动态
 */
public class News implements Serializable {
	private int id;
	private String userId;
	private String userName;
	private String avatar;
	private String words;
	/**
	 * For two images the value reads like a.jpg,b.jpg; nothing in this class splits it into parts.
	 */
	private String imageURL; // 图片，多张以逗号分隔
	/**
	 * Nothing here checks that its count of comma-separated entries matches imageURL.
	 */
	private String imagePreURL; // 预览图，多张以逗号分隔
	private String addr;
	/**
	 * A long that reads 0 when unset; this class does not fix its unit.
	 */
	private long createTime;
	/**
	 * An int count that stays 0 when unset; favourUser is a separate string, so the two are not
	 * kept in step here.
	 */
	private int favour;
	private String favourUser; // 赞过的用户名
	/**
	 * Stays null rather than empty when never set.
	 */
	private List<Comment> comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImagePreURL() {
		return imagePreURL;
	}

	public void setImagePreURL(String imagePreURL) {
		this.imagePreURL = imagePreURL;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public String getFavourUser() {
		return favourUser;
	}

	public void setFavourUser(String favourUser) {
		this.favourUser = favourUser;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}
}
