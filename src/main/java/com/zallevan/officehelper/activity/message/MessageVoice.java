/*
 * The playing flag drives the button toggle; it is true from startPlay until stopPlay, completion
 * or failure, including while a download is pending. startPlay plays a local file at once;
 * otherwise it asks CacheFileUtil, which may return a cached file directly or call back later. The
 * callbacks check that the same address is still wanted. Stop, completion and failure all release
 * the player and restore the button's original drawable before notifying the listener.
 */
package com.zallevan.officehelper.activity.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.CacheFileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.File;

/**
 * 一条语音消息的播放：点击气泡按钮播放或停止，播放时按钮显示动画，各阶段通知 VoiceListener。
 * 地址是本地文件时直接播放；否则经 CacheFileUtil 下载到缓存后播放，不以 http 开头的地址
 * 是服务器上的相对路径，前面加上服务器地址。
 */
public class MessageVoice implements MediaPlayer.OnCompletionListener {

	private ImageView mButton;
	private String mId;
	private boolean isSend;
	/**
	 * Read only by setAudioUrl, so a voice set up with autoPlay starts as soon as its address
	 * arrives.
	 */
	private boolean autoPlay;
	private Context mContext;
	private String mUrl;
	private MediaPlayer mPlayer;
	private boolean playing = false;
	private VoiceListener mListener;
	private Drawable mIdleDrawable;

	public MessageVoice(ImageView button, String id, boolean isSend, boolean autoPlay, Context context) {
		this.mButton = button;
		this.mId = id;
		this.isSend = isSend;
		this.autoPlay = autoPlay;
		this.mContext = context;
		// Captured before showPlaying ever replaces it, so showIdle can restore the original
		// image.
		this.mIdleDrawable = button.getDrawable();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					stopPlay();
				} else {
					startPlay();
				}
			}
		});
	}

	public String getId() {
		return mId;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setBubbleListener(VoiceListener listener) {
		this.mListener = listener;
	}

	/**
	 * 设置语音地址；autoPlay 为 true 时立即播放
	 */
	public void setAudioUrl(String id, String url) {
		this.mId = id;
		this.mUrl = url;
		if (autoPlay) {
			startPlay();
		}
	}

	public void startPlay() {
		// A blank address goes straight to playFailed, which shows a toast and reports playFail
		// without any playStart.
		if (StringUtil.isBlank(mUrl)) {
			playFailed();
			return;
		}
		playing = true;
		showPlaying();
		if (mListener != null) {
			mListener.playStart(this);
		}
		File local = new File(mUrl);
		if (local.exists()) {
			play(local);
			return;
		}
		// Snapshot of the requested address: if setAudioUrl changes mUrl before the download ends,
		// the callbacks see a mismatch and drop the result.
		final String requested = mUrl;
		String url = mUrl.startsWith("http://") || mUrl.startsWith("https://") ? mUrl
				: PrefName.getServerUrl() + mUrl;
		File cached = CacheFileUtil.loadFile(url, new CacheFileUtil.FileCallback() {
			@Override
			public void fileLoaded(File file, String urlpath) {
				// Also requires playing, so a tap that stopped the voice during the download keeps
				// it silent.
				if (playing && requested.equals(mUrl)) {
					play(file);
				}
			}

			@Override
			public void loadError(String urlpath) {
				if (requested.equals(mUrl)) {
					playFailed();
				}
			}
		});
		if (cached != null) {
			play(cached);
		}
	}

	private void play(File file) {
		// Releases any earlier player first, so at most one MediaPlayer is held.
		releasePlayer();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setDataSource(file.getPath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			playFailed();
		}
	}

	public void stopPlay() {
		// playStoped fires only if something was playing; stopping an idle voice just resets the
		// button.
		boolean wasPlaying = playing;
		playing = false;
		releasePlayer();
		showIdle();
		if (wasPlaying && mListener != null) {
			mListener.playStoped(this);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		releasePlayer();
		showIdle();
		if (mListener != null) {
			mListener.playCompletion(this);
		}
	}

	private void playFailed() {
		playing = false;
		releasePlayer();
		showIdle();
		Util.sendToast(R.string.can_not_load_voice);
		if (mListener != null) {
			mListener.playFail(this);
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even if stop or release threw, so the next play starts from a fresh player.
			mPlayer = null;
		}
	}

	private void showPlaying() {
		mButton.setImageResource(R.anim.message_chatfrom_voice);
		Drawable d = mButton.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	private void showIdle() {
		if (mIdleDrawable != null) {
			mButton.setImageDrawable(mIdleDrawable);
		} else {
			// Fallback for a button that had no drawable at construction.
			mButton.setImageResource(R.drawable.msgfrom_voice_playing);
		}
	}
}
