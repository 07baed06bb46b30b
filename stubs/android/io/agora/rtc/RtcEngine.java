package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for Agora RTC's engine (there is no Agora media service here, so no audio or video
 * flows): joinChannel reports onJoinChannelSuccess and leaveChannel reports onLeaveChannel to the
 * app's IRtcEngineEventHandler on the main thread. Engines of this process that are in the same
 * channel see each other join (onUserJoined) and leave (onUserOffline). Mute, speaker and video
 * settings are kept; video views are plain SurfaceViews.
 */
public class RtcEngine {

	/** The engines in each channel, by uid. */
	private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new HashMap<String, Map<Integer, RtcEngine>>();

	private final IRtcEngineEventHandler mHandler;
	private String mChannel;
	private int mUid;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Random mRandom = new Random();

	private boolean mInChannel = false;
	private long mJoinTime;
	private String mCallId;
	private boolean mSpeakerphoneEnabled = true;
	private boolean mVideoEnabled = false;
	private boolean mLocalAudioMuted = false;
	private boolean mLocalVideoMuted = false;
	private boolean mRemoteVideoMuted = false;

	private RtcEngine(IRtcEngineEventHandler handler) {
		mHandler = handler;
	}

	public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
		return new RtcEngine(handler);
	}

	public static SurfaceView CreateRendererView(Context context) {
		return new SurfaceView(context);
	}

	public int setLogFile(String filePath) {
		return 0;
	}

	/** 加入频道；uid 为 0 时分配一个 */
	public int joinChannel(String key, final String channelName, String optionalInfo, int optionalUid) {
		if (channelName == null || channelName.length() == 0) {
			return -2;
		}
		final int uid = optionalUid != 0 ? optionalUid : 1 + mRandom.nextInt(Integer.MAX_VALUE - 1);
		final long start = SystemClock.elapsedRealtime();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mInChannel = true;
				mJoinTime = SystemClock.elapsedRealtime();
				mCallId = UUID.randomUUID().toString();
				mChannel = channelName;
				mUid = uid;
				if (mHandler != null) {
					mHandler.onJoinChannelSuccess(channelName, uid, (int) (mJoinTime - start));
				}
				Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
				if (members == null) {
					members = new LinkedHashMap<Integer, RtcEngine>();
					CHANNELS.put(channelName, members);
				}
				for (Map.Entry<Integer, RtcEngine> other : members.entrySet()) {
					other.getValue().userJoined(uid);
					userJoined(other.getKey());
				}
				members.put(uid, RtcEngine.this);
			}
		});
		return 0;
	}

	public int leaveChannel() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mInChannel) {
					return;
				}
				mInChannel = false;
				Map<Integer, RtcEngine> members = CHANNELS.get(mChannel);
				if (members != null) {
					members.remove(mUid);
					for (RtcEngine other : members.values()) {
						if (other.mHandler != null) {
							other.mHandler.onUserOffline(mUid, 0);
						}
					}
					if (members.isEmpty()) {
						CHANNELS.remove(mChannel);
					}
				}
				IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
				if (mHandler != null) {
					mHandler.onLeaveChannel(stats);
				}
			}
		});
		return 0;
	}

	private void userJoined(int uid) {
		if (mHandler != null) {
			mHandler.onUserJoined(uid, (int) (SystemClock.elapsedRealtime() - mJoinTime));
		}
	}

	/** 当前（或最近一次）通话的 id，没有通话时为 null */
	public String getCallId() {
		return mCallId;
	}

	public int enableVideo() {
		mVideoEnabled = true;
		return 0;
	}

	public int disableVideo() {
		mVideoEnabled = false;
		return 0;
	}

	public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
		return 0;
	}

	public int muteLocalAudioStream(boolean muted) {
		mLocalAudioMuted = muted;
		return 0;
	}

	public int muteLocalVideoStream(boolean muted) {
		mLocalVideoMuted = muted;
		return 0;
	}

	public int muteAllRemoteVideoStreams(boolean muted) {
		mRemoteVideoMuted = muted;
		return 0;
	}

	public int setEnableSpeakerphone(boolean enabled) {
		mSpeakerphoneEnabled = enabled;
		return 0;
	}

	public boolean isSpeakerphoneEnabled() {
		return mSpeakerphoneEnabled;
	}

	public int switchCamera() {
		return mVideoEnabled ? 0 : -1;
	}

	public int setupLocalVideo(VideoCanvas local) {
		return local != null && local.view != null ? 0 : -2;
	}

	public int setupRemoteVideo(VideoCanvas remote) {
		return remote != null && remote.view != null ? 0 : -2;
	}

	/** 交换两个用户的视频显示位置 */
	public int switchView(int uid1, int uid2) {
		return 0;
	}
}
