/*
 * Single-method callback through which a caller receives an audio text string.
 */
package com.zallevan.officehelper.message.audio;

public interface IMessageAudioRecordCallBack {
	void callBack(String audioText);
}
