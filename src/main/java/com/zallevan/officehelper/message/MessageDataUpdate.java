/*
 * Keeps the current user's local message store in step with the server and answers the app's
 * queries on it. Server pages are requested through startGetMessage with an offset id, a direction
 * and a length. Results are decrypted by decodeMessages and then written by insertMessages into
 * message_content_table and message_status_table inside one transaction, after which a
 * "messageupdatecomplate" broadcast is sent. Reads query message_table, filtered by the user id
 * from PrefName, while read-state changes update message_status_table and then report the new
 * unread count to the server. The shared instance from getInstance holds the fetch flags
 * isUpdateing and needGetData, so updateMessageData never starts a second incremental fetch while
 * one is running; calls made meanwhile collapse into one follow-up fetch.
 */
package com.zallevan.officehelper.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.badgenumber.BadgenumberUpdater;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.calendar.SaveMeetingToCalendar;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.message.agora.CallEnterActivity;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.MessageDataTools;
import com.zallevan.officehelper.model.MessageStatus;
import com.zallevan.officehelper.model.MsgResult;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.protocol.result.MessageResult;
import com.zallevan.officehelper.protocol.send.GetMessage;
import com.zallevan.officehelper.protocol.send.GetMoreSession;
import com.zallevan.officehelper.protocol.send.GetSessionMessage;
import com.zallevan.officehelper.protocol.send.UpdateMessage;
import com.zallevan.officehelper.protocol.send.UpdateMsgRead;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.ContentValueUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 消息管理的类 消息的保存 消息的获取
 * 
 * 
 */
public class MessageDataUpdate {

	/**
	 * 获取更多历史消息的最大次数
	 */
	private static final int INIT_LOAD_MORE_FORMER_MSG_TIMES = 19;
	/** 消息id */
	public static final String MESSAGE_ID = "id";
	/**
	 * Each *_COLUMN_INDEX is a position in a "select *" row of message_table; loadMessage and
	 * loadMessageLike read rows by these numbers. They hold only while the columns keep the order
	 * id, type, content, timeStamp, senderId, senderName, state, ext, ownerId, recipients,
	 * groupId.
	 */
	public static final int MESSAGE_ID_COLUMN_INDEX = 0;
	/** 消息类型 */
	public static final String MESSAGE_TYPE = "type";
	public static final int MESSAGE_TYPE_COLUMN_INDEX = 1;
	/** 消息内容 */
	public static final String MESSAGE_CONTENT = "content";
	public static final int MESSAGE_CONTENT_COLUMN_INDEX = 2;
	/** 消息发送时间 */
	public static final String MESSAGE_TIMESTAMP = "timeStamp";
	public static final int MESSAGE_TIMESTAMP_COLUMN_INDEX = 3;
	/** 消息发送人（或群）id */
	public static final String MESSAGE_SENDERID = "senderId";
	public static final int MESSAGE_SENDERID_COLUMN_INDEX = 4;
	/** 消息发送人（或群）名字 */
	public static final String MESSAGE_SENDERNAME = "senderName";
	public static final int MESSAGE_SENDERNAME_COLUMN_INDEX = 5;
	/** 消息状态 */
	public static final String MESSAGE_STATE = "state";
	public static final int MESSAGE_STATE_COLUMN_INDEX = 6;
	/** 消息详情 */
	public static final String MESSAGE_EXT = "ext";
	public static final int MESSAGE_EXT_COLUMN_INDEX = 7;
	/** 消息所属用户 的用户id */
	public static final String MESSAGE_OWNERID = "ownerId";
	public static final int MESSAGE_OWNERID_COLUMN_INDEX = 8;
	/** 消息接收群 */
	public static final String MESSAGE_RECIPIENT = "recipients";
	public static final int MESSAGE_RECIPIENT_COLUMN_INDEX = 9;
	/** 消息所属会话id */
	public static final String MESSAGE_GROUPID = "groupId";
	public static final int MESSAGE_GROUP_COLUMN_INDEX = 10;
	/** 消息已读 */
	public static final String READ_STATE = "2";
	/** 未读消息个数 */
	public static final String NOT_READ_COUNT = "notreadcount";
	/** 消息未读 */
	public final static String UNREAD_STATE = "0";

	/**
	 * Intent extra key under which the shared fetch callback puts the list of newly fetched,
	 * decrypted messages in the "messageupdatecomplate" broadcast.
	 */
	public static final String EXT_BROAD_CAST_NEW_MESSAGES = "ext.broad.cast.new.message";
	/**
	 * Sample id returned by SoundPool.load for the notification sound. playSound replays this id
	 * once the pool exists.
	 */
	private static int loadId = 0;
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static MessageDataUpdate mUpdate;

	private Context mContext;
	/**
	 * Helper for the "WSOH" database, version 1, used by most queries here. updateExtByMsgId,
	 * getExtById and insertMessages instead open their own DataBase(mContext).
	 */
	private DataBase mDataBase;
	/**
	 * One-shot listener: each of the shared callback's three paths calls it at most once and then
	 * sets it to null, so a later fetch does not report to it again.
	 */
	private OnMsgUpdateComplete onUpdateComplete;
	/**
	 * Collects every id passed to setMessageRead, each followed by a comma, e.g. "12,15,".
	 */
	StringBuffer sb = new StringBuffer();
	boolean isGroup = false;
	String groudId = "";
	/**
	 * Unread count, as a string, from the last getMsgSize call made by the read-marking methods.
	 */
	String msgCount = "0";
	/**
	 * Records the ispush flag of the latest getMessageData, initMessages or loadMoreFormerMsgs
	 * call.
	 */
	boolean isPush = false;
	/**
	 * Set by updateMessageData while a fetch is running. The shared callback clears it and starts
	 * exactly one more fetch.
	 */
	private boolean needGetData = false; // 是否需要重新拉取数据
	/**
	 * Stays true from the first request through any chained follow-up fetches. It is cleared only
	 * when a callback finishes with needGetData false, or when getMessageData sends no request.
	 */
	private boolean isUpdateing = false; // 是否正在运行

	/**
	 * The inverse of the last ispush passed to updateMessageData. The shared callback plays the
	 * notification sound only when it is true.
	 */
	private boolean needPlaySound = false;

	/**
	 * Shared callback for incremental fetches and initMessages. A non-empty success is decrypted,
	 * stored, optionally announced with a sound, and broadcast. Each of the three outcomes then
	 * either chains one follow-up fetch, if updateMessageData was called meanwhile, or ends the
	 * update cycle by clearing isUpdateing.
	 */
	private RequestResult getMessageResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			MessageResult messageResponse = (MessageResult) response;

