/*
 * Base for call-panel screens. It reads a history flag and a serialized call history record from
 * the launching intent, makes sure the record has a caller-status list, and gives subclasses
 * checks on that record. The checks compare the current user with the record owner, tell whether a
 * status row's callee differs from its dialled number, and tell whether the caller's own leg has
 * ended.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.os.Bundle;

import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CaasCallerStatus;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;

public class BasePanelActivity extends BaseActivityWithPattern {

	public static final String EXT_CALL_INFO = "callInfo";
	public boolean isHistory = false;

	protected CaasHistoryRecord historyRecord;
	protected ContactDataUpdate mContactDataUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Defaults to false when the launching intent lacks the extra.
		isHistory = getIntent().getBooleanExtra("isHistory", false);
		historyRecord = (CaasHistoryRecord) getIntent().getSerializableExtra(EXT_CALL_INFO);
		// Without a record passed in the intent, the record setup below is skipped and
		// mContactDataUpdate stays null.
		if (historyRecord != null) {
			// Replacing a null status list with an empty one lets later loops over getCallerStatus
			// run without a null check.
			if (historyRecord.getCallerStatus() == null) {
				historyRecord.setCallerStatus(new ArrayList<CaasCallerStatus>());
			}
			mContactDataUpdate = ContactDataUpdate.getInstance();
		}
		// The intent fields are filled in before the base onCreate runs.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Looks up a contact by id. For a blank id, or an id not found, it builds a placeholder whose
	 * id, name and mobile number all equal the id. It relies on mContactDataUpdate, which is set
	 * only when the intent carried a record.
	 */
	private Contacts findContactById(String id) {
		Contacts c = null;
		if (StringUtil.isNotBlank(id)) {
			c = mContactDataUpdate.getContacts(id);
		}
		if (c == null) {
			c = new Contacts();
			c.setId(id);
			c.setName(id);
			c.setMobileNumber(id);
		}
		return c;
	}

	/**
	 * Needs historyRecord to be non-null; returns true only when the current user id equals the
	 * record's user id.
	 */
	protected boolean isHasContralPrivate() {
		return currentUserId.equals(historyRecord.getUserId());
	}
	
	/**
	 * True when the callee is not blank and differs from the callee number, with null values
	 * compared as blank; callee "A" with callee number "123" gives true.
	 */
	protected boolean isAdStatus(CaasCallerStatus status) {
		return !StringUtil.null2blank(status.getCalleeNbr()).equals(StringUtil.null2blank(status.getCallee())) && !StringUtil.isBlank(status.getCallee());
	}

	/**
	 * 主叫自身的通话状态是否已经结束（无记录时视为结束）
	 * 
	 * @return
	 */
	protected boolean isAllFinish() {
		if (historyRecord == null || historyRecord.getCallerStatus() == null)
			return true;
		// Looks for status rows whose callee is the record's own caller; the first such row in a
		// finished state returns true, and if no such row exists the method returns false.
		for (CaasCallerStatus status : historyRecord.getCallerStatus()) {
			if (StringUtil.null2blank(historyRecord.getCaller()).equals(status.getCallee())
					&& CallStatusEnum.getFromStatus(status.getCallState()).isFinish()) {
				return true;
			}
		}
		return false;
	}
}
