/*
 * Builds the voice message layout and plays its clip with a MediaPlayer without being a view
 * itself. Callers place the returned layout and may keep the maker, as VoiceRecordView does in a
 * view tag. Tapping the icon toggles play and stop, based on isPlaying. create sets the length
 * label, width and URL, and playVoice fetches the file through CacheFileUtil. Start, error and
 * completion go to OnPlayStatusChange, while the icon switches between animated, idle and error
 * images.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.CacheFileUtil;

import java.io.File;
import java.io.IOException;

public class VoiceViewMaker implements MediaPlayer.OnCompletionListener{

	private String mUrl;
	private OnPlayStatusChange mOnPlayStatusChange;
	private MediaPlayer mp;
	private Context mContext;
	protected LinearLayout rootLayout;
	private ImageView voiceImageView;
	public VoiceViewMaker(Context context, OnPlayStatusChange onPlayStatusChange) {
		mOnPlayStatusChange = onPlayStatusChange;
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout has no layout parameters until the caller adds it
		// somewhere.
		rootLayout = (LinearLayout) mInflater.inflate(R.layout.voice_view_layout, null);
		voiceImageView = (ImageView) rootLayout.findViewById(R.id.voice_iv);
		voiceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying()) {
                    playVoice();
                } else {
                    stopVoice();
                }
            }
        });
	}
	
	
	public View create(int lenght, String url) {
		TextView lengthTv = (TextView) rootLayout
				.findViewById(R.id.length_tv);
		// A length of 12 shows as 12" on the label.
		lengthTv.setText(lenght + "\"");
		initWidth(lenght);
		mUrl = url;
		return rootLayout;
	}

	/**
	 * Width is 95 plus 5 per second, with seconds clamped to 1..60, so 12 gives 155 and any length
	 * of 60 or more gives 395.
	 */
	protected void initWidth(int lenght) {
		double x = 5.0 * Math.min(60, Math.max(1, lenght));
		int w = (int) (95.0 + x);
        voiceImageView.setMinimumWidth(w);
	}
	
	public void setOnLongClickListener(View.OnLongClickListener voiceViewLongClick){
		voiceImageView.setOnLongClickListener(voiceViewLongClick);
	}

	public void playVoice() {
		setViewInPlaying();
		// startPlay does nothing for null, so when loadFile returns no file, playback starts from
		// fileLoaded instead.
		File file = CacheFileUtil.loadFile(mUrl, loadFileCallback);
		startPlay(file);
	}

	public void stopVoice() {
		if (mp != null && mp.isPlaying())
			mp.stop();
		stopViewPlaying();
	}

	/**
	 * One player is created on first use and kept. reset returns it to idle, so a new source can
	 * be set after a stop, an error or a completion.
	 */
	protected void startPlay(File file) {
		if (file != null) {
			if (mp == null) {
				mp = new MediaPlayer();
				mp.setOnCompletionListener(this);
			}
			try {
				mp.reset();
				mp.setDataSource(file.getPath());
				mp.prepare(); // 准备播放
				mp.start();
				if (mOnPlayStatusChange != null)
					mOnPlayStatusChange
							.onPlayStart(VoiceViewMaker.this);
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

	protected void setViewInPlaying() {
		voiceImageView.setImageResource(R.anim.message_chatfrom_voice);
		AnimationDrawable animDrawable = (AnimationDrawable) voiceImageView.getDrawable();
		animDrawable.start();
	}

	private void stopViewPlaying() {
		voiceImageView.setImageResource(R.drawable.msgfrom_voice_playing);
	}

	private void setError() {
		voiceImageView.setImageResource(R.drawable.ico_excalmatory);
		if (mOnPlayStatusChange != null)
			mOnPlayStatusChange.onPlayError(VoiceViewMaker.this);
	}

	public interface OnPlayStatusChange {
		public void onPlayStart(VoiceViewMaker view);

		public void onPlayError(VoiceViewMaker view);

		public void onPlayComplate(VoiceViewMaker view);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mOnPlayStatusChange != null)
			mOnPlayStatusChange.onPlayComplate(VoiceViewMaker.this);
		stopViewPlaying();
	}

	/**
	 * False until the first playback creates the player.
	 */
	public boolean isPlaying() {
		return mp == null ? false : mp.isPlaying();
	}
}
