/*
 * Runs the chat screen for one conversation, either with a single contact or with a group, where
 * isRoom is true and userId holds the group id. onCreate reads the intent extras, builds the
 * toolbar and the SendMessage input bar, and loads stored messages with time tips into
 * messageData. MessageAdapter displays messageData directly, so every change to it must be
 * followed by updateMsgList or a scroll helper. Outgoing text, voice, pictures, locations and
 * meeting notices reach mHandler as numbered codes and pass through addTempSentMessageData, which
 * shows a temporary row with a random UUID id and calls sendMsg. The server reply replaces that id
 * with the numeric server id, or marks the row failed and keeps it in sendFailedMsg. Incoming
 * messages arrive through a broadcast receiver and are filtered to this conversation, while
 * MapSnap captures map images for location points one at a time.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.CallStartType;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.adapter.MessageAdapter;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.ImageManager;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.MsgAESUtil;
import com.zallevan.officehelper.message.MsgContentType;
import com.zallevan.officehelper.message.agora.GroupVideoChannelActivity;
import com.zallevan.officehelper.message.agora.GroupVoiceChannelActivity;
import com.zallevan.officehelper.message.agora.OneVideoChannelActivity;
import com.zallevan.officehelper.message.agora.OneVoiceChannelActivity;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.MessageCommenExt;
import com.zallevan.officehelper.model.MessageDataTools;
import com.zallevan.officehelper.model.SelectLocation;
import com.zallevan.officehelper.model.WorkMomentPicItem;
import com.zallevan.officehelper.protocol.result.MsgProResult;
import com.zallevan.officehelper.protocol.send.DeleteMessage;
import com.zallevan.officehelper.protocol.send.DeleteMsg;
import com.zallevan.officehelper.protocol.send.SendMsgPro;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.RequestResultInterface;
import com.zallevan.officehelper.server.impl.NewHttpProtocolService;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.PhotoView;
import com.zallevan.officehelper.widget.SendMessage;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息主界面
 */
public class MessageActivity extends MessageBaseActivity {

	/**
	 * Request code for the conversation info screen; when that screen returns RESULT_OK this
	 * activity also finishes with RESULT_OK, otherwise the group data is refreshed from the
	 * server.
	 */
	private static final int REQUEST_CODE_OPEN_INFO_ACTIVITY = 10;

	/**
	 * Intent extra holding how many unread messages the session had when opened;
	 * showNotReadCountTip decides from it whether to show the unread banner.
	 */
	public static final String EXT_INT_NOT_READ_COUNT = "ext.not.read.count";
	/**
	 * Title of the conversation: the group name for groups, otherwise the contact name looked up
	 * by userId in initData.
	 */
	private String name = "";
	/**
	 * Target of the conversation: a contact id in one-to-one chats, a group id in group chats
	 * (initData copies it into groupId).
	 */
	private String userId = "";
	/**
	 * The same list instance is handed to MessageAdapter, so rows added or removed here show only
	 * after notifyDataSetChanged; it also holds time tip rows between messages.
	 */
	private List<Message> messageData = new ArrayList<Message>();
	/**
	 * Current user's id read from shared preferences key "userid"; used to tell own messages from
	 * received ones.
	 */
	private String loginUserId = "";
	private String content = "";// 要显示的内容，包括#@等符号
	/**
	 * Sent as the message type: initData sets "61" for group chats and "10" for one-to-one, the
	 * same two values isCurrentReceiveMsg accepts.
	 */
	private String replayMsgId = "0";
	/**
	 * lat, lng and addr are copied into every SendMsgPro built by sendMsg.
	 */
	private String lat = "";
	private String lng = "";
	private String addr = "";
	/**
	 * Path of the voice file being sent; addTempSentMessageData overwrites it and sendMsg resets
	 * it to null after building the request.
	 */
	private String wavFile = null;
	/**
	 * Thumbnail produced by getSize for the picture being sent; sendMsg clears it.
	 */
	private File thumbPictureFile = null;
	private boolean isRoom = false;
	/**
	 * Group data for @-selection and group calls; loaded by getGroupName and replaced by the
	 * server update callback.
	 */
	private Group group = null;
	private String groupId = "";
	/**
	 * Set when a voice message goes out.
	 */
	boolean isVoice = false;
	/**
	 * Set when the info screen is opened from the toolbar.
	 */
	boolean isUpdate = false;
	/**
	 * From the intent; when true initData hides the send layout and shows a button that clears the
	 * conversation's messages.
	 */
	boolean isDelete = false;
	/**
	 * addCacheData replaces the first occurrence of each entry in cs within the draft by the value
	 * stored for it in smile, then empties both.
	 */
	private List<CharSequence> cs = new ArrayList<CharSequence>();// 存储@信息
	private Hashtable<CharSequence, String> smile = new Hashtable<CharSequence, String>();// 键值对，存储用户名与id信息
	/** 选择用户 */
	public static final int SELECT_USER = 10086;

	/**
	 * Map manager from the application, passed on to MessageAdapter.
	 */
	private MapManage mMapManage;

	/**
	 * Server id of the message whose delete request is pending; delResult reads it on success and
	 * resets it to "", so a second delete before the reply overwrites it.
	 */
	private String msgId = "";
	/**
	 * textMsg and textUrl come from the intent and are each sent once in onCreate, then set to
	 * null.
	 */
	private String textMsg = null;
	private String textUrl = null;
	/**
	 * Every send action ends up here: the SendMessage widget, onActivityResult and the restart
	 * dialogs post codes, and each case builds or acts on a message on the main thread, because
	 * the Handler binds to the looper of the thread that builds the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 文字
				// Code 0 carries plain text, including location text built in onActivityResult; it
				// goes out as a normal message with no content type.
				content = (String) msg.obj;
				addTempSentMessageData(Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), content, null, null,
						0, false);
				break;
			case 1: // 语音
				wavFile = (String) msg.obj;
				int duration = 0;
				// The player is created only to read the recording length and is released at once;
				// if creation fails the duration stays 0.
				MediaPlayer mp = MediaPlayer.create(MessageActivity.this, Uri.parse(wavFile));
				if (mp != null) {
					duration = mp.getDuration();
					mp.release();
				}
				// Integer division drops the fraction, e.g. 2500 ms gives 2 seconds; a recording
				// under 1000 ms gives 0, which is raised to 1 so a voice message never shows zero
				// seconds.
				int timeLong = (int) Math.floor(duration / 1000);
				if (timeLong == 0) {
					timeLong = 1;
				}
				isVoice = true;
				sendVoiceMsg(wavFile, timeLong);
				break;
			case 2: // 图片
				String path = (String) msg.obj;

				sendImageMsg(path);

				break;
			case 3:
				// Code 3 deletes the row whose id is in msg.obj, locally and, for server ids, on
				// the server.
				deleteMsg((String) msg.obj);
				break;
			case 4: // 开始@人
				// Picking a person to @ is only possible in group chats.
				if (isRoom) {

					selectUserRoom();

				}
				break;

			case 5: // 返回@人
				String userName = (String) msg.obj;
				// textCache holds what was typed before @ was pressed; after the name is inserted
				// it is emptied so the next @ starts from the current text.
				SendMessage.msgEditText.setText(SendMessage.textCache + "@" + userName + " ");
				SendMessage.msgEditText.setSelection(SendMessage.textCache.length() + userName.length() + 1);// 将光标移至最后
				SendMessage.textCache = "";
				break;
			case 6:
				scrollToBottomDelay();
				break;
			case 7:
				// Code 7 resends the first row whose id matches; if no row matches, nothing is
				// sent.
				String id = (String) msg.obj;
				for (int i = 0; i < messageData.size(); i++) {
					if (id.equals(messageData.get(i).getId())) {
						resendMsg(messageData.get(i));
						break;
					}
				}
				break;
			case 8:

				// Code 8 is a meeting notice; passing true makes addTempSentMessageData mark it
				// APP_LINK in groups, which keeps sendMsg from encrypting it.
				content = (String) msg.obj;
				addTempSentMessageData(Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), content, null, null,
						0, true);
				break;

			case 100: // call social
				// Code 100 starts a multi-party call: in groups with every member except the
				// current user, otherwise with the single contact, handed over as a Serializable
				// list.
				List<Contacts> contacts = new ArrayList<>();
				if (isRoom) {
					contacts.addAll(getContactsByJson(group.getMembers()));
				} else {
					Contacts cont = ContactDataUpdate.getInstance().getContacts(userId);
					contacts.add(cont);
				}

				Intent it = new Intent(MessageActivity.this, NewMultiCallActivity.class);
				it.putExtra("callerContacts", (Serializable) contacts);
				it.putExtra("callStartType", CallStartType.MESSAGE);
				startActivity(it);
				break;
			case 111: // 分享多个图片
				// Code 111 carries a list of picture Uris, sent one after another through
				// copyAndSendMoreUris.
				@SuppressWarnings("unchecked")
				ArrayList<Uri> uriList = (ArrayList<Uri>) msg.obj;
				copyAndSendMoreUris(uriList);
				break;
			// Codes 200 and 201 come from the restart dialogs: a placeholder text message is
			// posted to the conversation before the voice or video channel opens.
			case 200:
				addTempSentMessageData(Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), VOICE_MESSAGE_CONTENT,
						null, null, 0, false);
				startVoice();
				break;
			case 201:
				addTempSentMessageData(Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), VIDEO_MESSAGE_CONTENT,
						null, null, 0, false);
				startVideo();
				break;
			default:
				break;
			}
		}
	};
	private MessageAdapter msgAdapter;
	private PullToRefreshListView listView;

	/**
	 * Texts posted as chat messages when a voice or video call is started again from the restart
	 * dialogs.
	 */
	public static final String VOICE_MESSAGE_CONTENT = "(语音聊天)";
	public static final String VIDEO_MESSAGE_CONTENT = "(视频聊天)";

