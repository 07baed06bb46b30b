/*
 * Callbacks a voice player uses to report the start, stop, failure and completion of one
 * MessageVoice.
 */
package com.zallevan.officehelper.activity.message;

public interface VoiceListener {
	// 语音播放开始接口
	public void playStart(MessageVoice voice);

	// 语音播放结束接口
	public void playStoped(MessageVoice voice);

	// 语音播放失败
	public void playFail(MessageVoice voice);

	// 语音播放完毕
	public void playCompletion(MessageVoice voice);
}
