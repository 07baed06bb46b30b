package com.zallevan.officehelper.message.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录音。录音是设备功能，这里是替身：不开麦克风，停止录音时把设置指定的一个小 wav 文件
 * 复制成本次录音的临时文件。文件路径先读 SharedPreferences "device_stub" 的 voice_file，
 * 再读系统属性 officehelper.voice.file；都没有时没有录音文件（getTempWavFile 返回 null）。
 */
public class MessageAduioRecord {

	public static final String PREF_NAME = "device_stub";
	public static final String PREF_VOICE_FILE = "voice_file";
	public static final String PROPERTY_VOICE_FILE = "officehelper.voice.file";

	public interface onDelayStopFinish {
		void OnFinished(File tmpFile);
	}

	private static MessageAduioRecord instance;
	private static File tempWavFile;

	private Context mContext;
	private boolean recording = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MessageAduioRecord() {
	}

	public static synchronized MessageAduioRecord getInstance() {
		if (instance == null) {
			instance = new MessageAduioRecord();
		}
		return instance;
	}

	/** 本次录音的临时文件，没有录音时为 null */
	public static File getTempWavFile() {
		return tempWavFile;
	}

	public synchronized void start(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		tempWavFile = null;
		recording = true;
	}

	/** 结束录音，生成临时 wav 文件 */
	public synchronized void stopRecording() {
		if (!recording) {
			return;
		}
		recording = false;
		tempWavFile = copySourceFile();
	}

	/** 延时 delay 毫秒后结束录音，在主线程回调临时文件（可能为 null） */
	public void stopRecordingDelay(long delay, final onDelayStopFinish callback) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopRecording();
				if (callback != null) {
					callback.OnFinished(tempWavFile);
				}
			}
		}, delay);
	}

	/** 取消录音，丢弃临时文件 */
	public synchronized void doCancel() {
		recording = false;
		if (tempWavFile != null && tempWavFile.exists()) {
			tempWavFile.delete();
		}
		tempWavFile = null;
	}

	private File copySourceFile() {
		String path = null;
		if (mContext != null) {
			SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			path = prefs.getString(PREF_VOICE_FILE, null);
		}
		if (path == null || path.trim().length() == 0) {
			path = System.getProperty(PROPERTY_VOICE_FILE);
		}
		if (path == null || path.trim().length() == 0) {
			return null;
		}
		File src = new File(path.trim());
		if (!src.isFile()) {
			return null;
		}
		try {
			File dir = mContext != null ? mContext.getCacheDir() : src.getParentFile();
			File dst = new File(dir, "voice_" + System.currentTimeMillis() + ".wav");
			FileUtil.copyFile(src, dst);
			return dst;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
