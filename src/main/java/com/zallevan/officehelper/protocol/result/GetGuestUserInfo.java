/*
 * Response carrying guest credentials, a user id and a password as plain strings, on top of the
 * base status fields.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 获取guest用户信息返回(官网用)
 */
public class GetGuestUserInfo extends BaseResult {
	private String guestUserId;
	private String password;

	public String getGuestUserId() {
		return guestUserId;
	}

	public void setGuestUserId(String guestUserId) {
		this.guestUserId = guestUserId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
