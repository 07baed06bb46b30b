/*
 * Drives hold-to-talk voice recording on a TextView. Pressing the view opens a dialog and starts
 * MessageAduioRecord. Dragging at least 100 pixels upward arms cancellation, and releasing either
 * hands the file to a RecordComplate listener or discards it. getInstance must run before prepare,
 * because it sets the shared context and recorder that the touch handler uses. A 100 ms Timer,
 * started once the dialog shows, updates the time label, supplies the length that recordFinish
 * checks, and finishes the recording by itself after 60 seconds.
 */
package com.zallevan.officehelper.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.message.audio.MessageAduioRecord;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecord {

	private static MessageAduioRecord aduioRecord;
	private static VoiceRecord mVoiceRecord;
	/**
	 * Static and replaced on every getInstance call; the timer casts it to Activity, so it must be
	 * one.
	 */
	private static Context mContext;
	private Timer timer;
	private TextView mRecordView;

	private ImageView soundMaike;
	private TextView titletv;
	private TextView timetv;
	private AlertDialog alertDialog;
	private boolean mScolling = false;
	// 滑动
	private Point mLastPoint = new Point(0, 0);

	private RecordComplate mRecordComplate;
	/**
	 * Set once the current recording is finished, so ACTION_UP, ACTION_CANCEL or a late dialog
	 * show do not act on it a second time.
	 */
	private boolean recordingFinish = false;

	public static VoiceRecord getInstance(Context contest) {
		mContext = contest;
		if (mVoiceRecord == null)
			mVoiceRecord = new VoiceRecord();
		if (aduioRecord == null)
			aduioRecord = MessageAduioRecord.getInstance();
		return mVoiceRecord;
	}

	public void prepare(TextView recordView, RecordComplate complate) {
		mRecordView = recordView;
		mRecordView.setOnTouchListener(recordViewTouch);
		mRecordComplate = complate;
	}

	private View.OnTouchListener recordViewTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mScolling = false;
				mLastPoint.y = (int) y;
				mLastPoint.x = (int) event.getX();
				startRecord();
				mRecordView.setText(R.string.message_send_voice_input_Press);
				break;
			case MotionEvent.ACTION_MOVE:
				// Negative slop means the finger moved up from where it went down. For example,
				// down at y=400 and now at y=280 gives -120, which arms cancel; y=350 gives -50,
				// which restores the recording state.
				float slop = y - mLastPoint.y;
				Util.print("slop:  " + slop);
				Util.print("Math.abs(slop):  " + Math.abs(slop));
				if(slop <= -100){
					mScolling = true;
					prepareCancel();
				}else if(slop > -100){
					mScolling = false;
					prepareContinu();
				}else{
					mScolling = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release inside the cancel zone discards the recording, and any other release
				// sends it; this is skipped when the 60 s timeout already finished it.
				if (!recordingFinish)
					recordFinish(!mScolling);
				mRecordView.setText(R.string.message_send_voice_input_text);
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!recordingFinish)
					recordFinish(false);
				if (mScolling) {
					mScolling = false;
				}
				alertDialog.dismiss();
				mRecordView.setText(mContext
						.getString(R.string.message_send_voice_input_text));
				break;
			}
			return true;
		}
	};

	private synchronized void startRecord() {
		recordingFinish = false;
		// A new dialog is built on every press. Its show listener starts the timer and recorder
		// only once the dialog is visible, and only if no release has finished the recording in
		// between.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (!recordingFinish) {
					updateTimeText();
					aduioRecord.start(mContext);
				}
			}
		});
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.message_send_voice);
		win.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tras_parent_sharp));
		soundMaike = (ImageView) win.findViewById(R.id.message_send_voice_maike);
		titletv = (TextView) win.findViewById(R.id.message_send_voice_title);
		timetv = (TextView) win.findViewById(R.id.message_send_voice_time);
		prepareContinu();
	}

	private synchronized void recordFinish(boolean finishStatus) {
		recordingFinish = true;
		// recordTime counts 100 ms timer ticks; it is copied before being zeroed so the length
		// survives for the callback.
		long lenght = recordTime;
		recordTime = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
		// 录音时间小于500毫秒的自动取消
		if (lenght <= 500L) {
			aduioRecord.doCancel();
			if(mRecordComplate != null)
				mRecordComplate.onCancel();
			Util.sendToast(R.string.message_voice_alert);
		} else {
			// The recorder stops after a 700 ms delay, and the listener gets the length in whole
			// seconds, so 2350 ms gives 2.
			if (finishStatus) {
				aduioRecord.stopRecordingDelay(700,
						new MessageAduioRecord.onDelayStopFinish() {
							@Override
							public void OnFinished(File tmpFile) {
								Util.print("tmpFile:  " + tmpFile);
								if(mRecordComplate != null)
									mRecordComplate.onFinish(tmpFile, (int) (lenght / 1000));

							}
						});
			} else{
				aduioRecord.doCancel();
				if(mRecordComplate != null)
					mRecordComplate.onCancel();
			}
		}
	}

	private void prepareCancel() {
		soundMaike.setImageResource(R.drawable.message_voiceback);
		titletv.setText(mContext
				.getString(R.string.message_send_voice_input_upglide_cancel));
	}

	private void prepareContinu() {
		// The next line's cast needs this resource to be an animation list; start is skipped if it
		// is already running.
		soundMaike.setImageResource(R.anim.message_voice_loading);
		AnimationDrawable ad = ((AnimationDrawable)soundMaike.getDrawable());
		if(!ad.isRunning())ad.start();
		titletv.setText(mContext
				.getString(R.string.message_send_voice_input_upglide));
	}

	private long recordTime = 0;

	private void updateTimeText() {
		recordTime = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each tick draws the label first and then adds 100 ms; 7300 shows
						// "00:07''" and 12000 shows "00:12''". Past 60000 the recording is
						// finished as if released, keeping the current cancel choice.
						if (recordTime <= 60000L) {
							String timeText = "";
							if (recordTime < 10000L)
								timeText = "00:0"
										+ (recordTime / 1000L);
							else
								timeText = "00:"
										+ (recordTime / 1000L);
							timetv.setText(timeText + "''");
							recordTime = recordTime + 100L;
						} else {
							recordFinish(!mScolling);
						}
					}
				});

			}
		}, 0, 100);
	}
	
	private float calculateGradient(Point origin, Point point) {
		float x = origin.x - point.x;
		float y = origin.y - point.y;
		return Math.abs(x/y);
	}

	/**
	 * onFinish receives the recorded file and its length in seconds; onCancel covers short or
	 * cancelled recordings.
	 */
	public interface RecordComplate {
		public void onFinish(File file, int length);
		public void onCancel();
	}
}
