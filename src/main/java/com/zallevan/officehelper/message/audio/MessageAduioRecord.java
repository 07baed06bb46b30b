/*
 * Records voice messages through one shared instance. start writes a blank 44-byte header, then a
 * background thread copies PCM buffers until the recording flag drops. stopRecording waits for
 * that thread, writes the real header and publishes the file through the static tempWavFile. The
 * delayed stop and doCancel both go through stopRecording.
 */
package com.zallevan.officehelper.message.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 语音消息录音：用 AudioRecord 从麦克风录 8kHz 单声道 16 位 PCM，写进缓存目录的临时 wav 文件
 * （44 字节的 WAV 文件头在结束录音时填写）。
 */
public class MessageAduioRecord {

	private static final int SAMPLE_RATE = 8000;
	private static final int HEADER_SIZE = 44;

	public interface onDelayStopFinish {
		void OnFinished(File tmpFile);
	}

	private static MessageAduioRecord instance;
	/**
	 * Static and shared by all callers: cleared at each start and set only after the header has
	 * been written.
	 */
	private static File tempWavFile;

	private AudioRecord mRecord;
	private Thread mReader;
	private File mFile;
	/**
	 * Volatile so the reader thread sees a stop request made on another thread.
	 */
	private volatile boolean recording = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MessageAduioRecord() {
	}

	public static synchronized MessageAduioRecord getInstance() {
		if (instance == null) {
			instance = new MessageAduioRecord();
		}
		return instance;
	}

	/** 本次录音的临时文件，录音结束前或没有录音时为 null */
	public static File getTempWavFile() {
		return tempWavFile;
	}

	public synchronized void start(Context context) {
		// Ends any running recording first, so two starts never leave two reader threads writing.
		stopRecording();
		tempWavFile = null;
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// A recorder that failed to initialize is released, and start returns with nothing
		// recorded and recording still false.
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			return;
		}
		final File file = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
		final FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			out.write(new byte[HEADER_SIZE]);
		} catch (IOException e) {
			record.release();
			return;
		}
		record.startRecording();
		final byte[] buffer = new byte[bufferSize];
		mRecord = record;
		mFile = file;
		recording = true;
		mReader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int read;
					// The loop exits when the flag drops or read returns a negative error code;
					// the reader thread owns the stream and closes it.
					while (recording && (read = record.read(buffer, 0, buffer.length)) >= 0) {
						out.write(buffer, 0, read);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, "voiceRecord");
		mReader.start();
	}

	/** 结束录音，填好 wav 文件头 */
	public synchronized void stopRecording() {
		if (!recording) {
			return;
		}
		recording = false;
		mRecord.stop();
		try {
			// Waiting for the reader ensures all PCM bytes are written and the stream is closed
			// before the header is patched.
			mReader.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mRecord.release();
		mRecord = null;
		try {
			RandomAccessFile wav = new RandomAccessFile(mFile, "rw");
			try {
				// Writes at offset 0 of the newly opened file, replacing the placeholder; the data
				// size is the file length minus 44.
				wav.write(header(wav.length() - HEADER_SIZE));
			} finally {
				wav.close();
			}
			tempWavFile = mFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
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
		stopRecording();
		if (tempWavFile != null) {
			tempWavFile.delete();
		}
		tempWavFile = null;
	}

	/** PCM 16 位单声道的 WAV 文件头 */
	private static byte[] header(long dataSize) {
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size is data + 36; byte rate is 8000*2 = 16000 for 16-bit mono, and block align is
		// 2. E.g. 16000 data bytes (one second) give a RIFF size of 16036.
		header.put(new byte[] {'R', 'I', 'F', 'F'}).putInt((int) (dataSize + 36))
				.put(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
				.putShort((short) 2).putShort((short) 16)
				.put(new byte[] {'d', 'a', 't', 'a'}).putInt((int) dataSize);
		return header.array();
	}
}
