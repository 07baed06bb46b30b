package io.agora.rtc;

/**
 * Stand-in for Agora RTC's event handler: the app's handler extends this and overrides the
 * events it wants; RtcEngine calls them on the main thread.
 */
public abstract class IRtcEngineEventHandler {

	/** 一次通话的统计 */
	public static class RtcStats {
	}

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onLeaveChannel(RtcStats stats) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onError(int err) {
	}
}
