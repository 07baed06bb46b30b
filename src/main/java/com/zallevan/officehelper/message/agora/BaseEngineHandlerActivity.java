/*
 * Base screen for calls, with empty engine-event hooks that subclasses override. MessageHandler
 * forwards engine events to whichever instance it currently holds. Clicks set up in code reach the
 * same hook as layout clicks.
 */
package com.zallevan.officehelper.message.agora;

import android.view.View;

import com.zallevan.officehelper.base.BaseActivityWithPattern;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 通话界面的基类：MessageHandler把通话引擎的事件转给当前界面的这些方法（在引擎线程调用），子类按需覆盖。
 */
public class BaseEngineHandlerActivity extends BaseActivityWithPattern {

	/**
	 * 自己加入频道成功
	 */
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	/**
	 * 对方加入频道
	 */
	public void onUserJoined(int uid, int elapsed) {
	}

	/**
	 * 对方离开频道
	 */
	public void onUserOffline(int uid) {
	}

	/**
	 * 收到对方的第一帧视频
	 */
	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
	}

	/**
	 * 自己离开频道
	 */
	public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
	}

	/**
	 * 通话界面按钮的点击（布局中android:onClick="onUserInteraction"）
	 */
	public void onUserInteraction(View view) {
	}

	/**
	 * 把按钮点击交给onUserInteraction的监听器，供代码里设置点击的按钮使用
	 */
	protected View.OnClickListener getViewClickListener() {
		// Each call creates a new listener that forwards to the current onUserInteraction
		// override.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUserInteraction(v);
			}
		};
	}

	/**
	 * 加入频道使用的用户id，0表示由引擎分配（不用getUserId之名，以免覆盖Context.getUserId）
	 */
	protected int getChannelUserId() {
		// Overriding this is the way to join with a fixed id.
		return 0;
	}
}
