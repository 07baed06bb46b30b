/*
 * Converts server message results into Message and MessageData objects for lists and inserts
 * time-tip rows among them. Public-account messages go through getAccountMsgData and then
 * getAccountMsg, which adds tip rows and picks a sent or received view type by comparing the
 * sender with the current user. Chat messages go through messageByJson or sendMessageByJson and
 * then addTimeTip, which marks each tip row with TIP_MSG_TYPE and the sender "group_system".
 * getFirstValidMsgId and getLastMsgId give back a message id, or the text form of
 * Integer.MAX_VALUE when the list is null or empty.
 */
package com.zallevan.officehelper.model;

import android.util.SparseArray;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.adapter.PublicAccountMessageAdapter;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.protocol.result.PublicAccountMsg;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理工具集
 * 
 */
public class MessageDataTools {

	public static final int TIP_MSG_TYPE = 9999;

	/**
	 * Wraps each PublicAccountMsg in a MessageData that keeps the original message and uses its
	 * title as content; sendStatus holds the string form of TimeUtil.getToDay().
	 */
	public static List<MessageData> getAccountMsgData(List<PublicAccountMsg> list, String userId, String token, String icon, String url, String accIcon) {
		List<MessageData> datas = new ArrayList<MessageData>();
		for (PublicAccountMsg msg : list) {
			MessageData md = new MessageData();
			md.setId(String.valueOf(msg.getId()));
			md.setSendtime(msg.getSendTime());
			md.setToken(token);
			md.setSendStatus(String.valueOf(TimeUtil.getToDay()));
			md.setType(msg.getType());
			md.setContent(msg.getTitle());
			md.setPublicAccountMsg(msg);
			datas.add(md);
		}
		return datas;
	}

	public static List<MessageData> getAccountMsg(List<MessageData> msgList) {
		List<MessageData> list = new ArrayList<MessageData>();
		String userId = PrefName.getCurrUserId();
		// With no current user id, the input list comes back unchanged, with no tip rows and no
		// mapped view types.
		if (StringUtil.isBlank(userId)) {
			return msgList;
		}
		long lastTimeStamp = 0l;
		for (MessageData data : msgList) {
			// Entries without a PublicAccountMsg are dropped, because the sender check below reads
			// it.
			if (data.getPublicAccountMsg() == null) {
				continue;
			}
			if (lastTimeStamp == 0l){
				MessageData tipData = new MessageData();
				lastTimeStamp = data.getSendtime();
				tipData.setType(PublicAccountMessageAdapter.VALUE_TIME_TIP);
				tipData.setContent(TimeUtil.getSimpleFullDateStr(data.getSendtime()));
				list.add(tipData);
			} else if (data.getSendtime() - lastTimeStamp > 1000*60*5){
				MessageData tipData = new MessageData();
				lastTimeStamp = data.getSendtime();
				tipData.setType(PublicAccountMessageAdapter.VALUE_TIME_TIP);
				tipData.setContent(TimeUtil.getSimpleFullDateStr(data.getSendtime()));
				list.add(tipData);
			}
			// A fresh copy goes into the result, so the MessageData objects in the input list keep
			// their original types.
			MessageData _msg = new MessageData();
			_msg.setId(data.getId());
			_msg.setName(data.getName());
			_msg.setFrom(data.getFrom());
			_msg.setTo(data.getTo());
			_msg.setType(getAccountMsgType(data.getType(), userId.equals(data.getPublicAccountMsg().getSenderId())));
			_msg.setExt(data.getExt());
			_msg.setContent(data.getContent());
			_msg.setIcon(data.getIcon());
			_msg.setSendStatus(data.getSendStatus());
			_msg.setSendtime(data.getSendtime());
			_msg.setToken(data.getToken());
			_msg.setPublicAccountMsg(data.getPublicAccountMsg());
			list.add(_msg);
		}
		return list;
	}

	/**
	 * Message types 0 to 3 map to a sent view type when the current user is the sender and to a
	 * received view type otherwise; any other type shows as received text.
	 */
	public static int getAccountMsgType(int type, boolean myselfFlat) {
		switch (type) {
		case 0:
			return myselfFlat ? PublicAccountMessageAdapter.VALUE_TO_PUBLIC : PublicAccountMessageAdapter.VALUE_FROM_PUBLIC;
		case 1:
			return myselfFlat ? PublicAccountMessageAdapter.VALUE_TO_TEXT : PublicAccountMessageAdapter.VALUE_FROM_TEXT;
		case 2:
			return myselfFlat ? PublicAccountMessageAdapter.VALUE_TO_AUDIO : PublicAccountMessageAdapter.VALUE_FROM_AUDIO;
		case 3:
			return myselfFlat ? PublicAccountMessageAdapter.VALUE_TO_IMAGE : PublicAccountMessageAdapter.VALUE_FROM_IMAGE;
		default:
			return PublicAccountMessageAdapter.VALUE_FROM_TEXT;
		}
	}

