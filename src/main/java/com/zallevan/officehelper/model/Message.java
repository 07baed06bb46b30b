/*
 * Holds one chat or system message along with its send progress, and turns the JSON in ext into a
 * MessageCommenExt on demand. getCommenExt first returns any object set directly through
 * setCommenExt. Otherwise it parses ext once with a shared mapper and keeps the result in
 * parsedExt until setExt replaces ext. Because the cached object is transient, it is rebuilt from
 * ext on the next call after Java deserialization.
 */
package com.zallevan.officehelper.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.message.MsgContentType;
import com.zallevan.officehelper.util.StringUtil;

import java.io.Serializable;

/**
 * 聊天/系统消息实体类，字段名与message_content_table及message_table视图的列名一致
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 2603312452095541064L;

	/**
	 * One mapper is shared by all instances and configured once to ignore JSON keys that
	 * MessageCommenExt does not declare.
	 */
	private static final ObjectMapper EXT_MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * 消息id，未发送成功的临时消息为UUID
	 */
	private String id;
	/**
	 * 消息类型 10单聊 61组聊 81订阅号 82窗口单聊 2000接入方消息 9999时间提示
	 */
	private int type;
	/**
	 * 消息内容
	 */
	private String content;
	/**
	 * 发送时间
	 */
	private long timeStamp;
	private String senderId;
	private String senderName;
	/**
	 * 状态 "1"已读
	 */
	private String state;
	/**
	 * 扩展信息（JSON字符串）
	 */
	public String ext;
	/**
	 * 所属用户
	 */
	private String ownerId;
	/**
	 * 接收人，多人以","分隔
	 */
	private String recipients;
	/**
	 * 会话id（单聊为对方id，组聊为群组id）
	 */
	private String groupId;
	/**
	 * 内容类型，为空时按普通文本处理
	 */
	private MsgContentType contentType;
	/**
	 * 直接设置的扩展信息对象（发送中的消息）
	 */
	private MessageCommenExt commenExt;
	/**
	 * 由ext解析出的扩展信息对象（缓存，不存库、不序列化）
	 */
	private transient MessageCommenExt parsedExt;
	/**
	 * 发送状态（发送中、成功、失败）
	 */
	private String sendStatus;
	/**
	 * 是否本地临时显示的发送消息
	 */
	private boolean sendTemp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getExt() {
		return ext;
	}

	/**
	 * ext改变后，扩展信息对象重新由ext解析
	 */
	public void setExt(String ext) {
		this.ext = ext;
		// Dropping the cached parse makes the next getCommenExt read the new text; without this
		// step the old object would still be returned.
		this.parsedExt = null;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public MsgContentType getContentType() {
		return contentType;
	}

	public void setContentType(MsgContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * 扩展信息对象：未直接设置时解析ext（JSON），ext为空或无法解析时返回null
	 */
	public MessageCommenExt getCommenExt() {
		// A directly set object takes precedence over ext, even if ext was changed afterwards.
		if (commenExt != null) {
			return commenExt;
		}
		// Parses only when nothing is cached and StringUtil.isNotBlank accepts ext. A failed parse
		// leaves parsedExt null, so each later call tries again. Example: ext
		// {"content":"hi","wavDuration":3} yields content "hi" and a duration of 3 seconds.
		if (parsedExt == null && StringUtil.isNotBlank(ext)) {
			try {
				parsedExt = EXT_MAPPER.readValue(ext, MessageCommenExt.class);
			} catch (Exception e) {
				parsedExt = null;
			}
		}
		return parsedExt;
	}

	public void setCommenExt(MessageCommenExt commenExt) {
		this.commenExt = commenExt;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public boolean isSendTemp() {
		return sendTemp;
	}

	public void setSendTemp(boolean sendTemp) {
		this.sendTemp = sendTemp;
	}

	/**
	 * 是否位置消息：内容以"[位置]"或"[Position]"开头
	 */
	public boolean isLocationMsg() {
		// The prefix test is case-sensitive: "[位置]东门" and "[Position] gate" match, while " [位置]"
		// with a leading space, or a null content, does not.
		return content != null && (content.startsWith("[位置]") || content.startsWith("[Position]"));
	}
}