	/**
	 * Group chats open a channel for groupId, one-to-one chats a channel for the contact userId;
	 * startVideo follows the same rule.
	 */
	private void startVoice() {

		if (isRoom) {
			GroupVoiceChannelActivity.start(this, groupId);
		} else {
			OneVoiceChannelActivity.start(this, userId);
		}

	}

	private void startVideo() {

		if (isRoom) {
			GroupVideoChannelActivity.start(this, groupId);
		} else {
			OneVideoChannelActivity.start(this, userId);
		}
	}

	/**
	 * Parses a JSON array of member objects and keeps each "userId" except the current user's,
	 * e.g. [{"userId":"a"},{"userId":"me"}] with current user "me" gives ["a"]; returns null when
	 * the JSON cannot be parsed.
	 */
	private List<Contacts> getContactsByJson(String members) {
		List<String> ids = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(members);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String userId = obj.getString("userId");
				if (!userId.equals(PrefName.getCurrUserId())) {
					ids.add(userId);
				}
			}

			return mContactDataUpdate.getContactsListByIds(ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 重新发送消息
	 * 
	 * @param msg
	 */
	protected void resendMsg(Message msg) {
		// The row keeps its temporary id, so the success callback can still find and update it.
		msg.setSendStatus(SEND_STATUS_SENDING);

		// Only the first matching failed entry is removed, and the loop stops right away, since
		// removing inside a for-each loop and then continuing would throw
		// ConcurrentModificationException.
		for (Message message : sendFailedMsg) {
			if (message.getId() != null && message.getId().equals(msg.getId())) {
				sendFailedMsg.remove(message);
				break;
			}
		}
		updateMsgList();
		// Goes through the same request path as a new message, so success or failure updates the
		// row again.
		sendMsg(msg);

	}

	/**
	 * Order matters here: initToolBar creates the toolbar, input bar, adapter and
	 * mMessageDataUpdate that setListener and initData use, and the unread tip needs the loaded
	 * messages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapManage = MyApplication.getMapManage();
		setContentView(R.layout.activity_message_session);
		int notReadCount = 0;
		// Missing or malformed extras are ignored, so fields keep whatever getStringExtra
		// returned, which may be null.
		try {
			name = getIntent().getStringExtra("name");
			textMsg = getIntent().getStringExtra("textMsg");
			textUrl = getIntent().getStringExtra("textUrl");
			userId = getIntent().getStringExtra("userId");
			isRoom = getIntent().getBooleanExtra("isRoom", false);
			isDelete = getIntent().getBooleanExtra("isDelete", false);
			notReadCount = getIntent().getIntExtra(EXT_INT_NOT_READ_COUNT, 0);
		} catch (Exception e) {
		}
		// Current user id from preferences, read before the adapter is built because the adapter
		// receives it.
		loginUserId = mSharedPreferences.getString("userid", "");
		mContactDataUpdate = ContactDataUpdate.getInstance();
		initToolBar();
		setListener();
		initData();
		setMessageRead();
		showNotReadCountTip(notReadCount);
		if (isRoom) {
			// Refreshes the group from the server; the callback replaces group and the title when
			// it completes.
			gdu.updateGroupByServer(userId, callback);
		}
		// A picture or text passed in the intent is sent once, then cleared so it is not sent
		// again.
		if (StringUtil.isNotBlank(textUrl)) {
			sendImageMsg(textUrl);
			textUrl = null;
		}
		if (StringUtil.isNotBlank(textMsg)) {
			addTempSentMessageData(Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), textMsg, null, null, 0,
					false);
			textMsg = null;
		}
		// Registered last so incoming messages are only added after the initial list is in place;
		// onDestroy unregisters it.
		registerRecMsgReceiver();
	}

	/**
	 * Listens for the "messageupdatecomplate" broadcast that carries newly received messages.
	 */
	private void registerRecMsgReceiver() {
		mMessageUpdateReceiver = new MessageUpdateReceiver();
		IntentFilter messageIntentFilter = new IntentFilter("messageupdatecomplate");
		registerReceiver(mMessageUpdateReceiver, messageIntentFilter);
	}

	/**
	 * Makes shared content from the intent go out only on the first onStart, not each time the
	 * screen returns to the foreground.
	 */
	private boolean isSentShared = false;

	@Override
	protected void onStart() {
		if (!isSentShared) {
			isSentShared = true;
			atempSendShareMsg();
		}
		super.onStart();
	}

	/**
	 * Looks for a single shared picture, several shared pictures and shared text, and sends each
	 * kind that is present; any exception is only logged.
	 */
	private void atempSendShareMsg() {

		try {
			// 分享消息
			Uri uri = getIntent().getParcelableExtra(EXT_NEW_PIC_URI);
			if (uri != null) {
				copyAndSendPicMsg(uri);
			}
			// 多消息分享
			List<Uri> uris = getIntent().getParcelableArrayListExtra(EXT_NEW_MULTI_PIC_URIS);
			if (uris != null) {
				copyAndSendMoreUris(uris);
			}
			String msgContent = getIntent().getStringExtra(EXT_NEW_TEXT_MSG);
			if (StringUtil.isNotBlank(msgContent)) {
				addTempSentMessageData(Calendar.getInstance(Locale.getDefault()).getTimeInMillis(), msgContent, null, null,
						0, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the unread scroll listener skip the first callback that reports the list at its top
	 * row.
	 */
	private boolean hasScrollToTop = false;

	/**
	 * Runs after the list has been laid out, when visible positions are known. If there are more
	 * unread messages than visible rows a banner appears, and a scroll listener hides it once the
	 * rows from the first visible one to the end, plus one, reach notReadCount, e.g. 50 rows with
	 * row 30 first visible gives 21, which hides a tip for 20 unread.
	 */
	private void showNotReadCountTip(final int notReadCount) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				final int showingCount = getShowingCount();
				Util.print("当前显示消息数量：" + showingCount + ", 新消息数量：" + notReadCount);
				if (notReadCount > showingCount) {
					showNotReadTip();
					listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							if (firstVisibleItem == 0 && !MessageActivity.this.hasScrollToTop) {
								hasScrollToTop = true;
							} else {
								Util.print("滚动后显示消息数量：" + (totalItemCount - firstVisibleItem + 1) + ", 新消息数量："
										+ notReadCount);
								if (totalItemCount - firstVisibleItem + 1 >= notReadCount) {
									hideNotReadTip();
									listView.setOnScrollListener(null);
								}
							}

						}
					});
				}
			}

			private void showNotReadTip() {
				findViewById(R.id.new_msg_count_ly).setVisibility(View.VISIBLE);
				findViewById(R.id.new_msg_count_ly).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollToFirstNotRead();
					}
				});
				((TextView) findViewById(R.id.new_msg_count_tv)).setText(getString(R.string.new_msg_tip_count, notReadCount));
				Util.print("显示未读数量");
			}

			private void scrollToFirstNotRead() {

				if (messageData != null) {
					// Counts back from the end of the list, e.g. 40 rows and 15 unread give
					// position 25; a negative result means older pages must be loaded first.
					int firstNotReadMsgPosition = messageData.size() - notReadCount;
					if (firstNotReadMsgPosition >= 0) {

						listView.getRefreshableView().smoothScrollToPosition(firstNotReadMsgPosition);

					} else {
						getMsgNoReadFirstPosition(notReadCount);
					}
				}

			}

			private void hideNotReadTip() {
				findViewById(R.id.new_msg_count_ly).setVisibility(View.GONE);
				Util.print("隐藏未读数量");
			}

			// With rows 12 to 20 visible this returns 8, one less than the nine rows on screen.
			private int getShowingCount() {
				// 1. 得到当前的所有消息数量，除去最高的不完全显示的。
				return listView.getRefreshableView().getLastVisiblePosition()
						- listView.getRefreshableView().getFirstVisiblePosition();
			}
		});
	}

	/**
	 * 根据新消息数量，将list滑动到未读开始位置
	 * 
	 * @param notReadCount
	 *            新消息数量
	 */
	protected void getMsgNoReadFirstPosition(final int notReadCount) {
		// Loads one older page, prepends it, and calls itself again until enough messages are
		// loaded to reach the first unread one, or until no older page is left.
		List<Message> msgs = MessageDataUpdate.getInstance().getMoreSessionMessages(userId, isRoom, getFirstMsgId());
		// addMoreMessage ignores a null or empty page, so the empty check can come after it.
		addMoreMessage(msgs);
		// No older page is left, so the list stops at its very top.
		if (msgs == null || msgs.isEmpty()) {
			listView.getRefreshableView().smoothScrollToPosition(0);
			return;
		}
		if (messageData.size() - notReadCount >= 0) {
			listView.getRefreshableView().smoothScrollToPosition(messageData.size() - notReadCount);
		} else {
			getMsgNoReadFirstPosition(notReadCount);
		}

	}

	/**
	 * ToolBar buttons are reached through static fields of the class, so the toolbar object must
	 * be created before they are used here or in setListener.
	 */
	private void initToolBar() {
		toolBar = new ToolBar(this);
		// The input bar posts its actions to mHandler, which is how typed, recorded and picked
		// content reaches this activity.
		sendMessage = new SendMessage(MessageActivity.this, mHandler);
		// Delete mode hides the right image button; otherwise groups show the group icon and the
		// meeting layout, and one-to-one chats show the person icon.
		if (isDelete) {
			ToolBar.hideRightButton();
			ToolBar.right_text_btn.setText(getString(R.string.empty_user_message));
		} else {
			toolBar.showRightButton();
			if (isRoom) {
				ToolBar.right_btn.setImageResource(R.drawable.ico_group);
				sendMessage.showMsgMeetingLauout();
			} else {
				ToolBar.right_btn.setImageResource(R.drawable.message_people);
				sendMessage.hideMsgMeetingLauout();
			}
		}
		init();// 初始化各控件

	}

	/**
	 * Builds the list and its adapter; mMessageDataUpdate is created here and initData depends on
	 * it.
	 */
	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.message_session_listview);
		listView.getLoadingLayoutProxy().setPullLabel(getString(R.string.load_more_message));
		listView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_start_load));
		// messageData is passed in, not copied, so later changes to the list are what the adapter
		// shows.
		msgAdapter = new MessageAdapter(messageData, MessageActivity.this, listView.getRefreshableView(), mMapManage,
				null, loginUserId);
		listView.setAdapter(msgAdapter);
		mMessageDataUpdate = new MessageDataUpdate(MessageActivity.this);
		mContactDataUpdate = ContactDataUpdate.getInstance();
		listView.setOnRefreshListener(onRefreshListener);

		// First calls from the adapter open the channel directly, while restarts ask the user
		// first and then go through handler codes 200 and 201.
		msgAdapter.setOnStartVoiceOrVideoChatCallback(new MessageAdapter.OnStartVoiceOrVideoChat() {

			@Override
			public void onStartVideo() {
				startVideo();
			}

			@Override
			public void onStartVoice() {
				startVoice();
			}

			@Override
			public void onReStartVideo() {
				alertRestartVideo();
			}

			@Override
			public void onReStartVoice() {
				alertRestartAudio();
			}
		});
	}

	/**
	 * Yes posts code 200, which adds the voice placeholder message and opens the voice channel; no
	 * only closes the dialog.
	 */
	private void alertRestartAudio() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.agora_restart_audio_alert_message));
		builder.setPositiveButton(this.getString(R.string.agora_restart_alert_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHandler.obtainMessage(200, "").sendToTarget();
			}
		});
		builder.setNegativeButton(this.getString(R.string.agora_restart_alert_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void alertRestartVideo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.agora_restart_video_alert_message));
		builder.setPositiveButton(this.getString(R.string.agora_restart_alert_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHandler.obtainMessage(201, "").sendToTarget();
			}
		});
		builder.setNegativeButton(this.getString(R.string.agora_restart_alert_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * All three toolbar buttons share one listener that switches on the view id.
	 */
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener); // back
		ToolBar.right_btn.setOnClickListener(listener);
		ToolBar.right_text_btn.setOnClickListener(listener); // 清空消息

	}

	/**
	 * Pull-down loads messages older than the earliest server message. The loader may return a
	 * page at once, or return null and answer later through the callbacks; each path closes the
	 * refresh indicator.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			List<Message> moreMessages = MessageDataUpdate.getInstance().loadMoreSessionMessage(userId, isRoom,
					getFirstMsgId(), new MessageDataUpdate.LoadMoreMessage() {
						@Override
						public void loadedMessages(List<Message> moreMessages) {
							loadedMoreMessages(moreMessages);
							listView.onRefreshComplete();
						}

						@Override
						public void loadedError(String error) {
							Util.sendToast(error);
							listView.onRefreshComplete();
						}

						@Override
						public void noMoreMessage() {
							Util.sendToast(R.string.no_more_message);
							listView.onRefreshComplete();
						}
					});
			// A page returned at once is added right away, and the indicator closes 300 ms later.
			if (moreMessages != null) {
				loadedMoreMessages(moreMessages);
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 300);
			}
		}

	};

	/**
	 * Paging anchor: the numeric id of the earliest server-confirmed row, or 0 when there is none.
	 */
	protected int getFirstMsgId() {
		Message firstMsg = getFirstMessage();
		return firstMsg == null ? 0 : Integer.parseInt(firstMsg.getId());
	}

	/**
	 * Rows with non-numeric ids, such as temporary sends with UUID ids, are skipped, so the result
	 * is the first row carrying a server id.
	 */
	private Message getFirstMessage() {
		if (messageData == null || messageData.size() == 0) {
			return null;
		} else {
			for (int i = 0; i < messageData.size(); i++) {
				if (StringUtil.isNumeric(messageData.get(i).getId())) {
					return messageData.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Copies a picture into the picture save folder and asks the system to index it; a missing
	 * folder or a copy error leaves nothing saved.
	 */
	protected void savePic(String fileName, File file) {
		File dir = FileUtil.getPicSaveDir();
		if (dir != null) {
			File imageFile = new File(dir + fileName);
			try {
				FileUtil.copyFile(file, imageFile);
				FileUtil.refreshImageFile(this, imageFile);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The info screen result is handled first; the switch below then handles results that returned
	 * RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_OPEN_INFO_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else {
				// 更新group信息
				if (gdu != null) {
					gdu.updateGroupByServer(userId, callback);
				}
			}
		}
		// Picture cases check getSize first, which makes a thumbnail and fails for unreadable
		// images, and only then post code 2.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 拍照确认
				// A camera photo is written to the temp file the input bar created before the
				// camera was opened.
				File tempPhotoFileToSend = sendMessage.getTempImageFile();
				if (tempPhotoFileToSend != null) {
					String filePath = tempPhotoFileToSend.getPath();

					FileUtil.refreshImageFile(this, tempPhotoFileToSend);
					Util.print("path:  " + filePath);

					if (getSize(tempPhotoFileToSend)) {
						mHandler.obtainMessage(2, filePath).sendToTarget();// 通知handler有新的文件加入
					} else {
						Util.sendToast(R.string.can_not_load_iamge);
					}

				}
				break;
			case 2: // 系统相册
				// A gallery picture is decoded and saved again as a local file, and the bitmap is
				// recycled once saved.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					Bitmap bitmap = decodeUriBitmap(cr, uri);
					if (bitmap == null) {
						Util.sendToast(R.string.can_not_load_iamge);
						break;
					}
					String copyFilePath = PhotoView.saveMsgCamera(this, bitmap, resultCode);
					bitmap.recycle();
					if (StringUtil.isNotBlank(copyFilePath)) {
						File copyFileToSend = new File(copyFilePath);
						if (getSize(copyFileToSend)) {
							mHandler.obtainMessage(2, copyFilePath).sendToTarget();// 通知handler有新的文件加入
							Util.print("path:  " + copyFilePath);
						} else {
							Util.sendToast(R.string.can_not_load_iamge);
						}
					} else {
						Util.sendToast(this, getString(R.string.personal_up_photo_failed));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 3: // 多图片分享

				// The picker returns either one new image path under "ISNEW", or a list of picked
				// items whose non-null Uris are sent as a batch through code 111.
				if (data != null) {
					boolean isNew = data.getBooleanExtra("ISNEW", false);
					if (isNew) {
						String path = data.getStringExtra("image.path");
						if (getSize(new File(path))) {
							mHandler.obtainMessage(2, path).sendToTarget();// 通知handler有新的文件加入
						} else {
							Util.sendToast(R.string.can_not_load_iamge);
						}
					} else {
						List<WorkMomentPicItem> paths = (ArrayList<WorkMomentPicItem>) data
								.getSerializableExtra("ext.select.image.paths");
						ArrayList<Uri> list = new ArrayList<>();
						for (int i = 0; i < paths.size(); i++) {
							Uri uriFile = paths.get(i).imagelUri;
							if (uriFile != null) {
								list.add(uriFile);
							}

						}
						mHandler.obtainMessage(111, list).sendToTarget();
					}

				}
				break;
			case 100:
				// Fields of the created meeting come back from the meeting screen.
				String id = data.getStringExtra("id");
				String theme = data.getStringExtra("theme");
				String startTime = data.getStringExtra("startTime");
				String endTime = data.getStringExtra("endTime");
				String location = data.getStringExtra("location");
				// Fields are joined with ",," after the notice prefix in the order theme,
				// location, start, end, id, e.g. theme "Weekly", location "Room 2", "09:00",
				// "10:00", id "42" gives "(群会议通知)Weekly,,Room 2,,09:00,,10:00,,42".
				String content = "(群会议通知)" + theme + ",," + location + ",," + startTime + ",," + endTime + ",," + id;
				mHandler.obtainMessage(8, content).sendToTarget();
				break;
			case SELECT_USER: // @人员回显
				// Unlike handler code 5, no "@" is inserted here; the returned name is appended to
				// the text typed before the picker opened.
				String name = data.getStringExtra("name");
				SendMessage.msgEditText.setText(SendMessage.textCache + name + " ");
				SendMessage.msgEditText.setSelection(SendMessage.textCache.length() + name.length() + 1);// 将光标移至最后
				SendMessage.textCache = "";
				break;
			case ClientConfig.MESSAGE_LOCATION:
				// The chosen place is sent as plain text: the label, the address and "(lat,lng)",
				// e.g. "...Main St(31.2,121.5)".
				SelectLocation selectLocation = (SelectLocation) data.getSerializableExtra("ext.select.location");
				if (selectLocation != null) {
					String address = selectLocation.getAddr();
					double lat = selectLocation.getLat();
					double lng = selectLocation.getLng();
					String conString = getString(R.string.message_map_msg) + address + "(" + lat + "," + lng + ")";
					mHandler.obtainMessage(0, conString).sendToTarget();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Queue of shared pictures still to send; sendNextUri takes from its head.
	 */
	private List<Uri> toSendUris;

	/**
	 * The passed list itself becomes the queue and is emptied as pictures go out; a new progress
	 * dialog starts at 0 of the list size.
	 */
	private void copyAndSendMoreUris(List<Uri> uris) {
		toSendUris = uris;

		sendProgressDialog = new SendProgressDialog();
		sendProgressDialog.show(toSendUris.size());
		sendNextUri();
	}

	/**
	 * Sends one shared image per call. The next call comes from sendMsg's onSuccess, or from
	 * copyAndSendPicMsg when an image cannot be prepared, so images go out strictly one after
	 * another.
	 */
	private void sendNextUri() {
		// A batch the user stopped sends nothing more, though the picture already in flight still
		// completes.
		if (sendProgressDialog == null || sendProgressDialog.isInterrapte()) {
			return;
		}
		// An empty queue means the batch is done, so the dialog closes.
		if (toSendUris == null || toSendUris.size() == 0) {
			sendProgressDialog.hide();
			return;
		}
		// The head of the queue is removed before it is sent, and the dialog is updated with the
		// number still waiting. With 5 images, the dialog reads 1 of 5 after the first call, 2 of
		// 5 after the second, and so on.
		Uri nextUri = toSendUris.remove(0);
		sendProgressDialog.update(toSendUris.size());
		copyAndSendPicMsg(nextUri);

	}

	/**
	 * Called from sendMsg on any send failure, so one failed picture ends the whole batch and
	 * drops the rest of the queue.
	 */
	private void sendShareMsgFailed() {
		if (toSendUris != null) {
			toSendUris.clear();
		}
		if (sendProgressDialog != null) {
			sendProgressDialog.hide();
		}
		Util.sendToast(getString(R.string.send_msg_failed));
	}

	private SendProgressDialog sendProgressDialog;

	/**
	 * Progress dialog for a picture batch: count is the batch size, and the user can stop the
	 * batch with the cancel button or the back key.
	 */
	private class SendProgressDialog {
		private AlertDialog dialog;
		private int count;
		private boolean isInterrapte = false;

		public SendProgressDialog() {
		}

		public void show(int count) {
			this.count = count;
			dialog = new AlertDialog.Builder(MessageActivity.this)
					.setMessage(
							getString(R.string.share_multi_image_progress_message, 0,
									count))
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									stopSendImages();
								}
							}).show();
			// The back key marks the batch stopped and consumes the key.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						stopSendImages();
						return true;
					}
					return false;
				}
			});
		}

		protected void stopSendImages() {
			isInterrapte = true;
		}

		public boolean isInterrapte() {
			return isInterrapte;
		}

		/**
		 * levesCount is the number still queued, so the text shows pictures taken so far out of
		 * count.
		 */
		public void update(int levesCount) {
			dialog.setMessage(getString(R.string.share_multi_image_progress_message,
							count - levesCount, count));
		}

		public void hide() {
			dialog.dismiss();
		}

	}

	/**
	 * The picture is decoded and saved again as a local file before sending. A Uri that cannot be
	 * opened is logged, and the queue moves on to the next image.
	 */
	private void copyAndSendPicMsg(Uri uri) {
		ContentResolver contentResolver = this.getContentResolver();
		try {
			Bitmap bitmap = decodeUriBitmap(contentResolver, uri);
			String copyFilePath = null;
			if (bitmap != null) {
				copyFilePath = PhotoView.saveMsgCamera(MessageActivity.this, bitmap, 0);
				bitmap.recycle();
			}
			// A Uri that decodes to nothing or cannot be saved skips straight to the next picture.
			if (StringUtil.isNotBlank(copyFilePath)) {
				File copyFileToSend = new File(copyFilePath);
				resizeAndSendPicMsg(copyFileToSend);
			} else {
				sendNextUri();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendNextUri();
		}
	}

	/**
	 * openInputStream throws FileNotFoundException when the Uri cannot be opened; null is returned
	 * for a null stream or data BitmapFactory cannot decode. The stream is closed in every case.
	 */
	private static Bitmap decodeUriBitmap(ContentResolver resolver, Uri uri) throws FileNotFoundException {
		InputStream in = resolver.openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On success the picture goes out through code 2 and the batch continues from the send
	 * callback; a picture without a thumbnail is skipped with a toast.
	 */
	private void resizeAndSendPicMsg(File copyFileToSend) {
		if (getSize(copyFileToSend)) {

			Util.print("path:  " + copyFileToSend.getPath());
			mHandler.obtainMessage(2, copyFileToSend.getPath()).sendToTarget();// 通知handler有新的文件加入
		} else {
			Util.sendToast(R.string.can_not_load_iamge);
			sendNextUri();
		}
	}

	/**
	 * 消息更新接收器对象
	 */
	private MessageUpdateReceiver mMessageUpdateReceiver;
	/**
	 * Contact lookups, also used to name the one-to-one partner.
	 */
	private ContactDataUpdate mContactDataUpdate;
	private GroupDataUpdate gdu; /* 群管理对象 */

	/**
	 * Local message store: loads, marks read, inserts sent and deletes messages.
	 */
	private MessageDataUpdate mMessageDataUpdate;
	private SendMessage sendMessage;
	private ToolBar toolBar;

	/**
	 * Loads the session from the local store with time tips, then puts back the draft and the
	 * failed sends, in that order, so failed rows slot between loaded ones by time.
	 */
	private void initData() {
		String members = null;
		if (isRoom) {
			gdu = new GroupDataUpdate(MessageActivity.this);
			getGroupName();
			// In group chats userId is the group id; groupId stays "" in one-to-one chats.
			groupId = userId;
			if (gdu.getGroupById(groupId) != null) {
				members = gdu.getGroupById(groupId).getMembers();
			}
			replayMsgId = "61";
			msgAdapter.setIsRoom(true);
		} else {
			replayMsgId = "10";
			msgAdapter.setIsRoom(false);
			name = mContactDataUpdate.getNameById(userId);
		}
		// Clears the list so that calling this again never doubles rows.
		messageData.clear();
		messageData.addAll(MessageDataTools.addTimeTip(mMessageDataUpdate.getInitSessionMessages(userId, isRoom)));
		restoreNotSendMsg();
		restoreSendFailedMsg();
		if (isDelete) {
			ToolBar.right_btn.setVisibility(View.GONE);
			sendMessage.hideSendLayout();
			toolBar.showRightTextButton();
			toolBar.setToolbarRightText(getString(R.string.work_moment_empty_message));
		}

		if (name != null) {
			sendMessage.setName(name);
		}
		if (members != null) {
			sendMessage.setMembers(members);
		}
		toolBar.setToolbarCentreText(StringUtil.getSubString(name, 20, true));// 设置标题
		scrollToBottom();
	}

	/**
	 * sendFailedMsg lives in the base class and can hold failures from other conversations, so
	 * only rows with temporary ids addressed to this conversation are put back.
	 */
	private void restoreSendFailedMsg() {
		if (sendFailedMsg.size() > 0) {
			for (int i = 0; i < sendFailedMsg.size(); i++) {
				Message message = sendFailedMsg.get(i);
				if (!StringUtil.isNumeric(message.getId())) {
					if (userId.equals(message.getRecipients())) {
						int failedMsgPostion = searchPostionByTime(message);
						messageData.add(failedMsgPostion, message);
					}

				}
			}
		}
	}

	/**
	 * Walks back from the newest row to the last one not newer than the message and returns the
	 * slot after it, e.g. times [100,200,300] with 250 gives 2; equal times go after, and a
	 * message older than all goes to 0.
	 */
	private int searchPostionByTime(Message message) {
		if (messageData == null || messageData.size() == 0) {
			return 0;
		} else {
			for (int i = messageData.size() - 1; i >= 0; i--) {
				if (message.getTimeStamp() >= messageData.get(i).getTimeStamp()) {
					return i + 1;
				}
			}
			return 0;
		}

	}

	/**
	 * Drafts are stored with the conversation id as message id; a matching draft is parsed for
	 * smileys, put back in the input box and removed. If several match, the last one ends up in
	 * the box.
	 */
	private void restoreNotSendMsg() {
		if (notSendMsg != null) {
			for (Iterator<Message> iterator = notSendMsg.iterator(); iterator.hasNext();) {
				Message message = iterator.next();
				if (userId.equals(message.getId()) && StringUtil.isNotBlank(message.getContent())) {
					SmileyParser parser = new SmileyParser(this);
					sendMessage.setEditText(parser.replace(message.getContent()).toString());
					iterator.remove();
				}
			}
		}
	}

	private void updateMsgList() {
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Group chats mark by groupId, one-to-one chats by the contact id.
	 */
	private void setMessageRead() {
		if (isRoom) {
			mMessageDataUpdate.setMsgReadByGroup(groupId);
		} else {
			mMessageDataUpdate.setMsgReadBySession(userId);
		}
	}

	/**
	 * Takes the row count before new rows were added, e.g. 30 rows with one header and last
	 * visible position 30 gives 29 >= 29, so the user was at the bottom and the list follows new
	 * rows; otherwise only the data is refreshed.
	 */
	private boolean isAtLastRow(int beforAddCount) {
		int lastPosition = listView.getRefreshableView().getLastVisiblePosition();
		return lastPosition - listView.getRefreshableView().getHeaderViewsCount() >= beforAddCount - 1;
	}

	/**
	 * Back saves the draft before closing; the right button opens the info screen for a result;
	 * the text button clears all messages of the conversation on the server.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toolbar_left_back_btn: // 返回
				addCacheData();
				finish();
				break;
			case R.id.toolbar_right_btn:// 消息详情
				Intent it;
				if (isRoom) {
					it = new Intent(MessageActivity.this, MessageGroupRoomActivity.class);
				} else {
					it = new Intent(MessageActivity.this, MessageUserRoomActivity.class);
				}
				isUpdate = true;
				Bundle bundle = new Bundle();
				bundle.putString("id", userId);
				bundle.putBoolean("isRoom", isRoom);
				bundle.putString("groupId", groupId);
				it.putExtras(bundle);
				startActivityForResult(it, REQUEST_CODE_OPEN_INFO_ACTIVITY);
				break;

			case R.id.toolbar_right_button:
				deleteGroupMsg(groupId);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * While paused, incoming messages are not marked read; hasRecMsgInBack records that some
	 * arrived so onResume marks them.
	 */
	private boolean isRecMsgPause = false;
	private boolean hasRecMsgInBack = false;

	/**
	 * Builds the local copy of an outgoing message, shows it at once and sends it.
	 * setResult(RESULT_OK) makes the caller receive OK whatever happens next.
	 */
	private void addTempSentMessageData(Long time, String conString, String photo, String wavString, int wavDuring,
			boolean isMeeting) {
		setResult(RESULT_OK);
		Message tempMsg = new Message();
		// A UUID id is never numeric, which is how the rest of the code tells a temporary row from
		// a server-confirmed one.
		tempMsg.setId(UUID.randomUUID().toString());
		tempMsg.setType(0);
		tempMsg.setContent(conString);
		// Only meeting notices in groups get a content type; null lets sendMsg encrypt plain text.
		if (isRoom && isMeeting) {
			tempMsg.setContentType(MsgContentType.APP_LINK);
		} else {
			tempMsg.setContentType(null);
		}

		MessageCommenExt extObject = new MessageCommenExt();
		tempMsg.setCommenExt(extObject);
		extObject.setContent(conString);

		if (StringUtil.isNotBlank(photo)) {
			extObject.setPicUrl(photo);
			extObject.setPicPre(photo);
		}
		wavFile = StringUtil.isNotBlank(wavString) ? wavString : null;
		if (wavFile != null) {
			extObject.setWavUrl(wavFile);
			extObject.setWavDuration(wavDuring);
		}
		// A plain text message clears the input box; for a photo or voice message the current
		// content is put back into textCache instead.
		if (wavFile == null && photo == null) {
			tempMsg.setContent(conString);
			SendMessage.msgEditText.setText("");
			SendMessage.textCache = "";
		} else {
			SendMessage.textCache = this.content;
		}

		tempMsg.setTimeStamp(time);
		tempMsg.setSenderId(loginUserId);
		tempMsg.setSenderName(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()));
		tempMsg.setState("1");
		tempMsg.setRecipients(userId);
		tempMsg.setSendStatus(SEND_STATUS_SENDING);
		// isCurrentSendMsg uses this mark to drop the server echo of the same text;
		// updateSuccessTempMsg clears it only when the reply carries a picture.
		tempMsg.setSendTemp(true);

		List<Message> tempMsgs = new ArrayList<Message>();
		tempMsgs.add(tempMsg);
		addNewMessage(tempMsgs);
		sendMsg(tempMsg);
	}

	/**
	 * Makes a thumbnail of the photo into a temp file and returns whether it worked; as a side
	 * effect thumbPictureFile points at the thumbnail.
	 */
	private boolean getSize(File photoFile) {
		ImageManager imageManager = new ImageManager(this);
		thumbPictureFile = FileUtil.getTempPhotoFile();

		ImageManager.ThumbnailPhoto thumbnailPhoto = imageManager.getSubnailPhoto(photoFile, thumbPictureFile);
		if (thumbnailPhoto != null) {
			thumbPictureFile = thumbnailPhoto.thumbPictureFile;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the request from a local message and posts it. On success the message is stored
	 * locally, the temporary row takes the server id, and the picture batch moves on; on failure
	 * the row is marked failed and any batch ends.
	 */
	private synchronized void sendMsg(final Message sendMsg) {
		setResult(RESULT_OK);
		// Local copy of the temporary id for the callbacks; it is not the msgId field used by
		// deletes.
		final String msgId = sendMsg.getId();
		Util.print("sendmessage", "to send message with id:" + msgId);
		final RequestResultInterface result = new RequestResultInterface() {
			@Override
			public void onSuccess(Object o) {
				MsgProResult msgResult = (MsgProResult) o;
				mMessageDataUpdate.insertSuccessSendMessage(MessageDataTools
						.sendMessageByJson(msgResult.getMessage()));

				MessageActivity.this.updateSuccessTempMsg(msgId, msgResult);

				scrollToBottom();
				sendNextUri();
			}

			@Override
			public void onFailure(CharSequence failure) {
				MessageActivity.this.sendMsgFailed(sendMsg);
				sendShareMsgFailed();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				MessageActivity.this.sendMsgFailed(sendMsg);
				sendShareMsgFailed();
			}
		};
		// 此处需要net request 发送消息到服务器 send msg to service
		SendMsgPro message = new SendMsgPro();

		message.setContent(sendMsg.getContent());
		message.setAddr(addr);
		message.setCopyTos("0");
		message.setLang(langString);
		message.setLat(lat);
		message.setLng(lng);
		message.setPreviewSize("");
		message.setRecipients(sendMsg.getRecipients());

		// new File(null) throws NullPointerException, which is caught, so a message without a
		// picture or voice path gets no file attached.
		try {
			File photoFile = new File(sendMsg.getCommenExt().getPicUrl());
			message.setSendPhotoFile(photoFile);
		} catch (Exception e) {
		}

		try {
			File fileWav = new File(sendMsg.getCommenExt().getWavUrl());
			message.setSendWavFile(fileWav);
		} catch (Exception e) {
		}
		// Without an explicit content type, a text-only message that is not a location is
		// encrypted when an AES key is configured; with a content type the content and type are
		// sent as they are.
		if (sendMsg.getContentType() == null) {
			String msgAesKey = ServerConfigCache.getMsgAesKey();
			if (message.getSendPhotoFile() == null && message.getSendWavFile() == null && StringUtil.isNotBlank(msgAesKey)
					&& !message.isLocationMsg()) {
				// 默认加密
				message.setContentType(MsgContentType.TEXT_CYBER_AES);// 加密
				String content = message.getContent();
				message.setContent(MsgAESUtil.Encrypt(content, msgAesKey));
			}
		} else {
			message.setContent(sendMsg.getContent());
			message.setContentType(sendMsg.getContentType());
		}
		// Duration in seconds as a string; non-voice messages send 0.
		message.setSendWavDuration("" + sendMsg.getCommenExt().getWavDuration());

		message.setToken(mSharedPreferences.getString("currenttoken", "notoken"));
		message.setMsgType(replayMsgId);
		message.setReplayMsgId("");
		message.setGroupId(groupId);
		message.setPubAccount("");

		// Per-send state is reset after the request is built, so it never leaks into the next
		// message.
		wavFile = null;
		thumbPictureFile = null;
		this.content = null;
		// Group chats and one-to-one chats post to different server paths on the configured server
		// URL.
		if (isRoom) {
			NewHttpProtocolService.sendProtocol(mSharedPreferences.getString("serverURL", "https://server.example")
					+ AppSession.USER_ROOM_SEND_MSG, message, "file", ProtocolType.MESSAGESEND, result);
		} else {
			NewHttpProtocolService.sendProtocol(mSharedPreferences.getString("serverURL", "https://server.example")
					+ "/helper/msg/sendMsg", message, "file", ProtocolType.MESSAGESEND, result);
		}

	}

	/**
	 * After a successful send, the temp UUID is replaced by the server id. From then on, deleteMsg
	 * sends the delete to the server, and getFirstMsgId can use this row as a paging anchor. A
	 * picture row takes the server's picture in place of the local file.
	 */
	protected void updateSuccessTempMsg(String msgId, MsgProResult msgResult) {
		// A row removed before the reply arrives leaves nothing to update; the list is refreshed
		// either way.
		Util.print("sendmessage", "to remove success message with id:" + msgId);
		if (msgId != null) {
			for (Message msg : messageData) {
				if (msgId.equals(msg.getId())) {
					msg.setId(msgResult.getMsgId());
					msg.setSendStatus(SEND_STATUS_SUCCESS);
					MessageCommenExt sent = MessageDataTools.sendMessageByJson(msgResult.getMessage()).getCommenExt();
					if (sent != null && StringUtil.isNotBlank(sent.getPicUrl())) {
						msg.setCommenExt(sent);
						msg.setSendTemp(false);
					}
					Util.print("sendmessage", "to update success message :" + msg.getContent());
					break;
				}
			}

			updateMsgList();
		}
	}

	/**
	 * 获取群聊的名称
	 */
	private void getGroupName() {
		group = gdu.getGroupById(userId);
		if (group == null) {
			group = groupMap.get(userId);
		}
		if (group != null) {
			name = group.getName();
		} else {
			name = "";
		}
	}

	/* 群信息更新回调 */
	private GroupDataUpdate.OnGroupUpdateByServerComplate callback = new GroupDataUpdate.OnGroupUpdateByServerComplate() {
		// Server refresh failures are ignored; the group loaded at start stays in use.
		@Override
		public void onFailed(String error) {
		}

		@Override
		public void onCompate(Group group) {
			// The refreshed group replaces the local one, so later @-selection and calls use its
			// member list.
			MessageActivity.this.group = group;
			toolBar.setToolbarCentreText(group.getName());
		}
	};

	/**
	 * Stops any voice message that is playing when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		pauseReceiveMsgSetRead();
		msgAdapter.stopVoice();
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumeReceiveMsgSedRead();
		super.onResume();
	}

	/**
	 * hasRecMsgInBack is reset on each pause, so only messages arriving during this pause trigger
	 * marking on resume.
	 */
	private void pauseReceiveMsgSetRead() {
		hasRecMsgInBack = false;
		isRecMsgPause = true;
	}

	private void resumeReceiveMsgSedRead() {
		isRecMsgPause = false;
		if (hasRecMsgInBack) {
			setMessageRead();
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (mMessageUpdateReceiver != null) {
			unregisterReceiver(mMessageUpdateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Keeps only messages of this conversation and appends them; the session is marked read at
	 * once, or after onResume when the screen is paused.
	 */
	public void receivedNewMessages(List<Message> newMessages) {
		List<Message> thisSessionMessage = getThisSessionMessage(newMessages);
		if (!isRecMsgPause) {
			setMessageRead();
		} else {
			hasRecMsgInBack = true;
		}
		addNewMessage(thisSessionMessage);
	}

	/**
	 * A message is kept if it is an own send not already shown, or a message received in this
	 * conversation.
	 */
	private List<Message> getThisSessionMessage(List<Message> newMessages) {
		List<Message> thisSessionMessage = new ArrayList<Message>();
		for (Message message : newMessages) {
			if (isCurrentSendMsg(message) || isCurrentReceiveMsg(message)) {
				thisSessionMessage.add(message);
			}
		}
		return thisSessionMessage;
	}

	protected void loadedMoreMessages(List<Message> moreMessages) {
		addMoreMessage(moreMessages);
	}

	/**
	 * Older messages go in front. When the top row is a time tip and the newest message of the
	 * page is close enough in time to the first shown message, that tip is dropped so two
	 * neighbouring rows share one tip; the page gets its own tips before insertion.
	 */
	private void addMoreMessage(List<Message> thisSessionMessage) {
		if (thisSessionMessage != null && thisSessionMessage.size() > 0) {
			long lastMoreMsgTime = thisSessionMessage.get(thisSessionMessage.size() - 1).getTimeStamp();
			if (isFirstShowingTip() && !MessageDataTools.isNeedTimeTip(lastMoreMsgTime, getFirstShowingMsgTime())) {
				messageData.remove(0);
			}
			List<Message> list = MessageDataTools.addTimeTip(thisSessionMessage);
			messageData.addAll(0, list);
			updateMsgList();
		}
	}

	private boolean isFirstShowingTip() {
		// 9999: 时间提示类型
		return !messageData.isEmpty() && messageData.get(0).getType() == MessageDataTools.TIP_MSG_TYPE;
	}

	/**
	 * Time of the first server-confirmed row, or 0 when there is none.
	 */
	private long getFirstShowingMsgTime() {
		Message firstMessage = getFirstMessage();
		return firstMessage == null ? 0 : firstMessage.getTimeStamp();
	}

	/**
	 * Tips for the new rows are computed against the last shown time, so a tip appears only when
	 * the gap calls for one.
	 */
	private void addNewMessage(List<Message> newMsgs) {
		if (newMsgs != null && newMsgs.size() > 0) {

			long lastShowingMsgTime = getLastShowingMsgTime();
			List<Message> list = MessageDataTools.addTimeTip(newMsgs, lastShowingMsgTime);
			int beforAddCount = messageData.size();
			messageData.addAll(list);

			if (isAtLastRow(beforAddCount)) {
				scrollToBottom();
			} else {
				updateMsgList();
			}
		}
	}

	/**
	 * Uses the last row of any kind, including temporary and tip rows.
	 */
	private long getLastShowingMsgTime() {
		return messageData == null || messageData.size() == 0 ? 0 : messageData.get(messageData.size() - 1).getTimeStamp();
	}

	/**
	 * Accepts an own message sent to this conversation unless a row with the same id is already
	 * shown, or a temporary row with the same text exists, which means the local copy is already
	 * displayed. The scan runs from the newest row and stops at the first match.
	 */
	private boolean isCurrentSendMsg(Message message) {
		boolean result = false;
		if (loginUserId.equals(message.getSenderId()) && userId.equals(message.getRecipients())) {
			String messageContent = message.getContent();
			result = true;
			for (int i = messageData.size() - 1; i >= 0; i--) {
				Message shownMessage = messageData.get(i);
				String id = shownMessage.getId();
				if (!message.getId().equals(id)) {
					if (messageContent.equals(shownMessage.getContent()) && shownMessage.isSendTemp()) {
						result = false;
						break;
					}
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	private boolean isCurrentReceiveMsg(Message message) {
		boolean result = true;
		switch (message.getType()) {
		// One-to-one: the sender must be this contact and the recipient the current user.
		case 10: // 单聊
			if (!userId.equals(message.getSenderId()) || !loginUserId.equals(message.getRecipients())) {
				result = false;
			}
			break;
		// Group: the group must be this one and the sender someone else; own group messages are
		// left to isCurrentSendMsg.
		case 61: // 群聊
			if (!userId.equals(message.getGroupId()) || loginUserId.equals(message.getSenderId())) {
				result = false;
			}
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * @param id
	 */
	private void deleteMsg(String id) {
		// The row disappears at once, whatever the server later answers.
		delData(id);
		updateMsgList();
		// Temporary ids exist only on this device, so they are only dropped from the failed list;
		// server ids are deleted on the server and, on success, from the local store.
		boolean isTempMsg = !StringUtil.isNumeric(id);
		if (isTempMsg) {
			if (sendFailedMsg != null && sendFailedMsg.size() > 0) {
				for (int i = 0; i < sendFailedMsg.size(); i++) {
					if (id.equals(sendFailedMsg.get(i).getId())) {
						sendFailedMsg.remove(i);
					}
				}
			}
		} else {
			DeleteMessage delMsg = new DeleteMessage();
			delMsg.setMsgId(id);
			delMsg.setToken(token);
			delMsg.setLang(langString);
			msgId = id;
			sendRequest(mSharedPreferences.getString("serverURL", "https://server.example") + "/helper/msg/delMsgById",
					delMsg, "POST", ProtocolType.MESSAGEDELETE, delResult);
		}
	}

	/**
	 * Marks the first matching row failed and keeps the message in sendFailedMsg, so
	 * restoreSendFailedMsg shows it again when the chat reopens and resendMsg can retry it.
	 */
	private void sendMsgFailed(Message sendMsg) {
		if (sendMsg != null) {
			for (Message msg : messageData) {
				String id = sendMsg.getId();
				if (id != null && id.equals(msg.getId())) {
					msg.setSendStatus(SEND_STATUS_FAILED);
					break;
				}
			}

			updateMsgList();

			sendFailedMsg.add(sendMsg);
		}
	}

	/**
	 * Posted so the refresh and the jump to the last row happen after pending list layout.
	 */
	public void scrollToBottom() {
		if (messageData != null && messageData.size() > 0) {
			listView.post(new Runnable() {

				@Override
				public void run() {
					MessageActivity.this.updateMsgList();
					listView.getRefreshableView().setSelection(messageData.size() - 1);

				}
			});
		}

	}

	/**
	 * Same as scrollToBottom but 400 ms later.
	 */
	public void scrollToBottomDelay() {
		if (messageData != null && messageData.size() > 0) {

			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					msgAdapter.notifyDataSetChanged();
					listView.getRefreshableView().setSelection(messageData.size() - 1);

				}
			}, 400);
		}

	}

	/**
	 * Nothing happens until the group is known; the picker's answer comes back under SELECT_USER.
	 */
	private void selectUserRoom() {
		if (group != null) {
			Intent intent = new Intent();
			intent.putExtra("json", group.getMembers());
			intent.setClass(MessageActivity.this, MessageSelectUserActivity.class);
			startActivityForResult(intent, SELECT_USER);
		}
	}

	/**
	 * Back saves the draft and then lets the default handling close the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			addCacheData();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves the unsent text as a draft keyed by the conversation id so restoreNotSendMsg can put
	 * it back.
	 */
	private void addCacheData() {
		String content = sendMessage.getEditText();
		if (StringUtil.isNotBlank(content)) {
			Message message = new Message();
			message.setId(userId);
			for (int i = 0; i < cs.size(); i++) {
				content = content.replaceFirst(cs.get(i).toString(), smile.get(cs.get(i)));
			}
			cs.clear();
			smile.clear();
			// A draft that is only "@" is kept as empty text.
			if ("@".equals(content)) {
				content = "";
			}
			message.setContent(content);
			message.setTimeStamp(System.currentTimeMillis());
			// The voice input prompt text is never saved as a draft.
			if (!content.equals(getString(R.string.message_send_voice_input_text))) {
				notSendMsg.add(message);
			}
		}
		// Called whether or not a draft was saved.
		msgAdapter.isStop();
	}

	/**
	 * 删除信息
	 * 
	 * @param id
	 */
	private void delData(String id) {
		// Removes rows whose id equals the given id; temporary and server ids are both matched.
		if (messageData != null && messageData.size() > 0) {
			for (int i = 0; i < messageData.size(); i++) {
				if (id.equals(messageData.get(i).getId())) {
					messageData.remove(i);
				}
			}
		}

	}

	/**
	 * 消息更新接收器
	 */
	private class MessageUpdateReceiver extends BroadcastReceiver {
		/**
		 * The extra holds a serialized list of new messages; a broadcast without it is ignored.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			List<Message> newMessages = (List<Message>) intent.getSerializableExtra("ext.broad.cast.new.message");
			if (newMessages != null) {
				receivedNewMessages(newMessages);
				MessageActivity.this.setResult(RESULT_OK);
			}
		}
	}

	RequestResult delResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MESSAGEDELETE;
		}

		@Override
		public void onSuccess(Object o) {
			super.onSuccess(o);
			// msgId was set by deleteMsg just before the request; it is cleared after the local
			// copy is removed.
			if (StringUtil.isNotBlank(msgId)) {
				mMessageDataUpdate.deleteMsgById(msgId);
				msgId = "";
			}
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
		}
	};
	RequestResult dissolveResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MSGBASE;
		}

		@Override
		public void onSuccess(Object o) {
			super.onSuccess(o);
			// After the server clears the conversation, local messages for groupId are deleted and
			// the screen closes with RESULT_OK.
			mMessageDataUpdate.deleteMsg(groupId);
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
		}
	};

	private void deleteGroupMsg(String groupId) {

		DeleteMsg groupBase = new DeleteMsg();
		groupBase.setToken(token);
		groupBase.setLang(langString);
		// The type is always "61" and the target is groupId, which is "" in one-to-one chats.
		groupBase.setMsgType("61");
		groupBase.setTarget(groupId);
		groupBase.setUnReadSize("0");
		String pro;
		// The id "System" uses its own endpoint for clearing all system messages.
		if (groupId.equals("System")) {
			pro = "/helper/msg/delAllSysMsg";
		} else {
			pro = AppSession.USER_ROOM_DEL_MSG;
		}
		sendRequest(mSharedPreferences.getString("serverURL", "https://server.example") + pro, groupBase, "POST",
				ProtocolType.MSGBASE, dissolveResult);

	}

	/**
	 * The text body is a fixed label; the picture path travels in the message extension.
	 */
	private void sendImageMsg(String path) {
		if (StringUtil.isNotBlank(path)) {
			addTempSentMessageData(Calendar.getInstance().getTimeInMillis(), "图片消息", path, null, 0, false);
		} else {
			Util.sendToast(R.string.can_not_load_iamge);
		}
	}

	/**
	 * The text body is a fixed label; the voice path and its length in seconds travel in the
	 * extension.
	 */
	private void sendVoiceMsg(String path, int timeLong) {
		if (StringUtil.isNotBlank(path)) {
			addTempSentMessageData(Calendar.getInstance().getTimeInMillis(), "语音消息", null, path, timeLong, false);
		} else {
			Util.sendToast(R.string.can_not_load_voice);
		}
	}

	/**
	 * Captures map pictures for location points one at a time. getMapSnapImage returns a cached
	 * bitmap or queues the point and returns null; the map is moved to the first queued point, and
	 * when the move finishes a background thread waits 3 seconds before taking the snapshot. The
	 * result goes to onSnapLoad and into the cache, and the next point follows.
	 */
	public class MapSnap {

		/**
		 * Points waiting for a capture, in request order; the head is the one on the map.
		 */
		private List<SelectLocation> points = new ArrayList<SelectLocation>();
		/**
		 * Captured pictures keyed by "lat,lng".
		 */
		private HashMap<String, Bitmap> snapCache = new HashMap<String, Bitmap>();
		/**
		 * Keys already requested, so the same point is not queued twice while it waits.
		 */
		private List<String> isDoingPoints = new ArrayList<String>();
		/**
		 * True while a capture chain runs; a new request only starts the chain when it is false.
		 */
		private boolean isGetingSnap = false;
		private OnSnapLoad onSnapLoad = null;
		/**
		 * Read when MapSnap is built, so the activity layout must already be set.
		 */
		private MapView mapView = (MapView) findViewById(R.id.mapview);
		private SelectLocation lastLocation;

		public MapSnap() {
			// Only the finish event acts, and only while lastLocation is set, which holds from
			// setMapLocation until the capture is done.
			mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				@Override
				public void onMapStatusChangeStart(MapStatus mapStatus) {
					if (lastLocation != null) {
						Util.print("map status change start by: " + lastLocation.getLat() + "," + lastLocation.getLng());
					}
				}

				@Override
				public void onMapStatusChangeFinish(MapStatus mapStatus) {
					if (lastLocation != null) {
						Util.print("map status change finish by: " + lastLocation.getLat() + "," + lastLocation.getLng());
						final SelectLocation snapLocation = lastLocation;
						// The wait runs on its own thread so the main thread is not blocked.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								getSnap(snapLocation);
							}
						}, "getMapSnap").start();

					}
				}

				@Override
				public void onMapStatusChange(MapStatus mapStatus) {
					if (lastLocation != null) {
						Util.print("map status changing by: " + lastLocation.getLat() + "," + lastLocation.getLng());
					}
				}
			});

		}

		public void setOnSnapLoad(OnSnapLoad onSnapLoad) {
			this.onSnapLoad = onSnapLoad;
		}

		/**
		 * Synchronized because requests and the capture chain touch the same lists.
		 */
		public synchronized Bitmap getMapSnapImage(SelectLocation lc) {

			Bitmap bitmap = null;
			String latLngString = lc.getLat() + "," + lc.getLng();
			Util.print("get map snap by: " + latLngString);
			bitmap = snapCache.get(latLngString);
			if (bitmap != null) {
				Util.print("has cache snap by: " + latLngString);
			} else {
				Util.print("no cache snap by: " + latLngString);
				if (isDoingPoints.contains(latLngString)) {
					Util.print("point is snaping by: " + latLngString);
				} else {
					isDoingPoints.add(latLngString);
					points.add(lc);

					if (!isGetingSnap) {
						Util.print("start snap snap by: " + lc.getLat() + "," + lc.getLng());
						startGetSnap();
					}
				}
			}
			return bitmap;
		}

		private void startGetSnap() {
			Util.print("start snap snap, had " + points.size() + " points to snap");
			if (points.size() <= 0) {
				return;
			}
			isGetingSnap = true;
			SelectLocation lc = points.get(0);

			setMapLocation(lc);
		}

		private void setMapLocation(SelectLocation lc) {
			lastLocation = lc;
			LatLng point = new LatLng(lc.getLat(), lc.getLng());

			mapView.getMap().clear();

			// Centres the map on the point at zoom 17 with a 100 ms animation.
			mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17.0F), 100);

			Util.print("set map status by: " + lc.getLat() + "," + lc.getLng());
		}

		private void getSnap(final SelectLocation lc) {
			Util.print("start capture by: " + lc.getLat() + "," + lc.getLng());
			mapView.getMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					Util.print("snap got by: " + lc.getLat() + "," + lc.getLng());
					if (onSnapLoad != null) {
						onSnapLoad.onSnapLoad(lc, bitmap);
					}
					// The map is moved away after each capture and the point leaves the queue
					// before the next one starts.
					mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(0, 0)));
					snapCache.put(lc.getLat() + "," + lc.getLng(), bitmap);
					points.remove(lc);
					getNext();
				}
			});
		}

		/**
		 * Ends the chain when the queue is empty, otherwise moves to the next point.
		 */
		private void getNext() {
			lastLocation = null;
			if (points.size() == 0) {
				isGetingSnap = false;
			} else {
				startGetSnap();
			}
		}
	}

	/**
	 * Receives each captured picture together with its location.
	 */
	public interface OnSnapLoad {
		public void onSnapLoad(SelectLocation lc, Bitmap bitmap);
	}

	/** 消息发送状态 */
	public static final String SEND_STATUS_SENDING = "send_sending";
	/**
	 * Values stored on Message by setSendStatus: sending on creation and resend, failed on error,
	 * success after the server reply.
	 */
	public static final String SEND_STATUS_FAILED = "send_failed";
	public static final String SEND_STATUS_SUCCESS = "send_success";

	public static List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Intent extras for shared pictures and text, read once on the first onStart by
	 * atempSendShareMsg.
	 */
	public static final String EXT_NEW_PIC_URI = "ext.new.pic.msg";
	public static final String EXT_NEW_MULTI_PIC_URIS = "ext.new.multi.pic.msg";
	public static final String EXT_NEW_TEXT_MSG = "ext.new.text.msg";
	String ivPath = "";

}