			if (messageResponse != null) {

				List<MsgResult> messages = messageResponse.getData();

				List<Message> messageList = MessageDataTools
						.messageByJson(messages);
				Util.print("messageDataUpdatesize:" + messageList.size());
				if (messageList != null && messageList.size() != 0) {
					decodeMessages(messageList);

					// insertMsg false stores isInsertMsg 0. Because getLastMessageID ignores rows
					// flagged 1, only server-fetched rows like these advance the next fetch's
					// offset.
					insertMessages(messageList, false);
					Intent intent = new Intent("messageupdatecomplate");

					// Tells receivers whether this batch played the sound. It is true only when
					// the server returned messages and needPlaySound was set.
					boolean flag = false;
					if (messages != null && messages.size() > 0
							&& MessageDataUpdate.this.needPlaySound) {
						flag = true;
						playSound(1, 1);
					}
					Bundle mBundle = new Bundle();

					mBundle.putBoolean("flag", flag);
					intent.putExtras(mBundle);

					intent.putExtra(EXT_BROAD_CAST_NEW_MESSAGES,
							(Serializable) messageList);
					mContext.getApplicationContext().sendBroadcast(intent);
				}
				if (onUpdateComplete != null) {
					onUpdateComplete.onComplate(true);
					onUpdateComplete = null;
				}
			}
			// The follow-up fetch starts before isUpdateing is cleared, so the update cycle stays
			// marked busy. Calls arriving during it set needGetData again instead of starting a
			// parallel request.
			if (needGetData) {
				needGetData = false;
				try {
					getMessageData(true);
				} catch (Exception e) {
				}
			} else {
				isUpdateing = false;
			}
		}

		@Override
		public void onFailure(CharSequence failure) {
			// On a failed request the listener receives false. The same follow-up rule as on
			// success decides whether another fetch starts or the cycle ends.
			if (onUpdateComplete != null) {
				onUpdateComplete.onComplate(false);
				onUpdateComplete = null;
			}
			if (needGetData) {
				needGetData = false;
				try {
					getMessageData(true);
				} catch (Exception e) {
				}
			} else {
				isUpdateing = false;
			}
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			// On an error result the listener also receives false, and the same follow-up rule
			// applies.
			if (onUpdateComplete != null) {
				onUpdateComplete.onComplate(false);
				onUpdateComplete = null;
			}
			if (needGetData) {
				needGetData = false;
				try {
					getMessageData(true);
				} catch (Exception e) {
				}
			} else {
				isUpdateing = false;
			}
		}

	};

	private static final int MAX_INIT_MSG_COUNT = 2000;

	/**
	 * Page size for every GetMessage request: the initial load, incremental fetches and
	 * older-history paging.
	 */
	private static final int MESSAGE_LENGTH = 100;

	private static final int INIT_UPDATE_TIMES = 1;

	/**
	 * 获取更多消息时的条数
	 */
	private static final int LOAD_MESSAGE_COUNT = MESSAGE_LENGTH;

	/**
	 * Pool shared by all instances. playSound creates it on first use and reuses it afterwards.
	 */
	private static SoundPool soundPool;

	/**
	 * 从服务器获取更多会话消息时的条数
	 */
	private static final int LOCAL_MESSAGE_LENGTH = 10;

	/**
	 * Number of sessions that getMoreSessions requests per page.
	 */
	private static final int LOCAL_MORE_SESSION_LENGTH = 20;

	private static final String LOG_TAG = "MessageDataUpdate";

	/**
	 * Builds the shared instance on first use with MyApplication.getContext(). Later calls return
	 * the same object, so the fetch flags are shared by every caller of getInstance.
	 */
	public static MessageDataUpdate getInstance() {
		if (null == mUpdate) {
			mUpdate = new MessageDataUpdate(MyApplication.getContext());
		}
		return mUpdate;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MessageDataUpdate(Context context) {
		mContext = context;
		mDataBase = new DataBase(mContext, "WSOH", null, 1);
	}

	/**
	 * Replaces the ext column of the message_content_table row with this id, inside its own
	 * committed transaction. If no row has the id, nothing changes.
	 */
	public void updateExtByMsgId(String MsgId, String ext) {
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase mDatabase = dataBase.getWritableDatabase();
		mDatabase.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put(MESSAGE_EXT, ext);
		mDatabase.update("message_content_table", contentValues, MESSAGE_ID
				+ "=?", new String[] { MsgId });
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();

	}

	/**
	 * Returns the ext column of the first row with this id, or null when there is none. The
	 * transaction is only ended, never marked successful; this query makes no changes.
	 */
	public String getExtById(String MsgId) {
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase mDatabase = dataBase.getWritableDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = mDatabase.query("message_content_table",
				new String[] { MESSAGE_EXT }, MESSAGE_ID + "=?",
				new String[] { MsgId }, null, null, null);
		String msgs = null;
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			msgs = cursor.getString(0);
		}
		if (null != cursor) {
			cursor.close();
		}
		mDatabase.endTransaction();
		return msgs;

	}

	/**
	 * 设置请求完成之后的回调
	 * 
	 * @param onUpdateComplete
	 */
	public void setOnUpdateComplete(OnMsgUpdateComplete onUpdateComplete) {
		this.onUpdateComplete = onUpdateComplete;
	}

	/**
	 * 请求
	 */
	public synchronized void updateMessageData(boolean ispush) {
		needPlaySound = !ispush;
		if (isUpdateing) {
			// 标记需要重新请求服务器
			needGetData = true;
		} else {
			isUpdateing = true;
			getMessageData(ispush);
		}
	}

	/**
	 * Chooses the request from getLastMessageID. With 0 (nothing fetched yet) it asks from
	 * Integer.MAX_VALUE with dir -1, the same form initMessages uses. A negative value means the
	 * query failed, and nothing is sent. With e.g. 5230 it asks offset 5230, dir 1, length 100.
	 */
	private synchronized void getMessageData(boolean ispush) {
		isPush = ispush;
		GetMessage getMessageParams = new GetMessage();
		Log.i("message", "attemp start get new message");
		// 获取新消息
		Log.i("message", "start get new message");
		int offsetid = getLastMessageID();
		Log.i("message", "getLastMessageID is " + offsetid);
		int length = MESSAGE_LENGTH;

		if (offsetid == 0) {

			offsetid = Integer.MAX_VALUE;
			length = LOAD_MESSAGE_COUNT;
			getMessageParams.setOffsetId("" + offsetid);
			getMessageParams.setDir("-1");
			getMessageParams.setLength("" + length);

			startGetMessage(getMessageParams);
		} else if (offsetid < 0) {
			Log.i("message", "message offsetid = -1");
			// No request goes out on this path, so no callback would clear the busy flag. It must
			// be cleared here, or later updateMessageData calls would only set needGetData and
			// never fetch.
			isUpdateing = false;
			return;
		} else {
			length = LOAD_MESSAGE_COUNT;
			getMessageParams.setOffsetId("" + offsetid);
			getMessageParams.setDir("1");
			getMessageParams.setLength("" + length);
			startGetMessage(getMessageParams);

		}

	}

	/**
	 * Binds the shared callback, so results requested here pass through its needGetData and
	 * isUpdateing handling and the one-shot listener.
	 */
	public void startGetMessage(GetMessage getMessageParams) {
		startGetMessage(getMessageParams, getMessageResult);
	}

	/**
	 * 请求服务器获取消息
	 * 
	 * @param getMessageParams
	 */

	private void startGetMessage(GetMessage getMessageParams,
			RequestResult callback) {

		// The base address comes from the "serverURL" preference, with a built-in default server
		// when the preference is unset. The getMsg path is appended to it.
		SharedPreferences sp = MyApplication.getPref();
		String ipaddress = sp.getString("serverURL",
				"https://m.msgserver.example");
		String url = ipaddress + "/helper/msg/getMsg";
		HttpProtocolService.sendProtocol(url, getMessageParams,
				"GET", ProtocolType.MESSAGE, callback);
	}

	/**
	 * Starts the incoming-call screen for a single stored message. It acts only when the sender is
	 * not the current user, the timestamp is within 60 000 ms of now, the content starts with the
	 * video or voice call prefix, and the type is 10 (room false) or 61 (room true). A message
	 * from 90 s ago is ignored.
	 */
	private void checkChatMessage(Message message) {
		if (message != null
				&& (!PrefName.getCurrUserId().equals(message.getSenderId()))) {
			// 不是自己发送的消息
			long timeDelat = Math.abs(message.getTimeStamp()
					- System.currentTimeMillis());
			// Math.abs makes a timestamp up to 60 s ahead of the device clock count as current as
			// well.
			if (timeDelat > 60000) {
				// 超时 不用trouble
				return;
			}
			int callType;
			String content = message.getContent();
			if (content != null && content.startsWith("(视频聊天)")) {// 视频聊天
				callType = CallEnterActivity.CALL_TYPE_VIDEO;
			} else if (content != null && content.startsWith("(语音聊天)")) {// 语音聊天
				callType = CallEnterActivity.CALL_TYPE_AUDIO;
			} else {
				return;
			}
			String from = message.getSenderId();
			String sessionId = message.getGroupId();
			boolean isRoom = false;
			if (10 == message.getType()) {// 单聊中的聊天
				isRoom = false;
			} else if (61 == message.getType()) {// 群聊中的聊天
				isRoom = true;
			} else {
				return;
			}
			CallEnterActivity.start(MyApplication.getContext(), from, callType,
					isRoom, sessionId);
		}
	}

	/**
	 * Scans the list from last to first and starts the call screen for the first call message of
	 * type 10 or 61, then stops. The scan also stops at the first message without a call prefix. A
	 * call message of any other type is skipped. Neither sender nor time is checked here.
	 */
	private void checkChatMessage(List<Message> messages) {
		if (null != messages) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				Message message = messages.get(i);
				int callType;
				String content = message.getContent();
				if (content != null && content.startsWith("(视频聊天)")) {// 视频聊天
					callType = CallEnterActivity.CALL_TYPE_VIDEO;
				} else if (content != null
						&& content.startsWith("(语音聊天)")) {// 语音聊天
					callType = CallEnterActivity.CALL_TYPE_AUDIO;
				} else {
					return;
				}
				String from = message.getSenderId();
				String groupId = message.getGroupId();
				boolean isRoom = false;
				if (10 == message.getType()) {// 单聊中的聊天
					isRoom = false;
				} else if (61 == message.getType()) {// 群聊中的聊天
					isRoom = true;
				} else {
					continue;
				}
				CallEnterActivity.start(MyApplication.getContext(), from,
						callType, isRoom, groupId);
				return;
			}
		}
	}

	/** 去掉插入消息的标识 */
	private void removeInsertSign(String msgId, SQLiteDatabase writableDatabase) {
		// Clears isInsertMsg on a row that already exists. A message first stored locally after
		// sending then counts for getLastMessageID once the server copy arrives. An SQLException
		// is printed and the row keeps its flag.
		try {
			ContentValues valuesByContent = new ContentValues();
			valuesByContent.put("isInsertMsg", 0);
			writableDatabase.update("message_content_table", valuesByContent,
					MESSAGE_ID + "=?", new String[] { msgId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a message the user just sent, unless message_table already has its id. It is
	 * decrypted like fetched messages and inserted with insertMsg true, so it does not move the
	 * fetch offset.
	 */
	public void insertSuccessSendMessage(Message messages) {
		if (!isHasMessage(messages.getId())) {
			List<Message> msgList = new ArrayList<Message>();
			msgList.add(messages);
			decodeMessages(msgList);
			insertMessages(msgList);
		}
	}

	/**
	 * 插入消息一个list
	 * 
	 * @param messages
	 */
	public void insertMessages(List<Message> messages) {
		// Defaults to insertMsg true, the local-insert flag that getLastMessageID skips.
		insertMessages(messages, true);
	}

	/**
	 * 插入消息的list
	 * 
	 * @param messages
	 * @param insertMsg
	 *            是否一个插入消息
	 */
	public void insertMessages(List<Message> messages, boolean insertMsg) {
		// Writes a batch in one transaction on a fresh helper. Ids already present only lose their
		// insert flag. New messages get owner, state, groupId, content type and a status row. A
		// JSONException, e.g. a type 10 ext without "recipients", skips only that message; the
		// rest of the batch still commits.
		if (null == messages) {
			return;
		}
		new GroupDataUpdate(mContext);
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase dataBaseMessage = dataBase.getWritableDatabase();

		dataBaseMessage.beginTransaction();

		// The owner id is read once and applied to the whole batch; a user switch during the loop
		// does not affect it.
		String ownerId = PrefName.getCurrUserId();

		for (Message message : messages) {
			String msgIdString = message.getId();

			if (isHasData("message_content_table", msgIdString, dataBaseMessage)) {
				removeInsertSign(msgIdString, dataBaseMessage);
				continue;
			}

			// Messages sent by the current user are stored as read ("2"), so they never count as
			// unread.
			if (ownerId.equals(message.getSenderId())) {
				// 自己的发送消息 已读
				message.setState(READ_STATE);

			}
			JSONObject msgExt = null;
			int type = message.getType();
			try {
				if (StringUtil.isNotBlank(message.ext)) {
					msgExt = new JSONObject(message.ext);

				}

				// The three calendar message types keep whatever owner id arrived with them; every
				// other type is assigned to the current user.
				if (type != SaveMeetingToCalendar.MESSAGE_TYPE_CALENDAR_ADD && type != SaveMeetingToCalendar.MESSAGE_TYPE_CALENDAR_CANCEL && type != SaveMeetingToCalendar.MESSAGE_TYPE_CALENDAR_UPDATE) {
					message.setOwnerId(ownerId);
				}
				// groupId for type 10, with owner u1: received from u2 with recipients "u1" gives
				// "u2". Sent by u1 to "u3" gives "u3". Sent by u1 to "u3,u4" gives "-1", which the
				// session queries in loadMessage exclude. When ext is blank, recipients is "".
				if (type == 10) {// 单聊消息
					String recipeints = msgExt == null ? ""
							: msgExt.getString(MESSAGE_RECIPIENT);
					message.setRecipients(recipeints);
					if (message.getRecipients().equals(ownerId)) {// 别人发给自己的单聊消息
						// id为发送方id
						message.setGroupId(message.getSenderId());
					} else if (message.getRecipients().contains(",")
							&& message.getSenderId().equals(ownerId)) {// 自己发给多人
						message.setGroupId("-1");
					} else {
						message.setGroupId(message.getRecipients());
					}
				} else if (type == 82) {// 窗口单聊消息
					// id为发送方id
					message.setGroupId(message.getSenderId());
				} else if (type == 61) {// 组聊消息
					// Type 61 messages take groupId from ext "groupId". Messages from others get
					// the owner as recipients, which getFavoriteId's recipients ranking then
					// filters out.
					String groupId = msgExt == null ? "" : msgExt
							.getString(MESSAGE_GROUPID);
					message.setGroupId(groupId);
					if (!message.getSenderId().equals(ownerId)) {// 别人发送的标记为我接收的

						message.setRecipients(ownerId);
					}

				} else if (type == 81) { // 订阅号消息

					// All type 81 messages share the single session id "81". Type 2000 uses ext
					// "clientId", and every other type falls into "System", the group that
					// setMessageReadBySystem and loadMessageLike's system count use.
					message.setGroupId("81");

				} else if (type == 2000) { // 消息提醒 接入方消息

					String groupId = msgExt == null ? "" : msgExt.getString("clientId");
					message.setGroupId(groupId);

				} else {
					message.setGroupId("System");
				}
				ContentValues contentValues = ContentValueUtil
						.getDataValues(message);
				// Flag 1 marks a locally inserted row, which getLastMessageID excludes until
				// removeInsertSign clears it.
				contentValues
						.put("isInsertMsg", insertMsg ? 1
								: 0);
				// A missing content type is stored as TEXT_PLAIN. The stored text is the type's
				// toString().
				String contentTypeTemp = MsgContentType.TEXT_PLAIN.toString();
				if (null != message.getContentType()) {
					contentTypeTemp = message.getContentType().toString();
				}
				contentValues.put("contentType", contentTypeTemp);
				//消息分发
				checkChatMessage(message);
				// The call check runs for every newly stored message before its row is written;
				// duplicates were skipped earlier and never reach it.
				dataBaseMessage
						.insert("message_content_table", null, contentValues);

				// 检查存储的id是否已经存在 存在就不储存了 不存就存一下
				if (!isHasData("message_status_table", message.getId(),
						dataBaseMessage)) {
					// The status row is looked up in the same transaction. A message id repeated
					// within one batch therefore gets only one status row and, through the earlier
					// check, only one content row.
					insertMessageStatusData(message, dataBaseMessage);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		dataBaseMessage.setTransactionSuccessful();
		dataBaseMessage.endTransaction();

	}

	/**
	 * Reads "action" and "groupId" from ext and forwards them to the group updater. A missing key
	 * or any other exception is dropped silently.
	 */
	private void checkToUpdateGroup(GroupDataUpdate groupDataUpdate,
			JSONObject msgExt) {
		try {
			int action = msgExt.getInt("action");
			String groupId = msgExt.getString("groupId");
			groupDataUpdate.checkToUpdateGroup(groupId, action);
		} catch (Exception e) {
		}

	}

	/**
	 * 插入消息的状态表
	 * 
	 * @param message
	 * @param dataBaseMessage
	 */
	private void insertMessageStatusData(Message message,
			SQLiteDatabase dataBaseMessage) {

		// The status row copies id, owner, sender, state and type (as a string). Read-state
		// updates elsewhere change only this table's state.
		MessageStatus messageStatus = new MessageStatus();
		messageStatus.setId(message.getId());
		messageStatus.setOwnerId(message.getOwnerId());
		messageStatus.setSenderId(message.getSenderId());
		messageStatus.setState(message.getState());
		messageStatus.setType(message.getType() + "");
		ContentValues putMessageStatus = ContentValueUtil
				.getDataValues(messageStatus);

		dataBaseMessage.insert("message_status_table", null, putMessageStatus);
	}

	/**
	 * Runs on the caller's database handle, so it sees rows inserted earlier in the same open
	 * transaction. An SQLException yields false, which lets the caller go on and insert.
	 */
	private boolean isHasData(String table, String messageIdString,
			SQLiteDatabase dataBaseMessage) {

		boolean flag = false;
		try {
			Cursor cursor = dataBaseMessage.query(table, new String[] { "*" },
					"id = ?", new String[] { messageIdString }, null, null,
					null);
			int added = cursor.getCount();
			cursor.close();
			flag = (added != 0);
		} catch (SQLException e) {
		}

		return flag;

	}

	/**
	 * 判断数据库中是否包含当前 消息的id
	 * 
	 * @param messageIdString
	 * @return
	 */
	private boolean isHasMessage(String messageIdString) {
		// Checks message_table through mDataBase. An SQLException gives false, so the caller
		// treats the message as new.
		SQLiteDatabase dataBase = mDataBase.getReadableDatabase();
		boolean flag = false;
		try {
			Cursor cursor = dataBase.query("message_table", new String[] { "*" },
					"id = ?", new String[] { messageIdString }, null, null,
					null);
			int added = cursor.getCount();
			cursor.close();
			flag = (added != 0);
		} catch (SQLException e) {

		}

		return flag;
	}

	/**
	 * 获取当前数据库中最后一条消息的id
	 * 
	 * @return
	 */
	private int getLastMessageID() {
		// Returns the largest id among rows not flagged as local inserts, over all owners. An
		// empty table gives max(id) NULL, which getInt reads as 0 and getMessageData treats as
		// "fetch initial page". A query error gives -1, and no fetch is made.
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		int id = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select max(id) from message_table where isInsertMsg<>1", null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				id = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			// 数据库操作异常
			e.printStackTrace();
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * 获取当前数据库中第一条消息的id
	 * 
	 * @return
	 */
	private int getFirstMessageID() {
		// Returns the smallest stored id of the current user: 0 when there are none, -1 on a query
		// error. loadMoreFormerMsgs sends it as the offset for the next older page.
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		int id = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select min(id) from message_table where ownerId=?",
					new String[] { PrefName.getCurrUserId() });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				id = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			// 数据库操作异常
			e.printStackTrace();
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * 
	 * @param lastCount
	 * @return
	 */
	public List<Message> loadMeetingWarning(int lastCount) {
		// Returns messages of types 42 to 47 owned by, but not sent by, the current user, newest
		// first. lastCount 0 means no limit; any other value is bound as the LIMIT.
		List<Message> dataList = new ArrayList<Message>();

		Cursor cursor = null;
		String sql = "select * from message_table where ownerId = ? and senderId <> ? and type in (42,43,44,45,46,47) order by timeStamp DESC";
		if (lastCount == 0) {
			cursor = mDataBase.rawQuery(sql, new String[] {
					PrefName.getCurrUserId(), PrefName.getCurrUserId() });

		} else {
			sql += " limit ?";
			cursor = mDataBase.rawQuery(sql, new String[] {
					PrefName.getCurrUserId(),
					PrefName.getCurrUserId(),
					Integer.valueOf(lastCount).toString() });
		}
		if (cursor.getCount() > 0) {
			dataList = (List<Message>) ContentValueUtil.mapperData(
					Message.class, cursor);
		}
		cursor.close();
		return dataList;

	}

	/**
	 * 
	 * @return
	 */
	public List<Message> loadSentMessage() {
		// Returns every message sent by the current user, newest first, with no ownerId filter and
		// no limit.
		List<Message> dataList = new ArrayList<Message>();

		Cursor cursor = mDataBase
				.rawQuery(
						"select * from message_table where senderId = ? order by timeStamp DESC",
						new String[] { PrefName.getCurrUserId() });
		if (cursor.getCount() > 0) {
			dataList = (List<Message>) ContentValueUtil.mapperData(
					Message.class, cursor);
		}
		cursor.close();
		return dataList;

	}

	/**
	 * 
	 * @param messageType1
	 * @param lastCount
	 * @return
	 */
	public List<Message> loadDatabase(String messageType1, String messageType2,
			int lastCount) {
		// Same shape as loadMeetingWarning, but for either of two given types. lastCount 0 returns
		// all matching rows.
		List<Message> dataList = new ArrayList<Message>();

		Cursor cursor = null;
		String sql = "select * from message_table where ownerId = ? and senderId <> ? and (type= ? or type = ?) order by timeStamp DESC";
		if (lastCount == 0) {
			cursor = mDataBase.rawQuery(sql, new String[] {
					PrefName.getCurrUserId(), PrefName.getCurrUserId(),
					messageType1, messageType2 });

		} else {
			sql += " limit ?";
			cursor = mDataBase.rawQuery(sql, new String[] {
					PrefName.getCurrUserId(), PrefName.getCurrUserId(),
					messageType1, messageType2,
					Integer.valueOf(lastCount).toString() });
		}
		if (cursor.getCount() > 0) {
			dataList = (List<Message>) ContentValueUtil.mapperData(
					Message.class, cursor);
		}
		cursor.close();
		return dataList;

	}

	/**
	 * 设置点击的消息为已读
	 * 
	 * @param messageId
	 */
	public void setMessageRead(String messageId) {
		// Order matters: the local status is set to read before the count is taken, so the unread
		// count sent with this id already excludes it. E.g. 5 unread before gives "4" sent.
		sb.append(messageId).append(",");
		isGroup = false;

		setMessageReadById(messageId);
		msgCount = getMsgSize();
		sendMsgByIdRequest(messageId, String.valueOf(msgCount));
		Util.print("set msg read:" + messageId);

	}

	/**
	 * 
	 * @param messageId
	 */
	public void setMessageReadById(String messageId) {
		// Local only: sets state "2" on the status row with this id, with no server call and no
		// badge update.
		ContentValues values = new ContentValues();
		values.put(MESSAGE_STATE, READ_STATE);
		mDataBase.update("message_status_table", values, MESSAGE_ID + " = ?",
				new String[] { messageId });

	}

	/**
	 * 设置分组已读
	 * 
	 * @param groupIdString
	 */
	public void setMsgReadByGroup(String groupIdString) {
		// One statement marks read every unread status row whose content row is in this group. The
		// server is then told with type 61, and the badge updater receives the new total from
		// getMsgAllSize.
		String batchReadSql = "update message_status_table set state=2 where id in (select b.id from message_content_table as a,message_status_table as b where a.id=b.id and a.groupId=?  and b.state=0)";
		mDataBase.execSQL(batchReadSql, new String[] { groupIdString });
		msgCount = getMsgSize();
		sendMsgReadByGroup(groupIdString);
		int allMsgCount = getMsgAllSize();
		BadgenumberUpdater.updateHuawei(allMsgCount);
		Util.print("setMsgReadByGroup:" + allMsgCount);

	}

	/**
	 * 设置单聊已读
	 * 
	 * @param sessionUserId
	 */
	public void setMsgReadBySession(String sessionUserId) {
		// Marks read every type 10 status row sent by this user. The current user's own sends are
		// already stored as read. The server is told with type 10, and the badge gets the new
		// total.
		ContentValues values = new ContentValues();
		values.put(MESSAGE_STATE, READ_STATE);
		mDataBase.update("message_status_table", values, MESSAGE_SENDERID
				+ " = ? and " + MESSAGE_TYPE + " = 10",
				new String[] { sessionUserId });
		sendMsgReadBySession(sessionUserId);
		int allMsgCount = getMsgAllSize();
		BadgenumberUpdater.updateHuawei(allMsgCount);
		Util.print("setMsgReadBySession:" + allMsgCount);
	}

	/**
	 * 获取最近使用人/群id和最近使用人
	 * 
	 * @param count
	 *            前多少条
	 */

	public List<Map<String, String>> getFavoriteId(int count) {
		// Ranks frequent contacts with two queries, each limited to count, so up to 2×count
		// entries can come back. Senders come first, then recipients strings not already listed.
		// With count 5: senders A(30), B(12) and recipients B(8), C(4) give A:30, B:12, C:4.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		try {

			Cursor cursor = null;

			// 先从 发送方/群 id 查找
			cursor = mDataBase
					.rawQuery(
							"select count(*) as count,senderId from message_table where ownerId = ? and senderId <> ? and senderId <> \"system\" group by senderId order by count DESC limit ?",
							new String[] { PrefName.getCurrUserId(),
									PrefName.getCurrUserId(),
									Integer.valueOf(count).toString() });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("id", cursor.getString(1));
					tempMap.put("message_count", cursor.getString(0));
					dataList.add(tempMap);
					cursor.moveToNext();
				}
				cursor.close();
			}

			// 再从 接收方 id 查找
			cursor = mDataBase
					.rawQuery(
							"select count(*) as count,recipients from message_table where ownerId = ? and recipients <> ? and senderId <> \"system\" group by recipients order by count DESC limit ?",
							new String[] { PrefName.getCurrUserId(),
									PrefName.getCurrUserId(),
									Integer.valueOf(count).toString() });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String idString = cursor.getString(1);
					// 增加是否存在检查
					boolean idIsExist = false;
					for (Map<String, String> map : dataList) {

						if (map.get("id").equals(idString)) {
							idIsExist = true;
							break;
						}

					}
					// 先去重
					if (!idIsExist) {

						Map<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("id", cursor.getString(1));
						tempMap.put("message_count", cursor.getString(0));
						dataList.add(tempMap);
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Builds the session list, one row per conversation, each with an unread count. messageType
	 * "0" takes the latest message per groupId. Any other value lists rows of that type only,
	 * grouped by groupId for 10 and 61. A lastCount above 0 adds a LIMIT.
	 */
	public List<Map<String, String>> loadMessage(String messageType,
			int lastCount) {
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		SQLiteDatabase dataBaseMessage = null;
		try {
			dataBaseMessage = mDataBase.getWritableDatabase();

			dataBaseMessage.beginTransaction();

			String sql = null;
			Cursor cursor = null;
			if (lastCount == 0) {
				// The two max(id) sets are joined by UNION. The first covers types other than 10,
				// 61, 11, 82 and 2000; the second covers 10, 61, 82 and 2000 outside group "-1".
				// Type 11 falls in neither set. The outer query orders the rows by timeStamp DESC.
				sql = "select *  from message_table where id in(select max(id) from message_table where type<>10 and type<>61 and type<>11 and type<>82 and type<>2000 and ownerId=? group by groupId\n"
						+ "UNION\n"
						+ "select max(id) from message_table where  ownerId=? and groupId<>'-1'  and (type=10 or type=61 or type=82 or type=2000) group by groupId) order by timeStamp DESC";
				if (messageType.equals("0")) {
					cursor = dataBaseMessage.rawQuery(sql, new String[] {
							PrefName.getCurrUserId(), PrefName.getCurrUserId() });
				} else {
					if (messageType.equals("10") || messageType.equals("61")) {
						sql = "select *  from message_table where ownerId=? and type=? and groupId<>'-1' group by groupId";
					} else {
						sql = "select *  from message_table where ownerId=? and type=?";
					}

					cursor = dataBaseMessage.rawQuery(sql + " order by timeStamp DESC,state DESC", new String[] {
							PrefName.getCurrUserId(), messageType });
				}
			} else {
				// In the limited form, the second set covers only types 10 and 61. Type 2000 rows
				// are grouped by the first set, and type 82 rows fall in neither.
				sql = "select *  from message_table where id in(select max(id) from message_table where type<>10 and type<>61 and type<>11 and type<>82 and ownerId=? group by groupId\n"
						+ "UNION\n"
						+ "select max(id) from message_table where  ownerId=? and groupId<>'-1' and (type=10 or type=61) group by groupId) order by timeStamp DESC " + " limit ?";

				if (messageType.equals("0")) {
					cursor = dataBaseMessage.rawQuery(sql, new String[] {
							PrefName.getCurrUserId(),
							PrefName.getCurrUserId(),
							Integer.valueOf(lastCount).toString() });

				} else {

					if (messageType.equals("10") || messageType.equals("61")) {
						sql = "select *  from message_table where ownerId=? and type=? and groupId<>'-1' group by groupId";
					} else {
						sql = "select *  from message_table where ownerId=? and type=?";
					}

					cursor = dataBaseMessage.rawQuery(sql + " order by timeStamp DESC limit ?", new String[] {
							PrefName.getCurrUserId(), messageType, Integer.valueOf(lastCount).toString() });

				}

			}

			// Each row becomes a map of its columns plus "sort" "0", and NOT_READ_COUNT is
			// computed per row by message type.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("id", cursor.getString(MESSAGE_ID_COLUMN_INDEX));
					String id = cursor.getString(MESSAGE_ID_COLUMN_INDEX);
					String messageTypeString = cursor.getString(MESSAGE_TYPE_COLUMN_INDEX);
					tempMap.put("type", messageTypeString);
					tempMap.put("content", cursor.getString(MESSAGE_CONTENT_COLUMN_INDEX));
					tempMap.put("timeStamp", cursor.getString(MESSAGE_TIMESTAMP_COLUMN_INDEX));
					String senderIdString = cursor.getString(MESSAGE_SENDERID_COLUMN_INDEX);
					final String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
					tempMap.put("senderId", senderIdString);
					tempMap.put("senderName", cursor.getString(MESSAGE_SENDERNAME_COLUMN_INDEX));
					tempMap.put("state", cursor.getString(MESSAGE_STATE_COLUMN_INDEX));
					tempMap.put("ext", cursor.getString(MESSAGE_EXT_COLUMN_INDEX));
					String recipientId = cursor.getString(MESSAGE_RECIPIENT_COLUMN_INDEX);
					tempMap.put("recipients", recipientId);
					tempMap.put("groupId", cursor.getString(cursor.getColumnIndex("groupId")));
					tempMap.put("sort", "0");
					// For type 10, when the latest message was sent by the current user, unread is
					// counted from its recipient. Owner u1's last message to u3 counts unread rows
					// from u3. Recipients "u3,u4" counts rows whose recipients equal that exact
					// string.
					if ("10".equals(messageTypeString)) {
						// 判断为单条 还是多条群发消息
						if (senderIdString.equals(PrefName.getCurrUserId())) {
							senderIdString = recipientId;

						}
						if (StringUtil.isNotBlank(recipientId) && recipientId.contains(",")) { // 不同人多条数据
							 sql = "select count(*) from message_table where recipients = ? and state = 0 and type = ? and ownerId = ?";
							senderIdString = recipientId;
							Util.print("here may be remove:####################################" );
						} else {
							sql = "select count(*) from message_table where senderId = ? and state = 0 and type = ? and ownerId = ?";
						}
						Cursor countCursor = dataBaseMessage.rawQuery(sql,
								new String[] { StringUtil.null2blank(senderIdString), "10", PrefName.getCurrUserId() });
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();
					} else if ("61".equals(messageTypeString)) // 群消息未读条数
					{
						// Group unread: state 0, type 61, not sent by the current user, same
						// groupId.
						Cursor countCursor = dataBaseMessage.rawQuery(
								"select count(*) from message_table where  state = 0  and senderId<>?"
										+ " and type = 61 and ownerId = ? and groupId=?",
								new String[] { PrefName.getCurrUserId(),
										PrefName.getCurrUserId(), groupId });
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();
					} else if ("82".equals(messageTypeString)
							|| "81".equals(messageTypeString)) { // 订阅 窗口服务
						// 类型未读条数
						Cursor countCursor = dataBaseMessage
								.rawQuery(
										"select count(*) from message_table where state = 0 and groupId = ? and ownerId = ?",
										new String[] { groupId,
												PrefName.getCurrUserId() });
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();

					} else if ("2000".equals(messageTypeString)) {
						Cursor countCursor = dataBaseMessage
								.rawQuery(
										"select count(*) from message_table where state = 0 and groupId = ? and ownerId = ?",
										new String[] { groupId,
												PrefName.getCurrUserId() });
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();

					} else { // 系统消息未读条数
						// Every other type gets the same total: all unread rows of the user
						// outside types 10, 61, 81, 82 and 2000.
						Cursor countCursor = dataBaseMessage
								.rawQuery(
										"select count(*) from message_table where state = 0 and type<>?"
												+ " and type<>? "
												+ "and type<>? "
												+ "and type<>? "
												+ "and type<>? "
												+ "and ownerId = ?",
										new String[] {
												"10",
												"61",
												"81",
												"82",
												"2000",
												PrefName.getCurrUserId() });
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();
					}
					dataList.add(tempMap);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The transaction only wrapped reads, so ending it without marking it successful changes
		// nothing.
		if (dataBaseMessage != null) {
			dataBaseMessage.endTransaction();
		}

		return dataList;
	}

	/**
	 * 获取会话最近的10条消息
	 * 
	 * @param userId
	 * @return
	 */
	public List<Message> getInitSessionMessages(String userId, boolean isGroup) {
		// Takes the 10 newest rows by id and inserts each at index 0, so the list ends oldest
		// first. Ids 100 down to 91 come back as 91..100. A single chat matches type 10 rows where
		// the user is sender or the exact recipients value; a group matches any type with that
		// groupId.
		List<Message> dataList = new ArrayList<Message>();
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		try {
			String sql = null;
			Cursor cursor = null;
			if (!isGroup) {
				sql = "select * from message_table where  ownerId = ? and (senderId = ? or recipients =?) and type=10 order by id DESC limit ?";

				cursor = dataBaseMessage.rawQuery(sql, new String[] {
						PrefName.getCurrUserId(), userId, userId, 10 + "" });

			} else {
				sql = "select * from message_table where ownerId = ? and groupId=? order by id DESC limit ?";

				cursor = dataBaseMessage.rawQuery(sql, new String[] {
						PrefName.getCurrUserId(), userId, 10 + "" });

			}

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message map = ContentValueUtil.mapperData(
							Message.class, cursor);
					dataList.add(0, map);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Returns the user's first type 82 message from this sender, or null when none exists or the
	 * query throws.
	 */
	public Message getMessagesBySenderId(String userId) {
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		Message map = null;
		try {
			String sql = null;
			Cursor cursor = null;

			sql = "select * from message_table where  ownerId = ? and senderId = ?  and type=82 limit 1";

			cursor = dataBaseMessage.rawQuery(sql,
					new String[] { PrefName.getCurrUserId(), userId });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					map = ContentValueUtil.mapperData(Message.class,
							cursor);

					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 获取会话中指定id之前的10条消息
	 * 
	 * @param userId
	 * @return
	 */
	public List<Message> getMoreSessionMessages(String userId,
			boolean isGroup, int id) {
		// Loads up to 10 rows with id below the given id, by timeStamp DESC, and reverses them to
		// ascending. An empty result means local history is exhausted; loadMoreSessionMessage then
		// turns to the server.
		List<Message> dataList = new ArrayList<Message>();
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		try {
			String sql = null;
			Cursor cursor = null;
			if (!isGroup) {
				sql = "select * from message_table where  ownerId = ? and (senderId = ? or recipients =?) and type=10 and id<? order by timeStamp DESC limit ?";

				cursor = dataBaseMessage.rawQuery(sql, new String[] {
						PrefName.getCurrUserId(), userId, userId, id + "",
						10 + "" });

			} else {
				sql = "select * from message_table where ownerId = ? and groupId=? and id<? order by timeStamp DESC limit ?";

				cursor = dataBaseMessage.rawQuery(sql, new String[] {
						PrefName.getCurrUserId(), userId, id + "", 10 + "" });

			}

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message map = ContentValueUtil.mapperData(
							Message.class, cursor);
					dataList.add(0, map);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataList;

	}

	/**
	 * 获取会话的全部消息
	 * 
	 * @param userId
	 * @return
	 */
	public List<Message> getSessionMessages(String userId, boolean isGroup) {
		// Returns the whole conversation, by timeStamp ascending, with no limit; single-chat
		// matching is the same as getInitSessionMessages.
		List<Message> dataList = new ArrayList<Message>();
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		try {
			String sql = null;
			Cursor cursor = null;
			if (!isGroup) {
				sql = "select * from message_table where  ownerId = ? and (senderId = ? or recipients =?) and type=10 order by timeStamp ASC";

				cursor = dataBaseMessage.rawQuery(sql, new String[] {
						PrefName.getCurrUserId(), userId, userId });

			} else {
				sql = "select * from message_table where ownerId = ? and groupId=? order by timeStamp ASC";

				cursor = dataBaseMessage.rawQuery(sql, new String[] {
						PrefName.getCurrUserId(), userId });

			}

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message map = ContentValueUtil.mapperData(
							Message.class, cursor);
					dataList.add(map);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataList;
	}

	/**
	 * 获取会话中id大于maxId的新消息
	 * 
	 * @param maxId
	 * @param userId
	 * @return
	 */
	public List<Message> getNewSessionMessages(String maxId, String userId,
			boolean isRoom) {
		// Returns messages with id above maxId, ascending. In a single chat only messages from the
		// other user (type 10) match, so the current user's own sends are not returned.
		List<Message> messages = new ArrayList<Message>();
		String sql = null;

		if (isRoom) {
			sql = "select * from message_table where ownerId = ? and groupId = ? and id > ? order by timeStamp ASC";
		} else {

			sql = "select * from message_table where ownerId = ? and senderId = ? and id > ? and type=10 order by timeStamp ASC";
		}
		Cursor cursor = mDataBase.rawQuery(sql, new String[] {
				PrefName.getCurrUserId(), userId, maxId });

		if (cursor.getCount() > 0) {
			messages = (List<Message>) ContentValueUtil.mapperData(
					Message.class, cursor);
		}
		cursor.close();
		return messages;
	}

	/**
	 * 设置当前联系人的所有消息为已读状态
	 * 
	 * @param currentIdString
	 */
	public void setMessageReadBySendId(String currentIdString) {
		// Marks type 10 messages from this sender read locally. It then reports a batch read of
		// type "10" with this target and the recomputed unread count.
		setMessageByGroup(currentIdString);
		msgCount = getMsgSize();

		sendMsgTargetRequest("10", currentIdString,
				String.valueOf(msgCount));

	}

	/**
	 * 批量设置消息已读
	 * 
	 * @param userId
	 *            消息类型
	 * @param target
	 * @param msgCount
	 */
	private void sendMsgTargetRequest(String userId, String target,
			String msgCount) {
		// The first argument is used as the message type. "System" selects the readAllSysMsg path
		// with empty type and target; any other value uses BATCH_READ_MSG with type and target.
		// The null callback means the result is never examined.
		UpdateMessage updateMessage = new UpdateMessage();
		String pro = "/helper/msg/readAllSysMsg";
		if (userId.equals("System")) {
			pro = "/helper/msg/readAllSysMsg";
			updateMessage.setMsgType("");
			updateMessage.setTarget("");
			updateMessage.setUnReadSize(msgCount);
		} else {
			pro = AppSession.BATCH_READ_MSG;
			updateMessage.setMsgType(userId);
			updateMessage.setTarget(target);
			updateMessage.setUnReadSize(msgCount);
		}

		SharedPreferences sp = MyApplication.getPref();
		String ipaddress = sp.getString("serverURL",
				"https://m.msgserver.example");
		String url = ipaddress + pro;
		HttpProtocolService.sendProtocol(url, updateMessage,
				"GET", ProtocolType.BASE, null);

	}

	/**
	 * 按消息id设置消息已读
	 * 
	 * @param msgId
	 * @param msgCount
	 */
	private void sendMsgByIdRequest(String msgId, String msgCount) {
		// Reports one message read by id together with the unread count; the null callback leaves
		// the result unexamined.
		UpdateMsgRead updateMessage = new UpdateMsgRead();
		String pro = "/helper/msg/readMsgById";
		updateMessage.setMsgId(msgId);

		updateMessage.setUnReadSize(msgCount);

		SharedPreferences sp = MyApplication.getPref();
		String ipaddress = sp.getString("serverURL",
				"https://m.msgserver.example");
		String url = ipaddress + pro;
		HttpProtocolService.sendProtocol(url, updateMessage,
				"GET", ProtocolType.BASE, null);

	}

	/**
	 * Sets state "2" on every type 10 status row from this sender; it is local only.
	 */
	public void setMessageByGroup(String currentIdString) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_STATE, READ_STATE);
		mDataBase.update("message_status_table", values, MESSAGE_SENDERID
				+ " = ? and " + MESSAGE_TYPE + " = 10",
				new String[] { currentIdString });

	}

	/**
	 * 获取未读消息的条数
	 */
	public int getUnreadMsgCount() {
		// Counts every unread row of the user, including the types that getMsgAllSize leaves out.
		// An SQLiteException gives -1.
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = mDataBase
					.rawQuery(
							"select count(*) from message_table where state = 0 and ownerId = ?",
							new String[] { PrefName.getCurrUserId() });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		}
		return count;
	}

	/**
	 * 得到未读消息发送人数量
	 */
	public int getUnreadMsgSenderCount() {
		// Counts distinct senders with at least one unread message for the user; an
		// SQLiteException gives -1.
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = mDataBase
					.rawQuery(
							"select count(distinct senderId) from message_table where state = 0 and ownerId = ?",
							new String[] { PrefName.getCurrUserId() });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		}
		return count;
	}

	/**
	 * 设置所有消息为已读
	 */
	public void setAllMessageRead() {
		// Marks every status row of the current user read; local only, with no server call or
		// badge update.
		ContentValues values = new ContentValues();
		values.put(MESSAGE_STATE, READ_STATE);
		mDataBase.update("message_status_table", values, MESSAGE_OWNERID + " = ?",
				new String[] { PrefName.getCurrUserId() });
	}

	/**
	 * 
	 * 删除当前会话的消息
	 * 
	 * @param groupId
	 */
	public void deleteMsg(String groupId) {
		// Removes content rows only. Any status rows for the same ids remain in
		// message_status_table.
		String sql = "delete from message_content_table where groupId=?";
		mDataBase.execSQL(sql, new Object[] { groupId });
	}

	public void deleteMsgById(String id) {
		String sql = "delete from message_content_table where id=?";
		mDataBase.execSQL(sql, new Object[] { id });
	}

	/**
	 * 
	 * 删除此用户的所有消息
	 * 
	 * @param userId
	 */
	public void deleteuserMsg(String userId) {
		// Removes type 10 rows where the user is sender or the exact recipients value;
		// multi-recipient rows such as "u3,u4" are not matched.
		String sql = "delete from message_content_table where type=10 and (senderId=? or recipients=?)";
		mDataBase.execSQL(sql, new Object[] { userId, userId });
	}

	/**
	 * 保存已加载信息
	 * 
	 * @param type
	 * @param content
	 * @param state
	 */
	public void saveLoadCache(String type, String content, String state) {
		// Appends a cache row for the current user with no duplicate check; isContent reports
		// whether a content value is already stored.
		String sql = "INSERT into message_cache(type,content, state,ownerId) VALUES(?,?,?,?)";

		mDataBase.execSQL(sql, new Object[] { type, content, state,
				PrefName.getCurrUserId() });
	}

	/**
	 * 
	 * 判断更新环境数据即可中是否存在
	 * 
	 * @param content
	 * @return
	 */
	public boolean isContent(String content) {
		// Looks up cache rows of the current user with this exact content. Exceptions are printed
		// and give false.
		String sql = "select * from message_cache where ownerId=? and content=?";
		boolean isFlag = false;
		try {
			Cursor cursor = mDataBase.rawQuery(sql, new String[] {
					PrefName.getCurrUserId(), content });
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			if (0 == count) {
				isFlag = false;
			} else {
				isFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFlag;

	}

	/**
	 * 取出更新缓存表中数据
	 * 
	 * @return
	 */
	public List<Map<String, String>> getCache() {
		// Returns every cache row of the current user as a map keyed by column name, or an empty
		// list when there are none or the query fails.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		try {
			String sql = "select * from message_cache where ownerId=?";
			Cursor cursor = mDataBase.rawQuery(sql,
					new String[] { PrefName.getCurrUserId() });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("id",
							cursor.getString(cursor.getColumnIndex("id")));
					tempMap.put("type",
							cursor.getString(cursor.getColumnIndex("type")));
					tempMap.put("content", cursor.getString(cursor
							.getColumnIndex("content")));
					tempMap.put("state",
							cursor.getString(cursor.getColumnIndex("state")));
					tempMap.put("ownerId",
							cursor.getString(cursor.getColumnIndex("ownerId")));
					dataList.add(tempMap);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;

	}

	/**
	 * 删除更新缓存中的数据
	 * 
	 * @param id
	 */
	public void deleteCache(String id) {
		String sql = "delete from message_cache where id=?";
		mDataBase.execSQL(sql, new Object[] { id });
	}

	/**
	 * 删除当前用户的消息
	 */
	public void deleteOldData() {
		// Removes all content rows of the current user; clearMsgs runs the same statement.
		String sql = "delete from message_content_table where ownerId=?";
		mDataBase.execSQL(sql, new Object[] { PrefName.getCurrUserId() });
	}

	/**
	 * 
	 * 得到未读消息的总数
	 */
	public String getMsgSize() {

		// String form of getMsgAllSize, as sent in the unread-size field of the read requests.
		return getMsgAllSize() + "";

	}

	/**
	 * 获取未读消息总数
	 */
	public int getMsgAllSize() {
		// Unread total used for the server reports and the badge. It leaves out types 81, 90, 91
		// and 92. A query failure returns 0.
		String sql = "select count(*) s from message_table where state = 0 "
				+ "and ownerId =? and type<>81 and type<>90 and type<>91 and type<>92";
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		Cursor countCursor = null;
		int count = 0;
		try {
			countCursor = dataBaseMessage
					.rawQuery(sql, new String[] { PrefName.getCurrUserId() });
			countCursor.moveToFirst();
			count = countCursor.getInt(0);
		} catch (Exception e) {

			e.printStackTrace();
			return count;
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
		}

		return count;
	}

	/**
	 * 设置服务号所有
	 * 
	 * @param type
	 */
	public void setPubMessage(String type) {

		// Marks read every unread status row whose message was sent by the given id, despite the
		// parameter name; local only.
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		String batchReadSql = "update message_status_table set state=2 where id in (select b.id from message_content_table as a,message_status_table as b where a.id=b.id and a.senderId=?  and b.state=0)";
		dataBaseMessage.execSQL(batchReadSql, new String[] { type });

	}

	/**
	 * Marks read every unread status row in this groupId; local only.
	 */
	public void setPubServiceMessage(String groupId) {

		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		String batchReadSql = "update message_status_table set state=2 where id in (select b.id from message_content_table as a,message_status_table as b where a.id=b.id and a.groupId=?  and b.state=0)";
		dataBaseMessage.execSQL(batchReadSql, new String[] { groupId });

	}

	public void deleteAccountMsg(String account) {
		// Removes the current user's content rows sent by this account.
		String sql = "delete from message_content_table where senderId = ? and ownerId = ?";
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		dataBaseMessage.execSQL(sql,
				new Object[] { account, PrefName.getCurrUserId() });
	}

	/**
	 * 获取系统消息
	 */
	public List<Message> loadSystem(String type, String groupId, int lastCount) {
		// A blank type returns the user's rows in groupId, leaving out types 90 to 92. A non-blank
		// type runs "type BETWEEN type AND groupId" with no owner filter, so groupId acts as the
		// upper bound: loadSystem("90", "92", 0) returns types 90 to 92. A lastCount above 0
		// limits the rows.
		List<Message> dataList = new ArrayList<Message>();
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		if (0 == lastCount) {
			if (StringUtil.isBlank(type)) {
				String sql = "select * from message_table where ownerId = ? "
						+ " and groupId = ? and type<>91"
						+ " and type<>90"
						+ " and type<>92"
						+ " order by timeStamp DESC";
				dataList = mDataBase.findAll(Message.class, sql, new String[] {
						PrefName.getCurrUserId(), groupId});
			} else {
				String sql = "select * from message_table where type BETWEEN ? "
						+ "AND ? order by timeStamp DESC";
				dataList = mDataBase.findAll(Message.class, sql, new String[] {
						type, groupId });
			}
		} else {
			if (StringUtil.isBlank(type)) {
				String sql = "select * from message_table where ownerId = ? "
						+ "and groupId = ?  and type<>91"
						+ " and type<>90"
						+ " and type<>92"
						+ " order by timeStamp DESC limit ?";
				dataList = mDataBase.findAll(Message.class, sql, new String[] {
						PrefName.getCurrUserId(),groupId,
						Integer.valueOf(lastCount).toString() });
			} else {
				String sql = "select * from message_table where type BETWEEN ? AND ? order by timeStamp DESC limit ?";
				dataList = mDataBase
						.findAll(Message.class, sql, new String[] {
								type, groupId,
								Integer.valueOf(lastCount).toString() });
			}
		}
		return dataList;
	}

	/**
	 * Returns the current user's message with this id through findByObject, cast to Message.
	 */
	public Message loadMesssage(String id) {
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		String sql = "select * from message_table where ownerId = ? and id = ? ";
		return (Message) mDataBase.findByObject(Message.class, sql,
				new String[] { PrefName.getCurrUserId(), id });
	}

	/**
	 * 设置服务号session排序
	 * 
	 * @param groupId
	 * @param type
	 */
	public void saveSort(String type, String groupId) {

		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		// Appends a (type, groupId) row to message_sort without checking for an existing one.
		String sql = "insert into message_sort(type,groupId) values(?,?)";
		dataBaseMessage.execSQL(sql, new Object[] { type, groupId });

	}

	/**
	 * Reads every message_sort row, for all users, as maps. The cursor is closed in finally even
	 * when mapping throws.
	 */
	public List<Map<String, String>> getSort() {
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		Cursor cursor = dataBaseMessage.rawQuery(
				"select * from message_sort", new String[] {});
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("type",
							cursor.getString(cursor.getColumnIndex("type")));
					map.put("groupId", cursor.getString(cursor
							.getColumnIndex("groupId")));
					list.add(map);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return list;
	}

	/**
	 * Deletes the group's content rows and its sort rows in one transaction. If either statement
	 * throws, endTransaction rolls both back and the exception propagates.
	 */
	public void deleteMsgTarget(String groupId) {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		String sql = "delete from message_sort where groupId=?";
		db.beginTransaction();
		try {
			db.execSQL("delete from message_content_table where groupId=?",
					new Object[] { groupId });
			db.execSQL(sql, new Object[] { groupId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 删除服务号session排序
	 * 
	 * @param groupId
	 * @param type
	 */
	public void deleteSort(String type, String groupId) {

		// Deletes every sort row with this groupId; type is not used in the statement.
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		String sql = "delete from message_sort where groupId=?";
		dataBaseMessage.execSQL(sql, new Object[] { groupId });

	}

	/**
	 * 设置订阅号消息为已读
	 */
	public void setMessageReadAccount() {
		// msgCount is taken before the update. Type 81 is outside getMsgAllSize's count anyway, so
		// the value would be the same after it. The update marks all type 81 status rows read, for
		// every owner.
		msgCount = getMsgSize();
		ContentValues values = new ContentValues();
		values.put(MESSAGE_STATE, READ_STATE);
		mDataBase.update("message_status_table", values, MESSAGE_TYPE + " = 81", new String[0]);

	}

	/**
	 * 模糊查询消息
	 * 
	 * @param key
	 * @return
	 */
	public List<Map<String, String>> loadMessageLike(String key) {
		// Search over the latest message per groupId of the current user, joined to contact_table
		// on recipients; rows without a matching contact drop out. Own messages match on content
		// or contact name, others on content or senderName. Key "会议" becomes the pattern "%会议%".
		// Unread counts follow loadMessage's rules.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		SQLiteDatabase dataBaseMessage = null;
		try {
			dataBaseMessage = mDataBase.getWritableDatabase();

			dataBaseMessage.beginTransaction();

			String sql = "select * from message_table join contact_table "
					+ "on message_table.recipients=contact_table.id where "
					+ "message_table.id in (select max(id) from message_table where ownerId=? group by groupId) "
					+ "and (message_table.senderId=? and (message_table.content like ? or contact_table.name like ?) or "
					+ "message_table.senderId<>? and (message_table.content like ? or message_table.senderName like ?)) "
					+ "order by message_table.timeStamp DESC";

			Cursor cursor = null;
			// Any key containing either character is replaced by the literal "system" before the
			// patterns are built.
			if (key.contains("系") || key.contains("统")) {
				key = "system";
			}
			cursor = dataBaseMessage.rawQuery(sql, new String[] {
					PrefName.getCurrUserId(), PrefName.getCurrUserId(),
					"%" + key + "%", "%" + key + "%",
					PrefName.getCurrUserId(), "%" + key + "%",
					"%" + key + "%" });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("id", cursor.getString(MESSAGE_ID_COLUMN_INDEX));
					String id = cursor.getString(MESSAGE_ID_COLUMN_INDEX);
					String messageTypeString = cursor.getString(MESSAGE_TYPE_COLUMN_INDEX);
					tempMap.put("type", messageTypeString);
					tempMap.put("content", cursor.getString(MESSAGE_CONTENT_COLUMN_INDEX));
					tempMap.put("timeStamp", cursor.getString(MESSAGE_TIMESTAMP_COLUMN_INDEX));
					String senderIdString = cursor.getString(MESSAGE_SENDERID_COLUMN_INDEX);
					final String groupId = cursor.getString(cursor.getColumnIndex("groupId"));					
					tempMap.put("senderId", senderIdString);
					tempMap.put("senderName", cursor.getString(MESSAGE_SENDERNAME_COLUMN_INDEX));
					tempMap.put("state", cursor.getString(MESSAGE_STATE_COLUMN_INDEX));
					tempMap.put("ext", cursor.getString(MESSAGE_EXT_COLUMN_INDEX));
					String recipientId = cursor.getString(MESSAGE_RECIPIENT_COLUMN_INDEX);
					tempMap.put("recipients", recipientId);
					tempMap.put("groupId", cursor.getString(cursor.getColumnIndex("groupId")));
					tempMap.put("sort", "0");
					if ("10".equals(messageTypeString)) {
						// 判断为单条 还是多条群发消息
						if (senderIdString.equals(PrefName.getCurrUserId())) {
							senderIdString = recipientId;
						}
						if (recipientId.contains(",")) {
							sql = "select count(*) from message_table where recipients = ? and state = 0 and type = ? and ownerId = ?";
							senderIdString = recipientId;
						} else {
							sql = "select count(*) from message_table where senderId = ? and state = 0 and type = ? and ownerId = ?";

						}
						Cursor countCursor = dataBaseMessage.rawQuery(sql,
								new String[] { senderIdString,
										"10",
										PrefName.getCurrUserId() });
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();
					} else if ("61".equals(messageTypeString)) // 群消息未读条数
					{
						Cursor countCursor;
						// A type 61 row from "group_system" counts only itself: 1 when it is
						// unread and not the user's own, else 0.
						if (senderIdString.equals("group_system")) {
							countCursor = dataBaseMessage
									.rawQuery(
											"select count(*) from message_table where  state = 0  and senderId<>?"
													+ " and type = 61 and ownerId = ? and id=?",
											new String[] {
													PrefName.getCurrUserId(),
													PrefName.getCurrUserId(), id });
						} else {
							countCursor = dataBaseMessage
									.rawQuery(
											"select count(*) from message_table where  state = 0  and senderId<>?"
													+ " and type = 61 and ownerId = ? and groupId=?",
											new String[] {
													PrefName.getCurrUserId(),
													PrefName.getCurrUserId(),
													groupId });
						}
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();
					} else if ("82".equals(messageTypeString)
							|| "81".equals(messageTypeString)) { // 订阅 窗口服务
																	// 类型未读条数
						Cursor countCursor = dataBaseMessage
								.rawQuery(
										"select count(*) from message_table where state = 0 and groupId = ? and ownerId = ?",
										new String[] { groupId,
												PrefName.getCurrUserId() });
						countCursor.moveToFirst();
						tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
						countCursor.close();
					} else { // 系统消息未读条数
						if ("81".equals(messageTypeString)
								|| "82".equals(messageTypeString)) {
							Cursor countCursor = dataBaseMessage
									.rawQuery(
											"select count(*) from message_table where state = 0 and groupId = ? and ownerId = ?",
											new String[] { groupId,
													PrefName.getCurrUserId() });
							countCursor.moveToFirst();
							tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
							countCursor.close();
						} else {
							// Types outside 10, 61, 81 and 82 get the unread count of the "System"
							// group.
							Cursor countCursor = dataBaseMessage
									.rawQuery(
											"select count(*) from message_table where state = 0 and groupId ='System'"
													+ " and ownerId = ?",
											new String[] { PrefName
													.getCurrUserId() });
							countCursor.moveToFirst();
							tempMap.put(NOT_READ_COUNT, countCursor.getString(0));
							countCursor.close();
						}
					}
					dataList.add(tempMap);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The transaction only wrapped reads, so ending it without success rolls back nothing.
		if (dataBaseMessage != null) {
			dataBaseMessage.endTransaction();
		}

		return dataList;
	}

	public void setMessageReadBySystem() {

		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		// Marks read every unread status row in the "System" group, for all owners.
		String batchReadSql = "update message_status_table set state=2 where id in (select b.id from message_content_table as a,message_status_table as b where a.id=b.id and a.groupId='System'  and b.state=0)";
		dataBaseMessage.execSQL(batchReadSql);

	}

	/**
	 * Receives true once a non-null response to the shared fetch has been handled, and false on
	 * failure or error.
	 */
	public interface OnMsgUpdateComplete {
		/**
		 * 更新完成之后的回调
		 * 
		 * @param status
		 */
		public void onComplate(boolean status);
	}

	/**
	 * Receives the result of a session page request: noMoreMessage for an empty page,
	 * loadedMessages with the stored, decrypted list, and loadedError with text on failure.
	 */
	public interface LoadMoreMessage {

		public void loadedMessages(List<Message> messages);

		public void loadedError(String error);

		public void noMoreMessage();

	}

	/**
	 * The value from isNeedAddNotify drives both steps. When true, the fetch runs without sound
	 * and a notification with msg is shown. When false, the fetch may play the sound and no
	 * notification is shown.
	 */
	public static void updateMessageByPush(Context context, String msg) {
		Log.i("pushservice", "recieve action message: " + msg);
		boolean isNeedNotify = isNeedAddNotify(context);
		MessageDataUpdate.getInstance().updateMessageData(isNeedNotify);

		// 是否显示消息
		if (isNeedAddNotify(context)) {
			NewMessageNotify mesageNotify = new NewMessageNotify(context);
			mesageNotify.setMsgContent(msg);
			// 显示通知
			mesageNotify.show();
		}
	}

	private static boolean isNeedAddNotify(Context context) {
		return Util.isNotShowRun(context);
	}

	public static void playSound(final int sound,
			final int number) {

		// Honors the "msgSound" preference, default true. SoundPool.load is asynchronous, so the
		// first call plays from the load-complete listener; later calls play loadId at once.
		boolean isRing = MyApplication.getPref().getBoolean("msgSound", true);
		if (isRing) {
			if (soundPool == null) {
				soundPool = new SoundPool(5, AudioManager.STREAM_RING, 0);
				loadId = soundPool.load(
						MyApplication.getContext(),
						R.raw.notify, 1);
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						// Plays only when the finished sample is the notification sound and the
						// load status is 0.
						if (loadId == sampleId) {
							if (status == 0) {// 0为成功
								soundPool.play(loadId, 1, 1, 1, 0, 1);
							}
						}
					}
				});

			} else {
				soundPool.play(loadId, 1, 1, 1, 0, 1);
			}
		}
	}

	/**
	 * These wrappers fix the type sent to sendBatchReadMsg: 81 here, 82 for service accounts, 61
	 * for groups, 10 for single chats.
	 */
	public void sendMsgReadByPublicAccountOrder(String senderId) {
		sendBatchReadMsg("81", senderId);

	}

	public void sendMsgReadByPublicAccountService(String senderId) {
		sendBatchReadMsg("82", senderId);
	}

	public void sendMsgReadByGroup(String groupId) {
		sendBatchReadMsg("61", groupId);
	}

	public void sendMsgReadBySession(String senderId) {
		sendBatchReadMsg("10", senderId);
	}

	public void sendMsgReadSystemById(String msgid) {
		sendReadMsgById(msgid);
	}

	/**
	 * 批量更新消息状态
	 * 
	 * @param senderId
	 */
	private void sendBatchReadMsg(String type, String senderId) {
		// The unread count is read at send time, so callers update local state first, as
		// setMsgReadByGroup does. The null callback leaves the server result unexamined.
		UpdateMessage updateMessage = new UpdateMessage();
		String pro = AppSession.BATCH_READ_MSG;

		updateMessage.setMsgType(type);
		updateMessage.setTarget(senderId);
		updateMessage.setUnReadSize(getMsgSize());

		SharedPreferences sp = MyApplication.getPref();
		String ipaddress = sp.getString("serverURL",
				"https://m.msgserver.example");
		String url = ipaddress + pro;
		HttpProtocolService.sendProtocol(url, updateMessage,
				"GET", ProtocolType.BASE, null);

	}

	/**
	 * 按消息id更新消息状态
	 * 
	 * @param msgId
	 */
	private void sendReadMsgById(String msgId) {
		// Sends one id with the current unread count. An empty id, as used by
		// updateMsgUnRdCountToServer, sends just the count.
		UpdateMsgRead updateMessage = new UpdateMsgRead();
		String pro = "/helper/msg/readMsgById";

		updateMessage.setMsgId(msgId);

		updateMessage.setUnReadSize(getMsgSize());

		SharedPreferences sp = MyApplication.getPref();
		String ipaddress = sp.getString("serverURL",
				"https://m.msgserver.example");
		String url = ipaddress + pro;
		HttpProtocolService.sendProtocol(url, updateMessage,
				"GET", ProtocolType.BASE, null);
	}

	/**
	 * 向服务器更新消息未读条数
	 */
	public static void updateMsgUnRdCountToServer() {
		// Uses a new instance rather than getInstance; only the database and the server call are
		// involved, not the shared fetch flags.
		new MessageDataUpdate(MyApplication.getContext()).sendReadMsgById("");
	}

	public void setPubServiceMessageRead(String groupId) {
		SQLiteDatabase dataBaseMessage = mDataBase.getWritableDatabase();
		String batchReadSql = "update message_status_table set state=2 where id in (select b.id from message_content_table as a,message_status_table as b where a.id=b.id and a.groupId=?  and b.state=0)";
		dataBaseMessage.execSQL(batchReadSql, new String[] { groupId });
	}

	/**
	 * 读取会话的更多消息，本地没有时从服务器获取
	 * 
	 * @param userId
	 * @param isRoom
	 * @param firstMsgId
	 * @return
	 */
	public List<Message> loadMoreSessionMessage(String userId, boolean isRoom,
			int firstMsgId, LoadMoreMessage loadMoreMessage) {

		// Returns the local page when there is one. Otherwise it returns null, and the server's
		// answer arrives later through loadMoreMessage, so callers must handle null. An
		// IOException is reported as loadedError("").
		List<Message> moreMessages = null;
		// 从本地加载数据
		List<Message> msgs = getMoreSessionMessages(userId, isRoom, firstMsgId);
		if (msgs == null || msgs.size() <= 0) {
			// 本地没有 从服务器获取
			try {
				loadSessionMessageFromServer(loadMoreMessage, userId, isRoom,
						firstMsgId);
			} catch (IOException e) {
				e.printStackTrace();
				if (loadMoreMessage != null) {
					loadMoreMessage.loadedError("");
				}
			}

		} else {
			moreMessages = msgs;
		}

		return moreMessages;
	}

	/**
	 * 从服务器 获取会话消息
	 * 
	 * @param loadMoreMessage
	 * @param userId
	 * @param isRoom
	 * @param firstMsgId
	 * @throws IOException
	 */
	private synchronized void loadSessionMessageFromServer(
			LoadMoreMessage loadMoreMessage, String userId, boolean isRoom,
			int firstMsgId) throws IOException {
		// Asks the session endpoint for 10 messages of type 61 (room) or 10 before firstMsgId with
		// this target. The callback stores them as server rows before handing the list to the
		// page.
		GetSessionMessage session = new GetSessionMessage();
		session.setSize(LOCAL_MESSAGE_LENGTH);
		session.setType(isRoom ? 61 : 10);
		session.setOffsetId(firstMsgId);
		session.setTarget(userId);
		RequestResult getMoreMessageResult = new RequestResult() {
			@Override
			public void onSuccess(Object response) {
				MessageResult messageResponse = (MessageResult) response;
				if (null != messageResponse) {
					List<MsgResult> messages = messageResponse.getData();
					List<Message> messageList = MessageDataTools.messageByJson(messages);
					decodeMessages(messageList);
					if (messageList != null && messageList.size() != 0) {
						insertMessages(messageList, false);
					}
					// 消息插入完成以后 给页面赋值
					if (loadMoreMessage != null) {
						if (messageList == null || messageList.size() == 0) {
							loadMoreMessage.noMoreMessage();

						} else {
							loadMoreMessage.loadedMessages(messageList);
						}
					}
				}
			}

			@Override
			public void onFailure(CharSequence failure) {
				if (loadMoreMessage != null) {
					loadMoreMessage.loadedError(failure.toString());
				}
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				if (loadMoreMessage != null) {
					loadMoreMessage.loadedError(MyApplication.getContext()
							.getString(R.string.connect_server_error));
				}
			}
		};

		// The base address here comes from PrefName.getServerUrl, not from the "serverURL"
		// preference read elsewhere.
		String getMessageUrl = PrefName.getServerUrl()
				+ "/helper/msg/getSessionMsgs";
		HttpProtocolService.sendProtocol(getMessageUrl, session, "GET",
				ProtocolType.MESSAGE, getMoreMessageResult);

	}

	/**
	 * 消息解密
	 * 
	 * @param messages
	 */
	protected void decodeMessages(List<Message> messages) {
		// Only TEXT_CYBER_AES content is changed. It is decrypted with the key from
		// ServerConfigCache and switched to TEXT_PLAIN, so insertMessages stores plain text and a
		// second pass leaves the message alone.
		if (messages == null) {
			return;
		}
		for (Message message : messages) {
			// A message with no content type is skipped and left as received; the messages after
			// it are still decoded.
			if (null == message.getContentType()) {
				continue;
			}
			switch (message.getContentType()) {

			case TEXT_CYBER_AES:
				String original = message.getContent();
				Util.print("decoder message, original msg is:" + original);
				String aesKey = ServerConfigCache.getMsgAesKey();
				String result = MsgAESUtil.Decrypt(original, aesKey);
				Util.print("decoder message, result msg is:" + result);
				message.setContent(result);
				message.setContentType(MsgContentType.TEXT_PLAIN);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 程序初始化消息 初始化消息
	 */
	public synchronized void initMessages() {
		// Deletes the user's content rows, then requests the newest 100 through the shared
		// callback. The callback's needGetData check and isUpdateing reset therefore also run
		// afterwards.
		isPush = true;
		Log.i(LOG_TAG, "开始初始化消息");
		
		clearMsgs();

		GetMessage getMessageParams = new GetMessage();

		int offsetid = Integer.MAX_VALUE;

		getMessageParams.setOffsetId("" + offsetid);
		getMessageParams.setDir("-1");
		getMessageParams.setLength("" + MESSAGE_LENGTH);

		startGetMessage(getMessageParams);

	}
	
	/**
	 * Removes all content rows of the current user before the initial load.
	 */
	private void clearMsgs() {
		String sql = "delete from message_content_table where ownerId=?";

		mDataBase.execSQL(sql, new Object[] { PrefName.getCurrUserId() });
	}

	/**
	 * 延迟20秒后开始获取更多历史消息
	 */
	public void startLoadMoreFormerMsgs() {
		// Waits 20 s on a new thread before paging older history. An interruption only ends the
		// wait early; paging still starts.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(20*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				loadMoreFormerMsgs();
			}
		}).start();
	}
	
	/**
	 * Counts requests made by loadMoreFormerMsgs over this instance's lifetime. The shown code
	 * never resets it, so the limit of 19 covers all calls together.
	 */
	private int loadMoreFormerMsgCount = 0;
	
	/**
	 * 开始获取更多历史消息
	 */
	public void loadMoreFormerMsgs() {
		// Pages older history: the offset is the user's smallest stored id, dir -1, length 100.
		// Every non-empty page is stored, broadcast and followed by the next request. Count 1 is
		// the first request, and the chain continues while the count is below 19, giving at most
		// 19 requests. An empty page or any failure ends it.
		loadMoreFormerMsgCount++;
		isPush = true;
		Log.i(LOG_TAG, "开始获取更多的历史消息");

		GetMessage getMessageParams = new GetMessage();

		int dir = -1;
		int length = MESSAGE_LENGTH;
		int offsetid = getFirstMessageID();
		getMessageParams.setOffsetId("" + offsetid);
		getMessageParams.setDir("" + dir);
		getMessageParams.setLength("" + length);

		RequestResult getMessageResult = new RequestResult() {
			@Override
			public void onSuccess(Object response) {
				MessageResult messageResponse = (MessageResult) response;
				if (messageResponse != null) {
					List<MsgResult> messages = messageResponse.getData();
					List<Message> messageList = MessageDataTools.messageByJson(messages);
					decodeMessages(messageList);
					insertMessages(messageList, false);
					// 发送广播通知 窗体更新界面
					Intent intent = new Intent("messageupdatecomplate");
					boolean flag = false;
					// The broadcast goes out only for a non-empty page, with flag false and no
					// message list extra.
					if (messages != null && messages.size() > 0) {
						Log.i(LOG_TAG, "获取到更多的历史消息：" + messages.size() + "条，发送广播");
						Bundle mBundle = new Bundle();

						mBundle.putBoolean("flag", flag);
						intent.putExtras(mBundle);
						mContext.getApplicationContext().sendBroadcast(intent);
						
						if(loadMoreFormerMsgCount < INIT_LOAD_MORE_FORMER_MSG_TIMES) {
							loadMoreFormerMsgs();
						} else {
							Log.i(LOG_TAG, "达到初始化消息数量上限，初始化消息完成");
						}
					} else {
						Log.i(LOG_TAG, "没有更多的历史消息了，初始化消息完成");
					}
				} 
			}

			@Override
			public void onFailure(CharSequence failure) {
			}

			@Override
			public void OnErrorResult(CharSequence error) {
			}
		};

		startGetMessage(getMessageParams, getMessageResult);
	}

	/**
	 * 获取更多的会话
	 */
	public synchronized void getMoreSessions(int offset, final LoadMoreMessage loadMore) {
		// Requests 20 sessions starting at offset. Results are stored as server rows, then
		// delivered through loadMore, just as in loadSessionMessageFromServer.
		GetMoreSession getMoreSession = new GetMoreSession();
		getMoreSession.setOffset(offset);
		getMoreSession.setSize(LOCAL_MORE_SESSION_LENGTH);

		RequestResult getMoreMessageResult = new RequestResult() {
			@Override
			public void onSuccess(Object response) {
				MessageResult messageResponse = (MessageResult) response;
				if (messageResponse != null) {
					List<MsgResult> messages = messageResponse.getData();
					List<Message> messageList = MessageDataTools.messageByJson(messages);
					decodeMessages(messageList);
					if (messageList != null && messageList.size() != 0) {
						insertMessages(messageList, false);
					}
					// 消息插入完成以后 给页面赋值
					if (loadMore != null) {
						if (messageList == null || messageList.size() == 0) {
							loadMore.noMoreMessage();
						} else {
							loadMore.loadedMessages(messageList);
						}
					}
				}
			}

			@Override
			public void onFailure(CharSequence failure) {
				if (loadMore != null) {
					loadMore.loadedError(failure.toString());
				}
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				if (loadMore != null) {
					loadMore.loadedError(MyApplication.getContext().getString(R.string.connect_server_error));
				}
			}
		};

		String getSessionUrl = PrefName.getServerUrl()
				+ "/helper/msg/getMsgSessions";
		HttpProtocolService.sendProtocol(getSessionUrl, getMoreSession, "GET",
				ProtocolType.MESSAGE, getMoreMessageResult);
	}

	/**
	 * 获取某个会话的消息记录
	 * 
	 * @param clientId
	 * @return
	 */
	public List<Message> getOutAppMsgs(String clientId) {
		// Returns the user's messages in this groupId, newest id first. For type 2000 the groupId
		// is the ext "clientId"; null becomes "".
		List<Message> msgs = new ArrayList<Message>();
		SQLiteDatabase dataBaseMessage = mDataBase.getReadableDatabase();
		Cursor c = dataBaseMessage.query("message_table",
				new String[] { "*" }, "groupId=? and ownerId=?",
				new String[] { StringUtil.null2blank(clientId),
						PrefName.getCurrUserId() }, null, null, "id desc");
		if(null != c && c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				Message mms = ContentValueUtil.mapperData(Message.class, c);
				msgs.add(mms);
				c.moveToNext();
			}
		}
		if (null != c) {
			c.close();
		}
		return msgs;
	}

}
