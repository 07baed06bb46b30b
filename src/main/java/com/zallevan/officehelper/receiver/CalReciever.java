/*
 * Fetches one calendar entry from the server by id and writes it into the local calendar.
 * updateCal sends a GET through HttpProtocolService, and its callback runs on the main thread. The
 * callback takes the first entry of the result, checks whether a local entry with that id already
 * exists, and passes the entry to SaveMeetingToCalendar with a message type chosen from that
 * check. onReceive does nothing.
 */
package com.zallevan.officehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.calendar.SaveMeetingToCalendar;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.protocol.result.CalenderQueryResult;
import com.zallevan.officehelper.protocol.send.CalendarEdit;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;

@Deprecated
public class CalReciever extends BroadcastReceiver {
	private static final String LOG_TAG = "receivermulticast";
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * Error and failure callbacks are empty, so a failed lookup leaves the calendar unchanged.
	 */
	private void updateCal(int id, Context context) {
		RequestResult resultUpdae = new RequestResult() {

			@Override
			public void OnErrorResult(CharSequence result) {
				
			}

			@Override
			public void onFailure(CharSequence msg) {
				
			}

			@Override
			public void onSuccess(Object paramObject) {
				CalenderQueryResult cals = (CalenderQueryResult) paramObject;
				// A null or empty result list ends the callback without touching the calendar.
				if (cals.getCals() == null || cals.getCals().size() <= 0) {
					return;
				}
				// Only the first returned entry is used, even if the server sends several.
				CalenderQuery parms = cals.getCals().get(0);
				if (SaveMeetingToCalendar.isExistCal(parms.getId())) {
					SaveMeetingToCalendar.updateCalendar(SaveMeetingToCalendar.MESSAGE_TYPE_CALENDAR_ADD, "", parms);
				} else {
					SaveMeetingToCalendar.updateCalendar(SaveMeetingToCalendar.MESSAGE_TYPE_CALENDAR_UPDATE, "", parms);
				}
			}
		};
		// The base address comes from the "serverURL" preference and falls back to the literal
		// default. The search path is then appended to it.
		String getMessageUrl = MyApplication.getPref().getString("serverURL",
				"https://server.example");
		CalendarEdit query = new CalendarEdit();
		query.setCalId(id);
		HttpProtocolService.sendProtocol(
				getMessageUrl + "/helper/calendarInfo/search", query,
				"GET", ProtocolType.CALENDERUPDATE, resultUpdae);
	}
}
