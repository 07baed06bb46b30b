/*
 * Compound view that records one voice note through three states. In the initial state, holding
 * the option icon records; in the recording state the icon is animated. In the finished state,
 * tapping the icon plays the result and the delete icon returns to the initial state. prepare must
 * be called first, because it sets up the initial state and creates the shared recorder. A 100 ms
 * Timer counts recordTime up to a ten-minute limit, and a finished take is wrapped in a
 * VoiceViewLocalMaker kept in the option icon's tag, where playback reads it. showNetVoice instead
 * jumps straight to the finished state for a remote clip.
 */
package com.zallevan.officehelper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.message.audio.MessageAduioRecord;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecordView extends RelativeLayout{
	
	/**
	 * Static, so all instances share one recorder, created by the first prepare call.
	 */
	private static MessageAduioRecord aduioRecord;
	private Timer timer;
	private ImageView deleteView ;
	private ImageView optionView;
	private TextView tipView;
	private boolean recordingFinish = false;
	
	/**
	 * Set only once a recording longer than 500 ms has been stopped; delete clears it.
	 */
	private File tempFile;
	/**
	 * 10 × 60 × 1000 = 600000 ms.
	 */
	private static final long RECORD_MAX_LENGTH = 10 * 60 * 1000; //最大录音时长 10分钟
	private Context mContext;
	
	private OnClickListener onDeleteClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Drops the take; updateViewByInit also clears the tag holding its player.
			tempFile = null;
			updateViewByInit();
			
		}
	};
	
	private OnClickListener onPlayClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			playVoice();			
		}
	};

	private OnTouchListener recordViewTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			// Release and system cancel both finish the recording, which is kept if long enough;
			// there is no drag-to-cancel here.
			case MotionEvent.ACTION_CANCEL:
				if (!recordingFinish)
					recordFinish();
				break;
			}
			return true;
		}
	};
	private Handler handler;
	
	/**
	 * Any end of playback, by error or completion, returns the icon to the play state so the next
	 * tap starts again.
	 */
	private VoiceViewMaker.OnPlayStatusChange onPlayStatusChange = new VoiceViewMaker.OnPlayStatusChange() {
		
		@Override
		public void onPlayStart(VoiceViewMaker view) {
		}
		
		@Override
		public void onPlayError(VoiceViewMaker view) {
			isPlaying =false;
			updateViewByFinish();
			
		}
		
		@Override
		public void onPlayComplate(VoiceViewMaker view) {
			isPlaying =false;
			updateViewByFinish();
		}
	};	

	public VoiceRecordView(Context context) {
		super(context);
		mContext = context;
		handler = new Handler(Looper.getMainLooper());
		initView();
	}

	public VoiceRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		handler = new Handler(Looper.getMainLooper());
		initView();
	}

	public VoiceRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		handler = new Handler(Looper.getMainLooper());
		initView();
	}

	private void initView() {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_voice_record, this, false);
		optionView = (ImageView) view.findViewById(R.id.option_iv);
		deleteView = (ImageView) view.findViewById(R.id.delete_iv);
		tipView = (TextView) view.findViewById(R.id.tip_tv);
		addView(view);
	}
	/**
	 * Must run before the first touch, because the touch handler uses the recorder set here.
	 */
	public void prepare() {
		updateViewByInit();
		if (aduioRecord == null)
			aduioRecord = MessageAduioRecord.getInstance();
	}


	private synchronized void startRecord() {
		recordingFinish = false;
		aduioRecord.start(mContext);
		updateViewByStartRecord();
		startTimer();
	}

	/**
	 * Takes of 500 ms or less are discarded with a toast. Longer ones stop after a 700 ms delay,
	 * and only then are tempFile and the player set. recordTime is kept in that case so
	 * getRecordLength can report it.
	 */
	private synchronized void recordFinish() {
		recordingFinish = true;
		long lenght = recordTime;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (lenght <= 500L) {
			recordTime = 0;
			aduioRecord.doCancel();
			Util.sendToast(R.string.message_voice_alert);
			recordVoiceFinish();
		} else {
			aduioRecord.stopRecordingDelay(700,
					new MessageAduioRecord.onDelayStopFinish() {
						@Override
						public void OnFinished(File tmpFile) {
							Util.print("tmpFile:  " + tmpFile);
							tempFile = tmpFile;
							recordVoiceFinish();
			
						}
					});
		}
	}

	/**
	 * With no file the view falls back to the initial state instead of offering playback.
	 */
	private void recordVoiceFinish(){
		if(tempFile != null){
			updateViewByFinish();
			initVoiceViewByLocal();
		}else{
			updateViewByInit();
		}
	}
	
	private long recordTime = 0;
	private void updateViewByStartRecord() {
		
		optionView.setBackgroundResource(R.anim.recording_anim);
		startAnimi(optionView);

		deleteView.setVisibility(INVISIBLE);
		tipView.setVisibility(GONE);
	}
	/**
	 * If the background is not an AnimationDrawable, the cast throws and is ignored, leaving a
	 * still image.
	 */
	private void startAnimi(ImageView view){
		try{
			AnimationDrawable draw = (AnimationDrawable) view.getBackground();
			draw.start();
		}catch (Exception e) {
			
		}
		
	}
	
	private void stopAnimi(ImageView view){
		try {
			AnimationDrawable draw = (AnimationDrawable) view.getBackground();
			draw.stop();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Touch recording is switched off here, so further presses play the take instead of recording
	 * again.
	 */
	private void updateViewByFinish() {
		stopAnimi(optionView);
		optionView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ico_voice_play));
		deleteView.setVisibility(VISIBLE);
		tipView.setVisibility(GONE);
		optionView.setOnClickListener(onPlayClick);
		optionView.setOnTouchListener(null);
	}
	
	private void updateViewByInit() {
		optionView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ico_voice_prepare));
		deleteView.setVisibility(INVISIBLE);
		tipView.setVisibility(VISIBLE);
		optionView.setOnTouchListener(recordViewTouch);
		optionView.setOnClickListener(null);
		optionView.setTag(null);
		deleteView.setOnClickListener(onDeleteClick);
	}
	
	private void updateViewByPlay() {
		optionView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ico_voice_stop));
		deleteView.setVisibility(INVISIBLE);
	}
	
	/**
	 * Each tick, run on the UI thread, adds 100 ms. Once past RECORD_MAX_LENGTH the recording is
	 * finished as if released, and setting recordingFinish stops the real release from finishing
	 * it again.
	 */
	private void startTimer() {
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
                        if (recordTime <= RECORD_MAX_LENGTH) {
                        	recordTime = recordTime + 100L;
                        } else {
                        	recordingFinish = true;
            				recordFinish();
                        }
                    }
                });
            }
        }, 0, 100);
    }
	
	public File getRecordFile() {
		return tempFile;
	}

	/**
	 * Whole seconds, rounded down: 4900 ms gives 4.
	 */
	public int getRecordLength() {
		if(recordTime==0)
			return 0;
		return (int) (recordTime / 1000L);
	}
	private boolean isPlaying = false;
	/**
	 * Toggles the player stored in the tag, and does nothing when none is stored. The play-status
	 * callbacks also reset isPlaying when playback ends by itself.
	 */
	protected synchronized void playVoice() {
		
		VoiceViewMaker maker = (VoiceViewMaker) optionView.getTag();
		if(!isPlaying){
			if(maker!=null){
				maker.playVoice();
				isPlaying = true;
				updateViewByPlay();
			}
		}else{
			if(maker!=null){
				maker.stopVoice();
				isPlaying = false;
				updateViewByFinish();
			}
		}
	}
	
	/**
	 * Stops the player without touching isPlaying or the icon.
	 */
	public void stopPlayVoice(){
		VoiceViewMaker maker = (VoiceViewMaker) optionView.getTag();
		if(maker!=null&&maker.isPlaying())maker.stopVoice();
	}
	

	public void showNetVoice(String voiceUrl) {
		updateViewByFinish();
		// The length passed on is 0, so the label shows 0 and the width gets the one-second
		// minimum of 100.
		initVoiceViewByNet(voiceUrl);
	}
	
	private void initVoiceViewByLocal(){
		VoiceViewLocalMaker mayer = new VoiceViewLocalMaker(mContext, onPlayStatusChange);
		// Relies on recordFinish having left recordTime holding the take's length.
		mayer.createLocal(getRecordLength(), getRecordFile());
		optionView.setTag(mayer);
	}
	
	private void initVoiceViewByNet(String url){
		VoiceViewMaker mayer = new VoiceViewMaker(mContext, onPlayStatusChange);
		mayer.create(0, url);
		optionView.setTag(mayer);
	}
}
