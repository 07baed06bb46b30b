/*
 * Gathers what is needed to send one chat message: text, recipients and copies, a reply target,
 * location, type, language, token, a group or public account, and optional photo or voice files
 * with a voice duration. Only isLocationMsg and toString do more than hold values. contentType
 * starts as MsgContentType.TEXT_PLAIN.
 */
package com.zallevan.officehelper.protocol.send;

import com.zallevan.officehelper.message.MsgContentType;

import java.io.File;

/**
 * lat, lng, previewSize and sendWavDuration are all strings, so callers convert numeric values to
 * text before setting them.
 */
public class SendMsgPro {

	/**
	 * 唯一id
	 */
	private String msgId;
	/**
	 * 发送的消息
	 */
	private String content;
	/**
	 * 接收人
	 */
	private String recipients;
	/**
	 * 抄送人
	 */
	private String copyTos;
	/**
	 * 回复消息ID
	 */
	private String replayMsgId;
	/**
	 * 纬度
	 */
	private String lat;
	/**
	 * 经度
	 */
	private String lng;
	/**
	 * 地址
	 */
	private String addr;
	/**
	 * 消息类型
	 */
	private String msgType;
	/**
	 * 缩略图宽度
	 */
	private String previewSize;
	/**
	 * 语言
	 */
	private String lang;
	/**
	 * 发送的图片文件
	 */
	private File sendPhotoFile;
	/**
	 * 录音文件，发送音频消息时使用
	 */
	private File sendWavFile;
	/**
	 * token
	 */
	private String token;
	/**
	 * 
	 * 录音时长
	 */
	private String sendWavDuration;
	/**
	 * 群ID
	 */
	private String groupId;
	/**
	 * 公众号id
	 */
	private String pubAccount;
	/**
	 * 默认纯文本
	 */
	private MsgContentType contentType = MsgContentType.TEXT_PLAIN;

	/**
	 * Decides by prefix alone. Content that starts with "[位置]" or "[Position]" returns true, so
	 * "[Position] Main St" counts and "Position: Main St" does not. The check is case-sensitive
	 * and calls startsWith on content directly, so content must be set first or a
	 * NullPointerException follows.
	 */
	public boolean isLocationMsg() {
		return this.content.startsWith("[位置]")|| this.content.startsWith("[Position]");
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getCopyTos() {
		return copyTos;
	}

	public void setCopyTos(String copyTos) {
		this.copyTos = copyTos;
	}

	public String getReplayMsgId() {
		return replayMsgId;
	}

	public void setReplayMsgId(String replayMsgId) {
		this.replayMsgId = replayMsgId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getPreviewSize() {
		return previewSize;
	}

	public void setPreviewSize(String previewSize) {
		this.previewSize = previewSize;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public File getSendPhotoFile() {
		return sendPhotoFile;
	}

	/**
	 * Keeps only a File reference; this class neither opens nor checks the file.
	 */
	public void setSendPhotoFile(File sendPhotoFile) {
		this.sendPhotoFile = sendPhotoFile;
	}

	public File getSendWavFile() {
		return sendWavFile;
	}

	public void setSendWavFile(File sendWavFile) {
		this.sendWavFile = sendWavFile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSendWavDuration() {
		return sendWavDuration;
	}

	public void setSendWavDuration(String sendWavDuration) {
		this.sendWavDuration = sendWavDuration;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getPubAccount() {
		return pubAccount;
	}

	public void setPubAccount(String pubAccount) {
		this.pubAccount = pubAccount;
	}

	public MsgContentType getContentType() {
		return contentType;
	}

	/**
	 * Replaces the TEXT_PLAIN default; passing null leaves no content type.
	 */
	public void setContentType(MsgContentType contentType) {
		this.contentType = contentType;
	}

	@Override
	public String toString() {
		// Joins all eighteen fields in declaration order, token included. Null fields print as
		// "null" and the File fields print through File.toString.
		return "SendMsgPro [msgId=" + msgId + ", content=" + content + ", recipients=" + recipients + ", copyTos="
				+ copyTos + ", replayMsgId=" + replayMsgId + ", lat=" + lat + ", lng=" + lng + ", addr=" + addr + ", msgType="
				+ msgType + ", previewSize=" + previewSize + ", lang=" + lang + ", sendPhotoFile=" + sendPhotoFile
				+ ", sendWavFile=" + sendWavFile + ", token=" + token + ", sendWavDuration=" + sendWavDuration + ", groupId=" + groupId
				+ ", pubAccount=" + pubAccount + ", contentType=" + contentType + "]";
	}
}
