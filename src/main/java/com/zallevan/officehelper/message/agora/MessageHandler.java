/*
 * Forwards call-engine callbacks to the one screen registered with setActivity, and drops events
 * when none is set. The field is volatile because callbacks arrive on the engine thread while the
 * screen is set from elsewhere.
 */
package com.zallevan.officehelper.message.agora;

import com.zallevan.officehelper.util.Util;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 通话引擎的事件处理：把事件转给当前的通话界面（setActivity设置）
 */
public class MessageHandler extends IRtcEngineEventHandler {

	/**
	 * Setting it to null stops forwarding.
	 */
	private volatile BaseEngineHandlerActivity mActivity;

	public void setActivity(BaseEngineHandlerActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		// Read once into a local, so a concurrent setActivity(null) cannot cause a null call
		// between the check and the use.
		BaseEngineHandlerActivity activity = mActivity;
		if (activity != null) {
			activity.onJoinChannelSuccess(channel, uid, elapsed);
		}
	}

	@Override
	public void onUserJoined(int uid, int elapsed) {
		BaseEngineHandlerActivity activity = mActivity;
		if (activity != null) {
			activity.onUserJoined(uid, elapsed);
		}
	}

	@Override
	public void onUserOffline(int uid, int reason) {
		// The reason code is only logged; the screen receives the uid alone.
		Util.print("MessageHandler", "user offline " + uid + " reason " + reason);
		BaseEngineHandlerActivity activity = mActivity;
		if (activity != null) {
			activity.onUserOffline(uid);
		}
	}

	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
		BaseEngineHandlerActivity activity = mActivity;
		if (activity != null) {
			activity.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
		}
	}

	@Override
	public void onLeaveChannel(RtcStats stats) {
		BaseEngineHandlerActivity activity = mActivity;
		if (activity != null) {
			activity.onLeaveChannel(stats);
		}
	}
}