	public static List<Message> messageByJson(List<MsgResult> msgResults) {
		List<Message> messages = new ArrayList<Message>();
		Message message = null;
		for (MsgResult result : msgResults) {
			message = new Message();
			// Blank or null content becomes a single space.
			String content = StringUtil.isBlank(result.getContent()) ? " " : result.getContent();
			message.setContent(content);
			message.setGroupId(result.getGroupId());
			message.setId(result.getId());
			message.setOwnerId(result.getOwnerId());
			message.setRecipients(result.getRecipients());
			message.setSenderId(result.getSenderId());
			message.setSenderName(result.getSenderName());
			message.setState(result.getState());
			message.setContentType(result.getContentType());
			// If the timestamp fails to parse, the type is not parsed either; both keep the
			// Message defaults and no error is reported.
			try {
				message.setTimeStamp(Long.parseLong(result.getTimeStamp()));
				message.setType(Integer.parseInt(result.getType()));
			} catch (Exception e) {
			}
			if (result.getExt() != null) {
				try {
					// Jackson writes the ext object back out as a JSON string; a null ext becomes
					// an empty string rather than null.
					ObjectMapper om = new ObjectMapper();
					StringWriter resultString = new StringWriter();
					om.writeValue(resultString, result.ext);
					message.setExt(resultString.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				message.setExt("");
			}
			messages.add(message);
		}
		return messages;
	}

	/**
	 * messge为发送返回的消息。
	 */
	public static Message sendMessageByJson(MsgResult msgResult) {
		Message message = new Message();
		message.setContent(msgResult.getContent());
		message.setGroupId(msgResult.getGroupId());
		message.setId(msgResult.getId());
		message.setOwnerId(msgResult.getOwnerId());
		message.setRecipients(msgResult.getRecipients());
		message.setSenderId(msgResult.getSenderId());
		message.setSenderName(msgResult.getSenderName());
		message.setState(msgResult.getState());
		message.setContentType(msgResult.getContentType());
		try {
			message.setTimeStamp(Long.parseLong(msgResult.getTimeStamp()));
			message.setType(Integer.parseInt(msgResult.getType()));
		} catch (Exception e) {
		}
		if (msgResult.getExt() != null) {
			try {
				ObjectMapper om = new ObjectMapper();
				StringWriter result = new StringWriter();
				om.writeValue(result, msgResult.ext);
				message.setExt(result.toString());
				// Unlike messageByJson, the content is then replaced by the "content" field of the
				// ext JSON; if that field is missing, the JSONException is printed and the content
				// from msgResult stays.
				JSONObject obj = new JSONObject(result.toString());
				message.setContent(obj.getString("content"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			message.setExt("");
		}
		return message;
	}

	/**
	 * 查询list中第一条Id不为空的数据的Id
	 * 
	 * @param messgeList
	 * @return 无此数据时返回Integer.MAX_VALUE
	 */
	public static String getFirstValidMsgId(List<MessageData> messgeList) {
		if (null == messgeList || messgeList.size() == 0) {
			return "" + Integer.MAX_VALUE;
		}
		for (MessageData data : messgeList) {
			if (StringUtil.isNotBlank(data.getId())) {
				return data.getId();
			}
		}
		return "" + Integer.MAX_VALUE;
	}

	/**
	 * 查询list中最后一条数据的Id
	 * 
	 * @param messgeList
	 * @return 列表为空时返回Integer.MAX_VALUE
	 */
	public static String getLastMsgId(List<MessageData> messgeList) {
		if (null == messgeList || messgeList.size() == 0) {
			return "" + Integer.MAX_VALUE;
		}
		// Unlike getFirstValidMsgId, this returns the last entry's id even when it is null or
		// blank.
		MessageData data = messgeList.get(messgeList.size() - 1);
		return data.getId();
	}
	
	/**
	 * 插入时间提示信息
	 * @param messageList 消息集合
	 * @param lastMsgTimeStamp 上次显示消息的时间，必须是旧时间
	 * @return
	 */
	public static List<Message> addTimeTip(List<Message> messageList, long lastMsgTimeStamp){
		// Tips are first gathered in a SparseArray keyed by the index of the message they go
		// before, so the list is not changed while it is scanned.
		SparseArray<Message> sparseArray = new SparseArray<Message>();
    	for (int i = 0; i < messageList.size(); i++) {
			Message message = messageList.get(i);
			long msgTimeStamp = message.getTimeStamp();
			// lastMsgTimeStamp follows every message, so a tip goes before a message only when it
			// comes more than five minutes after the message right before it, or after the given
			// time for the first message; a 0 given time puts a tip before the first message.
			if (lastMsgTimeStamp == 0l || msgTimeStamp - lastMsgTimeStamp > 1000*60*5){//5分钟显示一次
				Message tipMsg = new Message();
				tipMsg.setContent(TimeUtil.getSimpleFullDateStr(msgTimeStamp));
				tipMsg.setSenderId("group_system");//规定senderId为系统
				tipMsg.setType(TIP_MSG_TYPE);
				sparseArray.append(i, tipMsg);
			}
			lastMsgTimeStamp = msgTimeStamp;
		}
    	// Insertion runs from the highest index down, so lower indices stay valid. With tips at 0
    	// and 3 in a list of five, inserting at 3 and then at 0 places each tip just before its
    	// message. The passed list itself is changed and returned.
    	for (int i = sparseArray.size() - 1; i >= 0; i--) {
			messageList.add(sparseArray.keyAt(i), sparseArray.valueAt(i));
		}
		return messageList;
	}
	
	/**
	 * 上次显示消息的时间默认为0的方法
	 * @param messageList
	 * @return
	 */
	public static List<Message> addTimeTip(List<Message> messageList){
		return addTimeTip(messageList, 0l);
	}

	/**
	 * 两条消息之间是否需要显示时间
	 * @param lastMsgTimeStamp oldTime
	 * @param msgTimeStamp newTime
	 * @return
	 */
	public static boolean isNeedTimeTip(long lastMsgTimeStamp, long msgTimeStamp){
		// Unlike addTimeTip, a zero lastMsgTimeStamp has no special case here, while a zero
		// msgTimeStamp never needs a tip.
		return msgTimeStamp != 0l && msgTimeStamp - lastMsgTimeStamp > 1000*60*5;//5分钟显示一次
	}

}
