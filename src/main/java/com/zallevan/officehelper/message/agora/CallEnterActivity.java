/*
 * Incoming-call screen. start packs the caller, call type, room flag and group id into the intent.
 * init shows who is calling, wires answer and reject, starts the animations, and starts a
 * 60-second timer that closes the screen if the call is not answered. Answering opens the matching
 * one-to-one or group voice or video screen and finishes this one. A newly delivered intent runs
 * init again, so the buttons and timer follow the latest call.
 */
package com.zallevan.officehelper.message.agora;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.setting.pattern.BasePatternActivity;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class CallEnterActivity extends BasePatternActivity {

	public static final int CALL_TYPE_AUDIO = 0;
	public static final int CALL_TYPE_VIDEO = 1;

	public static void start(Context context, String userId, int callType, boolean isRoom, String groupId) {
		Intent starter = new Intent(context, CallEnterActivity.class);
		starter.putExtra("userId", userId);
		starter.putExtra("isRoom", isRoom);
		starter.putExtra("groupId", groupId);
		starter.putExtra("callType", callType);
		// FLAG_ACTIVITY_NEW_TASK allows this to start from a context that is not an activity.
		context.startActivity(starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideStatusBar();
		setContentView(R.layout.activity_call_enter);
		init(getIntent());
	}

	@Override
	protected void onDestroy() {
		if(finishTimer != null){
			finishTimer.cancel();
			finishTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The stored intent is not replaced. init uses the new one directly, and each click
		// listener keeps the intent it was set up with.
		init(intent);
	}

	private void init(Intent intent) {
		initDes(intent);
		initClick(intent);
		initAnim();
		startFinishTimer();
	}

	private Timer finishTimer = null;
	/**
	 * Any running timer is cancelled first, so only the latest call's 60-second countdown can
	 * close the screen. finish is called from the Timer thread.
	 */
	private void startFinishTimer() {
		if(finishTimer != null){
			finishTimer.cancel();
			finishTimer = null;
		}
		finishTimer = new Timer();
		finishTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		},60*1000);
	}

	private void initAnim(){
		ImageView bgIv = (ImageView) findViewById(R.id.anim_iv);
		ImageView iconIv = (ImageView) findViewById(R.id.icon_iv);
		final AnimationDrawable bgAd =(AnimationDrawable)bgIv.getDrawable();
		bgAd.start();
		final AnimationDrawable iconAd =(AnimationDrawable)iconIv.getDrawable();
		iconAd.start();
	}

	private void initClick(final Intent intent) {
		findViewById(R.id.incoming_answer_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptToCall(intent);
			}
		});
		findViewById(R.id.incoming_reject_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void acceptToCall(Intent intent) {
		// A missing callType counts as audio, here and in initDes.
		final int callType = intent.getIntExtra("callType", CALL_TYPE_AUDIO);
		boolean isRoom = intent.getBooleanExtra("isRoom", false);
		if (isRoom) {
			final String groupId = intent.getStringExtra("groupId");
			// A blank group id does nothing, and the screen stays until reject or the timeout.
			if (StringUtil.isNotBlank(groupId)) {
				Group group = new GroupDataUpdate(CallEnterActivity.this).getGroupById(groupId);
				if (group != null) {
					if (callType == CALL_TYPE_AUDIO) {
						GroupVoiceChannelActivity.start(CallEnterActivity.this, groupId);
					} else {
						GroupVideoChannelActivity.start(CallEnterActivity.this, groupId);
					}
					finish();
				} else {
					showProgBar(getString(R.string.get_call_group_detail));
					// The group is not cached locally, so it is fetched first and the channel
					// screen is then opened with the same id. The returned group itself is not
					// used.
					new GroupDataUpdate(CallEnterActivity.this).updateGroupByServer(groupId, new GroupDataUpdate.OnGroupUpdateByServerComplate() {

						@Override
						public void onCompate(Group grp) {
							if (callType == CALL_TYPE_AUDIO) {
								GroupVoiceChannelActivity.start(CallEnterActivity.this, groupId);
							} else {
								GroupVideoChannelActivity.start(CallEnterActivity.this, groupId);
							}
							hideProgBar();
							finish();
						}

						@Override
						public void onFailed(String errstr) {
							Util.sendToast(errstr);
							hideProgBar();
							finish();
						}
					});
				}
			}
		} else {
			String userId = intent.getStringExtra("userId");
			if (callType == CALL_TYPE_AUDIO) {
				OneVoiceChannelActivity.start(CallEnterActivity.this, userId);
			} else {
				OneVideoChannelActivity.start(CallEnterActivity.this, userId);
			}
			finish();
		}
	}

	private void initDes(Intent intent) {
		final TextView desTv = (TextView) findViewById(R.id.des_tv);
		final String senderId = intent.getStringExtra("userId");
		// The name comes from the userId extra even for room calls, so the text names the caller
		// and not the group.
		final String senderName = ContactsCache.getInstance().getNameById(senderId);
		final int callType = intent.getIntExtra("callType", CALL_TYPE_AUDIO);
		int desStrId;
		if (callType == CALL_TYPE_AUDIO) {
			desStrId = R.string.call_enter_voice_des;
		} else {
			desStrId = R.string.call_enter_video_des;
		}
		desTv.setText(getString(desStrId, senderName));
	}
}
