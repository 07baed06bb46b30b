/*
 * ImageView that plays one voice clip from a URL with MediaPlayer, sized by its length in seconds.
 * playVoice starts the playing animation and asks CacheFileUtil for the file. startPlay ignores a
 * null file, so if none is returned, playback waits for the callback's fileLoaded. A failure while
 * preparing or starting shows an error icon, and completion restores the idle icon. Start, error
 * and completion are all reported to OnPlayStatusChange.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.CacheFileUtil;

import java.io.File;
import java.io.IOException;

public class VoiceView extends ImageView implements MediaPlayer.OnCompletionListener {

	private String mUrl;
	private OnPlayStatusChange mOnPlayStatusChange;
	private MediaPlayer mp;

	public VoiceView(Context context, int lenght, String urlpath, OnPlayStatusChange onPlayStatusChange) {
		super(context);
		mOnPlayStatusChange = onPlayStatusChange;
        setBackgroundResource(R.drawable.chatfrom_bg);
        setScaleType(ImageView.ScaleType.FIT_START);
        setImageResource(R.drawable.msgfrom_voice_playing);
        initWidth(lenght);
		mUrl = urlpath;
	}

	private void initWidth(int lenght) {
		// Width is 95 plus 5 per second, with the length clamped to 1..60: 12 gives 155, 0 gives
		// 100, and 90 gives 395.
		double x = 5.0*Math.min(60, Math.max(1, lenght));
		int w = (int) (95.0 + x);
		setMinimumWidth(w);
	}

	/**
	 * These constructors leave the URL and listener unset.
	 */
	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void playVoice() {
		setViewInPlaying();
		File file = CacheFileUtil.loadFile(mUrl, loadFileCallback);
		startPlay(file);
	}

	/**
	 * Only the icon is reset; the player is not released and no callback is sent.
	 */
	public void stopVoice() {
		if(mp != null && mp.isPlaying())
			mp.stop();
		stopViewPlaying();
	}
	
	private void startPlay(File file) {
		if (file != null) {
			// A new player is made on each call; the previous one is released first.
			if (mp != null)
				mp.release();
			mp = new MediaPlayer();
			mp.setOnCompletionListener(this);
			try {
				mp.reset();
				mp.setDataSource(file.getPath());
				mp.prepare();  //准备播放
				mp.start();
				if(mOnPlayStatusChange != null)
					mOnPlayStatusChange.onPlayStart(VoiceView.this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				setError();
			} catch (SecurityException e) {
				e.printStackTrace();
				setError();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				setError();
			} catch (IOException e) {
				e.printStackTrace();
				setError();
			}
		}
	}

	

	private CacheFileUtil.FileCallback loadFileCallback = new CacheFileUtil.FileCallback() {

		@Override
		public void fileLoaded(File file, String urlpath) {
			startPlay(file);
		}

		@Override
		public void loadError(String urlpath) {
			setError();
		}
	};

	private void setViewInPlaying() {
		setImageResource(R.anim.message_chatfrom_voice);
		// The cast relies on the animation resource being an animation list.
		AnimationDrawable animDrawable = (AnimationDrawable) getDrawable();
		animDrawable.start();
	}
	
	private void stopViewPlaying(){
		setImageResource(R.drawable.msgfrom_voice_playing);
	}

	private void setError() {
		setImageResource(R.drawable.ico_excalmatory);
		if(mOnPlayStatusChange != null)
			mOnPlayStatusChange.onPlayError(VoiceView.this);
	}

	public interface OnPlayStatusChange{
		public void onPlayStart(VoiceView view);
		public void onPlayError(VoiceView view);
		public void onPlayComplate(VoiceView view);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mOnPlayStatusChange != null)
			mOnPlayStatusChange.onPlayComplate(VoiceView.this);
		stopViewPlaying();
	}

	public boolean isPlaying() {
		return mp==null?false:mp.isPlaying();
	}
}
