/*
 * Decides whether to prompt sign-in to a meeting for a detected room id; the log messages refer to
 * iBeacon scans. SignMeeting rejects blank ids and throttles each room to one request per minute
 * using a timestamp in app preferences. It then POSTs the room id to the meeting server's
 * checkSignIn endpoint. When the reply gives a positive meeting id, showMeetingSign skips the pair
 * already prompted last. Otherwise it posts a notification when Util.isNotShowRun is true or there
 * is no top activity, and shows a dialog on the top activity in all other cases. SendCheckMeeting
 * is the request body and CheckMeetingResult carries the returned id.
 */
package com.zallevan.officehelper.activity.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.notification.MeetingSignNotify;
import com.zallevan.officehelper.protocol.result.BaseResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class MeetingAutoSign {
	
	/**
	 * Synchronized on the class, which serialises the throttle check and its preference write
	 * across callers. The network callback runs later, outside this lock.
	 */
	public static synchronized void SignMeeting(final String meetingRoomId,final String roomName){
		if (StringUtil.isBlank(meetingRoomId)) {
			Util.print("扫描到的ibeacon设备对应的会议室id为空");
			return;
		}

		// A passing check records the new timestamp immediately, so the minute window restarts
		// even if the request then fails.
		if (!checkCycleTime(meetingRoomId)) {
			Util.print("未达到一分钟间隔，忽略："+meetingRoomId);
			return;
		}
		SendCheckMeeting send = new SendCheckMeeting();
		send.setrId(meetingRoomId);
		String url = ServerConfigCache.getMeetingServerUrl()+"/smart/sign/checkSignIn";
		HttpProtocolService.sendProtocol(url, send, "POST",ProtocolType.GET_MEETING_TO_SIGN, new RequestResult() {
			@Override
			public ProtocolType getType() {
				return super.getType();
			}

			@Override
			public void onSuccess(Object o) {
				// Assumes the GET_MEETING_TO_SIGN protocol type makes the service deliver a
				// CheckMeetingResult.
				CheckMeetingResult result = (CheckMeetingResult)o;
				long meetingId = result.getData();
				Util.print("根据会议室id："+meetingRoomId+"查询到的会议室id为："+meetingId);
				// Zero or a negative id means the room has no meeting to sign in to, so nothing is
				// shown.
				if(meetingId <=0) {
					Util.print("根据ibeacon获取到的会议id为:" + meetingId);
					return;
				}
				showMeetingSign(meetingId,meetingRoomId,roomName);
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.print(failure);
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
			}
		});
	}


	private static final int SEND_MEETING_REQUEST_CYCLE = 60*1000;
	private static boolean checkCycleTime(String meetingRoomId) {
		// The preference key is the room id itself, and the default is 0. The first call for a
		// room therefore always passes, since now minus 0 exceeds 60,000.
		long prvTime = MyApplication.getPref().getLong(meetingRoomId, 0);
		long nowTime = System.currentTimeMillis();
		boolean result = false;
		// For example, with a stored time of 1,000,000 a call at 1,059,999 is rejected (59,999
		// ms). A call at 1,060,000 passes and stores 1,060,000.
		if (nowTime - prvTime >= SEND_MEETING_REQUEST_CYCLE) {
			MyApplication.getPref().edit().putLong(meetingRoomId, nowTime).commit();
			result = true;
		}
		return result;
	}

	private static void showMeetingSign(long meetingId,String roomId,String roomName) {
		if(checkMeetingHasShow(meetingId,roomId)) {
			Util.print("该会议已经提醒过了：" + meetingId + roomId);
			return;
		}

		// A notification is used whenever there is no top activity, because the dialog below needs
		// one as its context.
		if(Util.isNotShowRun(MyApplication.getContext()) || BaseActivity.topActivity == null){

			new MeetingSignNotify(MyApplication.getContext())
					.setMeetingInfo(meetingId, roomId)
					.setMsgContent(MyApplication.getContext().getString(R.string.meeting_sign_title))
					.setMsgTitle(MyApplication.getContext().getString(R.string.meeting_sign_content))
					.show();
		}else{
			dialog(meetingId,roomId,roomName);
		}
	}

	private static void dialog(final long meetingId, final String roomId, String roomName) {
		// The dialog is built on BaseActivity.topActivity. Only the else branch of showMeetingSign
		// calls this method, and that branch runs only when topActivity is non-null.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.topActivity);
		builder.setMessage(MyApplication.getContext().getString(R.string.meeting_sign_in,roomName));
		builder.setPositiveButton(MyApplication.getContext().getString(R.string.meeting_sign_in_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// topActivity is read again at click time rather than captured when the
						// dialog was built.
						BaseActivity.topActivity.startActivity(MeetingSignActivity.getSignIntent(BaseActivity.topActivity,
								meetingId, roomId));
					}
				});
		builder.setNegativeButton(MyApplication.getContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


    /**
     * Only the most recent room-and-meeting pair is kept. Alternating between two pairs therefore
     * prompts again on each switch.
     */
    private static final String PREF_LAST_MEETING_INFO = "pref_last_meeting_info";
    private static boolean checkMeetingHasShow(long meetingId, String roomId) {
        // The key joins the room id and meeting id as text. For example, room "r1" and meeting 42
        // give "r142".
        String info = roomId + meetingId;
        String read = MyApplication.getPref().getString(PREF_LAST_MEETING_INFO,null);

        if(info.equals(read)) {
            return true;
        }
        // The pair is stored before anything is shown, so the same meeting in the same room is not
        // prompted again even if the user dismisses it.
        MyApplication.getPref().edit().putString(PREF_LAST_MEETING_INFO,info).commit();
        return false;
    }

	/**
	 * Request body for checkSignIn, carrying the room id in its rId field.
	 */
	public static class SendCheckMeeting{
		private String rId;

		public String getrId() {
			return rId;
		}

		public void setrId(String rId) {
			this.rId = rId;
		}
	}

	/**
	 * Response type for checkSignIn. Its data field holds the meeting id found for the room, which
	 * callers treat as no meeting when it is zero or less.
	 */
	public static class CheckMeetingResult extends BaseResult{
		private long data;

		public long getData() {
			return data;
		}

		public void setData(long data) {
			this.data = data;
		}
	}
	
}
