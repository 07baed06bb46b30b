/*
 * Static helpers for starting a one-to-one call through the CAAS server and for building default
 * call names. callPersonal fills a StartMultiCall with the current user as caller and the given
 * user as callee, and sends it as a GET to the startCall endpoint. It reports the outcome through
 * OnCallStatusChange: the history record on success, the server's text on failure, or a generic
 * string on error. startCallPanel opens the call panel for a history record. Each default name is
 * the current user's name, a base string and the current date in parentheses.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.app.Activity;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.phone.MultiCallPanelActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.protocol.result.CaasHistroyRecordResult;
import com.zallevan.officehelper.protocol.send.StartMultiCall;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.Calendar;

public class SmartPhoneHelper {
	
	public static void callPersonal(final Activity activity, String userId, final OnCallStatusChange onCallStatusChange) {
		// An empty number is passed as the called number.
		callPersonal(activity, userId, "", onCallStatusChange);
	}
	
	public static void callPersonal(final Activity activity, String userId, String number,
			final OnCallStatusChange onCallStatusChange) {
		StartMultiCall startMultiCall = new StartMultiCall();
		startMultiCall.setCallName(getDefaultMeetingName());
		startMultiCall.setCaller(PrefName.getCurrUserId());
		startMultiCall.setCallerNumType("1");
		startMultiCall.setCallType(StartMultiCall.CALL_TYPE_MULTI_CALL);
		startMultiCall.setCalled(userId);
		startMultiCall.setNumTypes("1");
		startMultiCall.setNumCalled(number);
		startMultiCall.setDisplayNbrMode(1);
		RequestResult requestResult = new RequestResult() {
			
			@Override
			public void onSuccess(Object response) {
				// The cast matches the CAASHISTORY protocol type passed with this request.
				CaasHistroyRecordResult result = (CaasHistroyRecordResult) response;
				CaasHistoryRecord history = result.getData().getResObj();
				// The listener may be null, which lets a caller start the call without hearing the
				// outcome.
				if (onCallStatusChange != null) {
					onCallStatusChange.onCallSuccess(history);
				}
			}
			
			@Override
			public void onFailure(CharSequence failure) {
				if (onCallStatusChange != null) {
					onCallStatusChange.onCallFailed(failure.toString());
				}
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
				if (onCallStatusChange != null) {
					// The error text is not passed on. The listener always receives the localized
					// start_call_error string instead.
					onCallStatusChange.onCallFailed(activity.getString(R.string.start_call_error));
				}
			}
		};
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl() + "/caashelper/caasAbility/startCall",
				startMultiCall, "GET", ProtocolType.CAASHISTORY, requestResult);
	}
	
	public static void startCallPanel(Activity activity, CaasHistoryRecord history) {
		Intent intent = new Intent(activity, MultiCallPanelActivity.class);
		// Read back under the key "callInfo". putExtra only accepts the record because it is
		// Serializable or Parcelable.
		intent.putExtra("callInfo", history);
		activity.startActivity(intent);
	}
	
	public interface OnCallStatusChange {
		void onCallSuccess(CaasHistoryRecord history);
		
		void onCallFailed(String errorMessage);
	}
	
	public static String getDefaultMeetingName() {
		return getDefaultName(MyApplication.getContext().getString(R.string.call_name_commen));
	}
	
	public static String getDefaultNoticeName() {
		return getDefaultName(MyApplication.getContext().getString(R.string.notice_name_commen));
	}
	
	public static String getDefaultCallName() {
		return getDefaultName(MyApplication.getContext().getString(R.string.caas_call_from_personal));
	}
	
	/**
	 * The pieces are joined with no separator: the name looked up for the current user id, then
	 * baseName, then the date string of the current time in parentheses.
	 */
	private static String getDefaultName(String baseName) {
		return ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()) + baseName + "("
				+ TimeUtil.getDateStrNoSplite(Calendar.getInstance().getTimeInMillis()) + ")";
	}
	
}
