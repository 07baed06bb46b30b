/*
 * Base activity for the call screens. onCreate reads the peer user or group id from the intent; a
 * subclass sets channel and then calls initAgoraForVideo or initAgoraForVoice. Those methods take
 * the application's shared RtcEngine, register this activity with the application, configure media
 * and join through setupChannel. initViews binds the mute, speaker, camera and hang-up controls
 * directly to that engine, so the engine must be set up first. The first remote join starts a
 * one-second call timer, and while the screen is paused a notification leads back to the class
 * returned by getActivityCls.
 */
package com.zallevan.officehelper.message.agora;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Group;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseChannelActivity extends BaseEngineHandlerActivity{

	/**
	 * The same key is used by AgoraCallingNotify, which puts the id back, so reopening the screen
	 * from the notification restores groupOrUserId.
	 */
	protected static final String EXTRA_USER_OR_GROUP_ID = "EXTRA_USER_OR_GROUP_ID";
	/**
	 * 点对点通话的频道名：两人ID按字典序排列，以下划线连接。
	 * @param eUserId 对方用户ID
	 * @return 频道名
	 */
	protected static String getOneVOneChannelName(final String eUserId){
		final String lePersonalUserId = PrefName.getCurrUserId();
		// Ordering by compareTo makes both phones build the same name. With current id "b" and
		// peer "a" (and the reverse on the other phone), each gets "a_b". Equal ids such as "x"
		// fall to the else branch and give "x_x".
		if(lePersonalUserId.compareTo(eUserId)<0){
			return lePersonalUserId + "_" + eUserId;
		}else{
			return eUserId + "_" + lePersonalUserId;
		}
	}

	private int time = 0;
	protected RtcEngine rtcEngine;
	protected String channel;
	protected String groupOrUserId;
	protected List<Contacts> groupMembers = new ArrayList<>();
	protected int currentUserId = 0;
	/**
	 * setupTime sets this once, so repeated onUserJoined calls start only one timer. It is never
	 * reset, so later joins keep the running count.
	 */
	private boolean hasStartTime = false;
	private Timer timer;
	private TextView mDuration;
	protected String callId;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupOrUserId = getIntent().getStringExtra(EXTRA_USER_OR_GROUP_ID);
    }

	protected void initGroup(){
		// If the group is not found locally, groupMembers keeps its previous value, which starts
		// as an empty list.
		final Group tGroup = new GroupDataUpdate(this).getGroupById(groupOrUserId);
		if (tGroup != null) {
			groupMembers = GroupDataUpdate.getContactsByGroupMembers(tGroup.getMembers());
		}
	}

	protected void initViews(){
		mDuration = (TextView) findViewById(R.id.during);
        // Each control is optional in the layout and a missing one is skipped, except the hang-up
        // button, whose lookup is used without a null check.
        CheckBox muter = (CheckBox) findViewById(R.id.action_muter);
        if (muter != null) {
            muter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    rtcEngine.muteLocalAudioStream(isChecked);
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(isChecked ? R.drawable.ic_room_mute : R.drawable.ic_room_mute_pressed), null, null);
                    buttonView.setText(isChecked ? R.string.agora_action_mute_off : R.string.agora_action_mute_on);
                }
            });
            // CheckBox listeners fire only on a change, so if the box is already unchecked this
            // call triggers nothing; the unmuted icon and text are therefore set by hand.
            muter.setChecked(false);
            muter.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable( R.drawable.ic_room_mute_pressed), null, null);
            muter.setText(R.string.agora_action_mute_on);
        }

		CheckBox speaker = (CheckBox) findViewById(R.id.action_speaker);
		if(speaker!=null) {
			// This runs before the listener is attached, so mirroring the engine's speaker state
			// does not call back into the engine. It reads rtcEngine, so initAgoraForVideo or
			// initAgoraForVoice must already have run.
			speaker.setChecked(isSpeakerEnaber());
			speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					rtcEngine.setEnableSpeakerphone(isChecked);
					buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
							isChecked ? R.drawable.ic_room_loudspeaker : R.drawable.ic_room_loudspeaker_pressed), null, null);
					buttonView.setText(isChecked ? R.string.agora_action_speak_off : R.string.agora_action_speak_on);
				}
			});
			// The listener is attached now, so if the default differs from the engine's state, the
			// listener applies it to the engine. The icon and text are then set for the default in
			// case no change occurred.
			speaker.setChecked(getDefaultSpeakerStatus());
			speaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					getDefaultSpeakerStatus()? R.drawable.ic_room_loudspeaker : R.drawable.ic_room_loudspeaker_pressed), null, null);
			speaker.setText(getDefaultSpeakerStatus()? R.string.agora_action_speak_off : R.string.agora_action_speak_on);
		}

		CheckBox cameraEnabler = (CheckBox) findViewById(R.id.action_camera_enabler);
		if(cameraEnabler!=null) {
			cameraEnabler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					rtcEngine.muteLocalVideoStream(!isChecked);
					rtcEngine.muteLocalVideoStream(!isChecked);
					buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(isChecked? R.drawable.ic_room_button_close : R.drawable.ic_room_button_close_pressed), null, null);
					buttonView.setText(isChecked ? R.string.agora_action_camera_off : R.string.agora_action_camera_on);
				}
			});
			// If the layout starts the box unchecked, this fires the listener and unmutes local
			// video. The labels are set directly for the case where the box was already checked.
			cameraEnabler.setChecked(true);
			cameraEnabler.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_room_button_close), null, null);
			cameraEnabler.setText(R.string.agora_action_camera_off);
		}

		CheckBox cameraSwitch = (CheckBox) findViewById(R.id.action_camera_switcher);
		if(cameraSwitch!=null) {
			cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					rtcEngine.switchCamera();
					buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
							isChecked? R.drawable.ic_room_button_change : R.drawable.ic_room_button_change_pressed), null, null);
					buttonView.setText(isChecked ? R.string.agora_action_switch_camera_f : R.string.agora_action_switch_camera_b);
				}
			});
			// Unchecked is kept as the start state. A change here would call switchCamera, which
			// toggles the camera each time instead of choosing a side.
			cameraSwitch.setChecked(false);
			cameraSwitch.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable( R.drawable.ic_room_button_change_pressed), null, null);
			cameraSwitch.setText(R.string.agora_action_switch_camera_b);
		}
		findViewById(R.id.action_hung_up).setOnClickListener(getViewClickListener());
	}

	private boolean isSpeakerEnaber(){
		return rtcEngine.isSpeakerphoneEnabled();
	}

	/**
	 * Subclasses override this to choose whether the speakerphone starts on; the base class turns
	 * it on.
	 */
	protected boolean getDefaultSpeakerStatus(){
		return true;
	}

	protected void initAgoraForVideo(){
		// The application owns the engine and shares it, so video and mute settings left by an
		// earlier call are reset explicitly before joining.
		rtcEngine = ((MyApplication) getApplication()).getRtcEngine();
		((MyApplication) getApplication()).setEngineHandlerActivity(this);
		rtcEngine.enableVideo();
		rtcEngine.muteLocalVideoStream(false);
		rtcEngine.muteLocalAudioStream(false);
		rtcEngine.muteAllRemoteVideoStreams(false);
		rtcEngine.setVideoProfile(32, false);
		setupChannel();
	}

	protected void initAgoraForVoice(){
		rtcEngine = ((MyApplication) getApplication()).getRtcEngine();
		((MyApplication) getApplication()).setEngineHandlerActivity(this);
		// Video is disabled, local video is muted and all remote video is muted, so a voice call
		// sends and receives audio only.
		rtcEngine.disableVideo();
		rtcEngine.muteLocalVideoStream(true);
		rtcEngine.muteLocalAudioStream(false);
		rtcEngine.muteAllRemoteVideoStreams(true);
		setupChannel();
	}

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		notify("onJoinChannelSuccess uid: "+uid+"channel: "+channel);
		((MyApplication) getApplication()).setIsInChannel(true);
		callId = rtcEngine.getCallId();
		((MyApplication) getApplication()).setCallId(callId);
	}

	@Override
	public void onBackPressed(){
		// Leaves the channel before finishing. The application flags are reset later, in
		// onLeaveChannel, not here.
		rtcEngine.leaveChannel();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
		finish();
	}

	@Override
	protected int getChannelUserId() {
		return currentUserId;
	}

	/**
	 * Reads channel and getChannelUserId at call time, so subclasses must set channel before
	 * calling initAgoraForVideo or initAgoraForVoice.
	 */
	protected void setupChannel(){
		// Empty token; the uid comes from getChannelUserId(), 0 by default.
		rtcEngine.joinChannel("YOUR_AGORA_APP_ID", channel, "", getChannelUserId());
		notify("setup join channel userid: "+getChannelUserId());
	}

	/**
	 * Reuses convertView when one is given and inflates a tile otherwise, but always puts a new
	 * SurfaceView in the container and drops any earlier one. RENDER_MODE_HIDDEN fills the view
	 * while keeping the aspect ratio and crops the overflow.
	 */
	protected View createLocalVideoView(View convertView, final int uid, String username){
		if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.viewlet_remote_user, null);
        }
		TextView usernameTv = (TextView) convertView.findViewById(R.id.remote_user_name);
		if(usernameTv!=null){
			usernameTv.setText(username);
		}
		FrameLayout videoContainer = (FrameLayout) convertView.findViewById(R.id.viewlet_remote_video_user);
		if(videoContainer!=null){
			final SurfaceView videoView = RtcEngine.CreateRendererView(getApplicationContext());
			videoContainer.removeAllViews();
			videoContainer.addView(videoView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			int successCode = rtcEngine.setupLocalVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
			// A negative code means the engine rejected the canvas. It is retried once after 500
			// ms on this thread's looper, and the retry's result is not checked.
			if(successCode < 0){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						rtcEngine.setupLocalVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
						videoView.invalidate();
					}
				},500);
			}
		}
		return convertView;
	}

	/**
	 * Same steps as createLocalVideoView, but the surface is bound to the remote uid through
	 * setupRemoteVideo, with the same single 500 ms retry.
	 */
	protected View createRemoteVideoView(View convertView, final int uid, String username){
		if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.viewlet_remote_user, null);
        }
		TextView usernameTv = (TextView) convertView.findViewById(R.id.remote_user_name);
		if(usernameTv!=null){
			usernameTv.setText(username);
		}
		FrameLayout videoContainer = (FrameLayout) convertView.findViewById(R.id.viewlet_remote_video_user);
		if(videoContainer!=null){
			final SurfaceView videoView = RtcEngine.CreateRendererView(getApplicationContext());
			videoContainer.removeAllViews();
			videoContainer.addView(videoView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			int successCode = rtcEngine.setupRemoteVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
			if(successCode < 0){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						rtcEngine.setupRemoteVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
						videoView.invalidate();
					}
				},500);
			}
		}
		return convertView;
	}

	/**
	 * Builds a tile that shows only the name, with no video surface, and always inflates a new
	 * one.
	 */
	protected View createRemoteNullView(int uid,String username){
		View convertView = getLayoutInflater().inflate(R.layout.viewlet_remote_user, null);
		TextView usernameTv = (TextView) convertView.findViewById(R.id.remote_user_name);
		if(usernameTv!=null){
			usernameTv.setText(username);
		}
		return convertView;
	}

	@Override
	public void onUserJoined(int uid, int elapsed) {
		setupTime();
	}

	/**
	 * Synchronized with the block in onDestroy, so the timer is not created and cancelled at the
	 * same time. The Timer thread only posts to the UI thread, where time goes up by one on each
	 * tick: 65 shows "01:05" and 3725 shows "1:02:05".
	 */
	protected synchronized void setupTime() {
		if (!hasStartTime) {
			hasStartTime = true;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDuration.setVisibility(View.VISIBLE);
							time += 1;
							if (time >= 3600) {
								mDuration.setText(String.format("%d:%02d:%02d", time / 3600,
										(time % 3600) / 60, (time % 60)));
							} else {
								mDuration.setText(String.format("%02d:%02d", (time % 3600) / 60, (time % 60)));
							}
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(task, 1000, 1000);// 每秒更新一次通话时长
		}
	}

	@Override
	public void onUserInteraction(View view) {
		// Hang-up ends the call the same way as Back; any other view goes to the base handler.
		switch (view.getId()) {
			case R.id.action_hung_up:
				onBackPressed();
                break;
			default:
		        super.onUserInteraction(view);
		}
	}

	/**
	 * This hook does nothing here; the status strings passed in are dropped unless a subclass
	 * overrides it.
	 */
	protected void notify(String msg){
	}

	@Override
	public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
		notify("leaveChannel");
		// Engine callbacks can arrive off the UI thread, so the application state is reset through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				((MyApplication) getApplication()).setIsInChannel(false);
				((MyApplication) getApplication()).setChannelTime(0);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each time the screen leaves the foreground, this posts the notification that reopens
		// getActivityCls with the same id. onResume and onDestroy remove it.
		new AgoraCallingNotify(getActivityCls(),groupOrUserId).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AgoraCallingNotify.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AgoraCallingNotify.clear();
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Subclasses return their own class so that the notification reopens the right screen.
	 */
	protected Class<? extends Activity> getActivityCls(){
		return BaseChannelActivity.class;
	}

}
