/*
 * Response to a mail list request, holding the returned mail records in mails.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.MailRecord;

import java.util.List;

/**
 * 邮件列表获取
 */
public class MailRecordResult extends BaseResult {
	
	/**
	 * This list has no initial value, so it stays null when the response does not set it.
	 */
	private List<MailRecord> mails;

	public List<MailRecord> getMails() {
		return mails;
	}

	public void setMails(List<MailRecord> mails) {
		this.mails = mails;
	}
	
	
}
