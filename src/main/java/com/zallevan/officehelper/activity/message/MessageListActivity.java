/*
 * Shows the user's conversation list and routes each row to the screen that matches its type.
 * getData builds the rows as string maps from MessageDataUpdate. It marks pinned conversations,
 * overlays unsent drafts from MessageActivity.notSendMsg, sorts pinned rows first and then newest
 * first, and finally pins an enterprise-notice row at index 0. Pull-down asks the server for
 * updates and pull-up pages in older sessions; both end by calling refreshMsgData, which rebuilds
 * messageData and hands it back to the adapter. Long-press offers pin, delete and mark-read, and a
 * double tap on the title scrolls to the next row with unread messages.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.PublicAccountListActivity;
import com.zallevan.officehelper.activity.PublicAccountMessageActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectOneActivity;
import com.zallevan.officehelper.adapter.MessageListAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.send.DeleteMsg;
import com.zallevan.officehelper.protocol.send.RequestGroup;
import com.zallevan.officehelper.protocol.send.UpdateMessage;
import com.zallevan.officehelper.protocol.send.UserRoomRequest;
import com.zallevan.officehelper.pubaccount.data.PubAccountDataService;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivityWithPattern {
	
	
	/**
	 * Key set on the placeholder notice row that addEntNotice creates when no real notice session
	 * exists; getSessionsCount subtracts that row so the paging offset counts only real sessions.
	 */
	public static final String ADDED_NULL_MSG_FLAG = "add.null.msg.flag";
	/**
	 * 双击超时时间
	 */
	private static final int DOUBLE_CLICK_TIME_OUT = 500;

	/**
	 * Request code for every conversation screen opened from a row; on RESULT_OK, onActivityResult
	 * reloads the list so badges and previews reflect what happened there.
	 */
	public static final int REQUEST_TO_GROUP_CREATE_MEAASGE = 109;

	public static final int REQUEST_TO_USER_MESSAGES = 105;

	public static final int REQUEST_TO_MESSAGES = 102;

	public static final int ADD_APPLY_REQUEST_CODE = 2;

	/**
	 * Request code for the contact picker; its result carries the chosen contact under
	 * "selectContact".
	 */
	public static final int REQUEST_TO_CREATE_SESSION = 330;

	public static final int REQUEST_TO_PUBLIC_ACCOUNT = 130;

	ToolBar toolBar;

	MessageListAdapter listAdapter;

	private PullToRefreshListView listView;

	private static Handler handler = new Handler();

	/**
	 * Rows shared with the adapter; getData replaces this reference with a new list, so the
	 * adapter must be given the list again after each rebuild.
	 */
	private List<Map<String, String>> messageData = new ArrayList<Map<String, String>>();
	
	public List<Map<String, String>> getMessageData() {
		return messageData;
	}

	private String userIds = "";

	private String loginUserId = "";

	String roomNam = "";

	/**
	 * Chooses between udateGroup and saveGroup when the group-update request succeeds.
	 */
	boolean isUpdate = false;

	String targetGroupId = "";

	/**
	 * Set by deleteMsg to true only for type "61" targets.
	 */
	boolean isGroup = false;

	private MessageDataUpdate mMessageDataUpdate;

	private GroupDataUpdate groupDataUpdate;
	
	
	/**
	 * True while waiting for a second title tap inside the 500 ms window; guarded by the activity
	 * monitor because the Timer thread resets it.
	 */
	private boolean firstClick = false;
	
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initToolBar, because init looks up the list view inside
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initToolBar();
	}

	@Override
	protected void onResume() {
		// Reloads rows on every return to the foreground, so changes made on other screens show
		// up.
		super.onResume();
		refreshMsgData();
	}

	/**
	 * Besides the title bar, this runs init and setListener, so all list setup happens from
	 * onCreate in this order.
	 */
	private void initToolBar() {
		toolBar = new ToolBar(this);
		toolBar.showRightButton();
		toolBar.setToolbarCentreText(getString(R.string.main_message_list_title));
		toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
		toolBar.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDoubleClick();
			}
		});
		init();
		setListener();
	}
	
	/**
	 * First tap sets firstClick and starts a 500 ms timer that clears it; a second tap while it is
	 * still set clears it and scrolls. Example: taps at 0 ms and 300 ms scroll, while taps at 0 ms
	 * and 700 ms are two separate first taps.
	 */
	private synchronized void toDoubleClick() {
		if(!firstClick){
			firstClick = true;
			if(timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// The task cancels the timer it was scheduled on, not whichever timer the field holds
			// by then.
			final Timer current = timer;
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					synchronized (MessageListActivity.this) {
						firstClick = false;
					}
					current.cancel();
				}
			}, DOUBLE_CLICK_TIME_OUT);
		} else {
			firstClick = false;
			scorllToNotReadMsg();
		}
	}
	
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_btn.setOnClickListener(listener);
	}

	/**
	 * mMessageDataUpdate must exist before getData runs, and the search header is added before
	 * setAdapter, because older ListView versions reject headers added after an adapter is set.
	 */
	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.message_list_view);
		loginUserId = mSharedPreferences.getString("userid", "");
		mMessageDataUpdate = new MessageDataUpdate(MessageListActivity.this);
		groupDataUpdate = new GroupDataUpdate(MessageListActivity.this);
		MessageListAdapter.url = mSharedPreferences.getString("serverURL", "");

		getData();
		addSearchBar(new MesaageSearchFragment());
		listAdapter = new MessageListAdapter(this);
		listAdapter.setMessageData(messageData);
		listAdapter.setCurrentUserIdString(mSharedPreferences.getString("userid", ""));
		listView.setAdapter(listAdapter);
		initMessageListView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results act; picking yourself as the contact shows a toast instead of
		// opening a chat with yourself.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TO_GROUP_CREATE_MEAASGE:
				refreshMsgData();
				break;
			case REQUEST_TO_CREATE_SESSION:
				refreshMsgData();
				Contacts contacts = (Contacts) data.getSerializableExtra("selectContact");
				if (contacts != null) {
					if (PrefName.getCurrUserId().equals(contacts.getId())) {
						Util.sendToast(R.string.phone_number_yourself);
					} else {
						jumpMessage(contacts);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Asks for sessions older than those already listed, using the real-session count as the
	 * offset; every callback ends the pull-up spinner.
	 */
	private void loadMoreSession() {
		MessageDataUpdate.getInstance().getMoreSessions(getSessionsCount(messageData), new MessageDataUpdate.LoadMoreMessage() {
			@Override
			public void noMoreMessage() {
				Util.sendToast(R.string.no_more_session);
				listView.onRefreshComplete();
			}
			@Override
			public void loadedMessages(List<Message> messages) {
				refreshMsgData();
				listView.onRefreshComplete();
			}
			@Override
			public void loadedError(String error) {
				Util.sendToast(error);
				listView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Only index 0 is checked, because addEntNotice always puts the notice row there. Example: 11
	 * rows with a placeholder at index 0 gives 10. A list built by getData is never empty, because
	 * addEntNotice always adds a row.
	 */
	public static int getSessionsCount(List<Map<String, String>> messageData) {
		int count = 0;
		if(messageData == null) {
			count = 0;
		} else {
			count = messageData.size();
			for (int i = 0; i < 1; i++) {
				if(messageData.get(i).containsKey(ADDED_NULL_MSG_FLAG)) {
					count--;
				}
			}
		}
		return count;
	}

	/**
	 * Registers a completion callback on the shared MessageDataUpdate and then starts the update;
	 * the callback rebuilds the rows and stops the pull-down spinner. Any exception thrown here is
	 * swallowed.
	 */
	private void updateListViewData() {
		try {
			// Uses the shared instance, not the field created in init, so the completion callback
			// is attached to the instance that runs the update.
			MessageDataUpdate mMessageDataUpdate = MessageDataUpdate.getInstance();
			mMessageDataUpdate.setOnUpdateComplete(new MessageDataUpdate.OnMsgUpdateComplete() {
				@Override
				public void onComplate(boolean rs) {
					refreshMsgData();
					listView.onRefreshComplete();
				}
			});
			mMessageDataUpdate.updateMessageData(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" when ext is null, is not JSON or has no groupName.
	 */
	protected String getGroupNameByExt(String ext) {
		String groupName = "";
		try {
			groupName = new JSONObject(ext).getString("groupName");
		} catch (Exception e) {
		}
		return groupName;
	}

	/**
	 * Action 6 or 8 in the ext JSON counts as deleted; any parse failure yields false.
	 */
	protected boolean isGroupDeleteBy(String ext) {
		boolean isDelete = false;
		try {
			int action = new JSONObject(ext).getInt("action");
			switch (action) {
			case 6:
			case 8:
				isDelete = true;
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return isDelete;
	}
	
	/**
	 * Opens a chat with the extras MessageActivity reads, and asks for a result so the list
	 * reloads afterwards.
	 */
	protected void startMessageActivity(String name, String id, boolean isRoom, boolean isDelete, int notReadCount) {
		Bundle b = new Bundle();
		b.putBoolean("isRoom", isRoom);
		b.putString("name", name);
		b.putString("userId", id);
		b.putBoolean("isDelete", isDelete);
		b.putInt("ext.not.read.count", notReadCount);
		Intent it = new Intent(this, MessageActivity.class);
		it.putExtras(b);
		startActivityForResult(it, REQUEST_TO_GROUP_CREATE_MEAASGE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initMessageListView() {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.load_more_session));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_start_load));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				updateListViewData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				loadMoreSession();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/*
			 * 1、消息列表类型：单人、群、系统消息
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				setResult(RESULT_OK);
				// Click positions include header views such as the search bar. Example: with one
				// header, position 1 maps to data index 0.
				position = position - listView.getRefreshableView().getHeaderViewsCount();
				int notReadCount = 0;
				try {
					// A missing or non-numeric count leaves 0, so the badge-clearing step below is
					// skipped.
					notReadCount = Integer.parseInt(messageData.get(position).get("notreadcount"));
				} catch (Exception e) {
				}
				// Set for destinations that do not clear this row's badge locally; those rows keep
				// their count until the next reload.
				boolean notRefreashNotRead = false;

				String messageTypeString = messageData.get(position).get("type");
				String meesageId = messageData.get(position).get("id");
				// Rows are routed by their "type" string; type "81" opens the public account list.
				if (messageTypeString.equals("81")) {
					// jump to public account list
					JumpToActivityForResult(PublicAccountListActivity.class, null, REQUEST_TO_GROUP_CREATE_MEAASGE);
					notRefreashNotRead = true;
				} else if (messageTypeString.equals("82")) {
					// jump to public account sub message
					mMessageDataUpdate.setMessageRead(meesageId);
					// Type "82" rows are marked read locally, then a PublicAccount is built from
					// senderId, with the name and icon added only when ext parses as JSON.
					mMessageDataUpdate.setPubServiceMessage(messageData.get(position).get("groupId"));
					Bundle bundle = new Bundle();
					PublicAccount account = new PublicAccount();
					account.setAccount(messageData.get(position).get("senderId"));
					String ext = messageData.get(position).get("ext");
					if (StringUtil.isNotBlank(ext)) {
						try {
							JSONObject jsonObject = new JSONObject(ext);
							account.setName(messageData.get(position).get("senderName"));
							account.setIcon(jsonObject.getString("image"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					bundle.putSerializable("account", account);

					bundle.putInt("not.read.count", notReadCount);
					Intent it = new Intent(MessageListActivity.this, PublicAccountMessageActivity.class);
					it.putExtras(bundle);
					startActivityForResult(it, REQUEST_TO_GROUP_CREATE_MEAASGE);
				} else if (messageTypeString.equals("10")) {
					// Type "10" is a one-to-one chat. When the logged-in user sent the last
					// message, the peer comes from "recipients" and the name is left empty.
					String sendIdString = messageData.get(position).get("senderId");
					String name = "";
					if (sendIdString.equals(loginUserId)) {
						sendIdString = messageData.get(position).get("recipients");
					} else {
						name = messageData.get(position).get("senderName");
					}
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("userId", sendIdString);
					bundle.putBoolean("isRoom", false);
					bundle.putBoolean("isDelete", false);
					bundle.putInt("ext.not.read.count", notReadCount);
					JumpToActivityForResult(MessageActivity.class, bundle, REQUEST_TO_GROUP_CREATE_MEAASGE);
				} else if (messageTypeString.equals("61")) {
					// Type "61" is a group chat; the name and deleted state come from ext.
					String groupIdString = messageData.get(position).get("groupId");
					String ext = messageData.get(position).get("ext");
					startMessageActivity(getGroupNameByExt(ext), groupIdString, true, isGroupDeleteBy(ext), notReadCount);
				} else if(messageTypeString.equals("2000")){
					// Type "2000" needs clientId from ext; if parsing fails, nothing opens.
					notRefreashNotRead = true;
					try {
						String ext = messageData.get(position).get("ext");
						JSONObject extJson = new JSONObject(ext);
						OutAppMessageListActivity.start(MessageListActivity.this, extJson.getString("clientId"), messageData.get(position).get("senderName"), REQUEST_TO_GROUP_CREATE_MEAASGE);
					} catch (Exception e) {
					}
					
				} else {
					// Every other type opens the system message screen.
					notRefreashNotRead = true;
					// jump to system message
					startActivityForResult(new Intent(MessageListActivity.this, MessageSystemActivity.class), REQUEST_TO_GROUP_CREATE_MEAASGE);
				}

				// Zeroes the badge in memory right away, so the row updates before the next
				// reload.
				if (notReadCount > 0 && !notRefreashNotRead) {
					messageData.get(position).put("notreadcount", "0");
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				setResult(RESULT_OK);
				// Long-click positions are raw list positions; positions on headers or past the
				// data return false, so the click is not consumed.
				int offset = listView.getRefreshableView().getHeaderViewsCount();
				if (arg2 - offset >= 0 && arg2 - offset < messageData.size()) {
					popupMsgOption(messageData.get(arg2 - offset).get("id"), messageData.get(arg2 - offset).get("type"), messageData.get(arg2 - offset).get("groupId"), messageData.get(arg2 - offset).get("sort"));
					return true;
				} else {
					return false;
				}

			}
		});
	}

	/**
	 * Opens a one-to-one chat with the picked contact.
	 */
	private void jumpMessage(Contacts contacts) {
		Bundle b = new Bundle();
		b.putBoolean("isRoom", false);
		b.putString("name", contacts.getName());
		b.putString("userId", contacts.getId());
		JumpToActivityForResult(MessageActivity.class, b, REQUEST_TO_GROUP_CREATE_MEAASGE);
	}

	private void createGroup() {
		// Builds the group from roomNam and userIds; the server URL falls back to the default when
		// no "serverURL" preference exists.
		UserRoomRequest uRequest = new UserRoomRequest();
		uRequest.setToken(token);
		uRequest.setName(roomNam);
		uRequest.setIntro("");
		uRequest.setUserId(userIds);
		uRequest.setLang(langString);
		sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_ADD, uRequest, "POST", ProtocolType.GROUPCREATE, createGrouopResult);
	}

	/**
	 * On success, stores the new group locally and in groupMap, starts a list update, and opens
	 * the group chat. Failures only show a toast.
	 */
	RequestResult createGrouopResult = new RequestResult() {
		public ProtocolType getType() {
			return ProtocolType.GROUPCREATE;
		}

		public void onSuccess(Object res) {
			super.onSuccess(res);
			GroupResult result = (GroupResult) res;
			Group group = GroupData.getGroup(result.getGroup());
			groupDataUpdate.saveGroup(group);
			groupMap.put(group.getId(), group);
			Bundle b = new Bundle();
			b.putBoolean("isRoom", true);
			b.putString("name", group.getName());
			b.putString("userId", group.getId());
			updateListViewData();
			JumpToActivity(MessageActivity.class, b);
		}

		public void onFailure(CharSequence failReason) {
			super.onFailure(failReason);
			Util.sendToast(MessageListActivity.this, failReason.toString());
		}

		public void OnErrorResult(CharSequence errorResult) {
			super.OnErrorResult(errorResult);
			Util.sendToast(MessageListActivity.this, errorResult.toString());
		}
	};

	/**
	 * Sent with method "file", unlike the "POST" requests used elsewhere; the reply is handled by
	 * result.
	 */
	public void updateGroupInfo(String groupId) {
		RequestGroup rG = new RequestGroup();
		rG.setToken(token);
		rG.setLang(langString);
		rG.setGroupId(groupId);
		sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + AppSession.USER_ROOM_UPDATE_GROUPNAME, rG, "file", ProtocolType.GROUPUPDATE, result);

	}

	/**
	 * Saves or updates the returned group depending on isUpdate, then opens its chat with isDelete
	 * set to false.
	 */
	RequestResult result = new RequestResult() {
		public ProtocolType getType() {
			return ProtocolType.GROUPUPDATE;
		}

		public void onSuccess(Object res) {
			super.onSuccess(res);
			GroupResult result = (GroupResult) res;
			Group group = GroupData.getGroup(result.getGroup());
			if (isUpdate) {
				groupDataUpdate.udateGroup(group);
			} else {
				groupDataUpdate.saveGroup(group);
			}
			Bundle b = new Bundle();
			b.putBoolean("isRoom", true);
			b.putString("name", group.getName());
			b.putString("userId", group.getId());
			b.putBoolean("isDelete", false);
			JumpToActivity(MessageActivity.class, b);
		}
		
		public void onFailure(CharSequence failReason) {
			super.onFailure(failReason);
		}

		public void OnErrorResult(CharSequence errorResult) {
			super.OnErrorResult(errorResult);
		}
	};

	/**
	 * 弹出消息修改对话框
	 * 
	 * @param msgId
	 */
	private void popupMsgOption(String msgId, final String type, final String groupId, final String sort) {
		// Item order is fixed: 0 toggles the pin, 1 deletes, and 2 (offered only for "System"
		// targets or type "2000") marks everything read. A sort value of "0" means the row is not
		// pinned, so item 0 reads "pin".
		String[] itemStr = null;

		if ("System".equals(groupId) || "2000".equals(type)) {
			if (sort.equals("0")) {
				itemStr = new String[] { getString(R.string.message_top), getString(R.string.message_session_del_text), getString(R.string.meesgae_system_read) };
			} else {
				itemStr = new String[] { getString(R.string.message_top_cancel), getString(R.string.message_session_del_text), getString(R.string.meesgae_system_read) };
			}
		} else {
			if ("0".equals(sort)) {
				itemStr = new String[] { getString(R.string.message_top), getString(R.string.message_session_del_text) };
			} else {
				itemStr = new String[] { getString(R.string.message_top_cancel), getString(R.string.message_session_del_text) };
			}
		}

		new AlertDialog.Builder(this).setItems(itemStr, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The index of the chosen item maps to the actions in the order the items were
				// built above.
				switch (which) {
				case 0:
					if ("0".equals(sort)) {
						mMessageDataUpdate.saveSort(type, groupId);
					} else {
						mMessageDataUpdate.deleteSort(type, groupId);
					}
					refreshMsgData();
					break;
				case 1:
					deleteMsg(type, groupId);
					break;
				case 2:
					sendBetchRead(type, groupId);
					break;
				}
			}
		}).show();
	}

	/**
	 * "System" targets use the path that deletes all system messages; other targets use the
	 * room-message path. Local rows are removed only after the server reports success.
	 */
	private void deleteMsg(String type, final String groupId) {
		DeleteMsg deleteMsg = new DeleteMsg();
		deleteMsg.setToken(token);
		deleteMsg.setLang(langString);

		if (type.equals("61")) {
			isGroup = true;
		} else {
			isGroup = false;
		}
		deleteMsg.setMsgType(type);
		deleteMsg.setTarget(groupId);
		deleteMsg.setUnReadSize("0");
		String pro = "";
		if (groupId.equals("System")) {
			pro = "/helper/msg/delAllSysMsg";
		} else {
			pro = AppSession.USER_ROOM_DEL_MSG;
		}
		sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + pro, deleteMsg, "POST", ProtocolType.MSGBASE, new RequestResult() {
			public ProtocolType getType() {
				return ProtocolType.MSGBASE;
			}

			public void onSuccess(Object res) {
				super.onSuccess(res);
				mMessageDataUpdate.deleteMsgTarget(groupId);
				refreshMsgData();
			}

			public void onFailure(CharSequence failReason) {
				super.onFailure(failReason);

			}

			public void OnErrorResult(CharSequence errorResult) {
				super.OnErrorResult(errorResult);
			}
		});
	}

	/**
	 * Local read state is changed and the list refreshed before the request is sent, so the UI
	 * shows the rows as read whatever the server replies. The unread total sent is the count taken
	 * after that local change.
	 */
	private void sendBetchRead(String type, String groupId) {
		UpdateMessage updateMessage = new UpdateMessage();
		String pro = "";
		if (groupId.equals("System")) {
			pro = "/helper/msg/readAllSysMsg";
			updateMessage.setMsgType("");
			updateMessage.setTarget("");
			mMessageDataUpdate.setMessageReadBySystem();
		} else {
			pro = AppSession.BATCH_READ_MSG;
			updateMessage.setMsgType(type);
			updateMessage.setTarget(groupId);
			mMessageDataUpdate.setMsgReadByGroup(groupId);
		}
		refreshMsgData();

		updateMessage.setUnReadSize("" + mMessageDataUpdate.getUnreadMsgCount());
		String url = MyApplication.getPref().getString("serverURL", "https://m.server.example") + pro;
		sendRequest(url, updateMessage, "GET", ProtocolType.MSGBASE, new RequestResult() {

			@Override
			public ProtocolType getType() {
				return ProtocolType.MSGBASE;
			}

			@Override
			public void onSuccess(Object res) {
				super.onSuccess(res);
			}

			@Override
			public void onFailure(CharSequence failReason) {
				super.onFailure(failReason);
			}

			@Override
			public void OnErrorResult(CharSequence errorResult) {
				super.OnErrorResult(errorResult);
			}
		});
	}

	/**
	 * Queues the rebuild on the shared handler, so callbacks from other code can call this. The
	 * list is handed to the adapter again because getData creates a new list.
	 */
	private void refreshMsgData() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				getData();
				listAdapter.setMessageData(messageData);
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Rows with a groupId listed by getSort get sort "1". A pending draft for the same groupId
	 * replaces content and timeStamp and sets isNotSend.
	 */
	private void getData() {
		messageData = mMessageDataUpdate.loadMessage("0", 0);
		List<Map<String, String>> mapSort = mMessageDataUpdate.getSort();
		for (int i = 0; i < messageData.size(); i++) {
			for (Map<String, String> map2 : mapSort) {
				if (map2.get("groupId").equals(messageData.get(i).get("groupId"))) {
					messageData.get(i).put("sort", "1");
				}
			}

			if (MessageActivity.notSendMsg != null) {
				for (Message message : MessageActivity.notSendMsg) {
					if (StringUtil.null2blank(message.getId()).equals(messageData.get(i).get("groupId")) && StringUtil.isNotBlank(message.getContent())) {
						messageData.get(i).put("content", message.getContent());
						messageData.get(i).put("timeStamp", "" + message.getTimeStamp());
						messageData.get(i).put("isNotSend", "true");
					}
				}
			}
		}

		// Compares strings, not numbers: first by sort, then by timeStamp. Example: "1" sorts
		// after "0", and timestamps of equal length sort by value.
		Collections.sort(messageData, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> arg, Map<String, String> compare) {
				int flag = arg.get("sort").compareTo(compare.get("sort"));
				if (flag == 0) {
					flag = arg.get("timeStamp").compareTo(compare.get("timeStamp"));
				}

				return flag;
			}
		});
		// Reversing the ascending order puts pinned rows first and the newest rows first within
		// each group.
		Collections.reverse(messageData);
		// Runs after sorting, so the notice row stays at index 0.
		addEntNotice(messageData);
	}
	
	/** 上次通知返回的内容 */
	private String lastNoticeMsgContent = MyApplication.getContext().getString(R.string.no_ent_notic_message);
	/** 上次通知返回的时间 */
	private String lastNoticeMsgSendTime = null;
	/**
	 * Limits the network lookup of the latest notice to the first time a placeholder is built in
	 * this activity.
	 */
	private boolean needCheckNoticeLastMsg = true;
	
	/**
	 * Looks for a type "82" row sent by "EntNotice" and moves it to index 0 as pinned. Without
	 * one, it builds a placeholder from the cached last content and time, so later rebuilds keep
	 * what checkNewEntNotice fetched.
	 */
	public void addEntNotice(List<Map<String,String>> messageData){
		List<Map<String,String >> newMessageData = new ArrayList<Map<String,String>>();
		Map<String, String> noticeMap = null;
		
		for (Map<String,String> map : messageData) {
			String messageTypeString = map.get("type");
			if ("82".equals(messageTypeString)) {
				String account = map.get("senderId");
				if("EntNotice".equals(account)){
					noticeMap = map;
				}
			}
		}
		
		
		if (noticeMap != null) {
			messageData.remove(noticeMap);
		}else{
			noticeMap = new HashMap<String, String>();
			noticeMap.put("senderId", "EntNotice");
			noticeMap.put("notreadcount", "0");
			noticeMap.put("type", "82");
			noticeMap.put("content", lastNoticeMsgContent);
			noticeMap.put("timeStamp", lastNoticeMsgSendTime);
			noticeMap.put("imageType", "EntNotice");
			noticeMap.put(ADDED_NULL_MSG_FLAG, "true");
			// Only the first placeholder triggers the fetch; later placeholders rely on the cached
			// fields.
			if (needCheckNoticeLastMsg) {
				checkNewEntNotice(noticeMap);
				needCheckNoticeLastMsg = false;
			}
		}
		noticeMap.put("senderName", MyApplication.getContext().getString(R.string.ent_notice_title));
		noticeMap.put("sort", "1");
		messageData.add(0, noticeMap);
	}
	
	/**
	 * On success, updates the cached content and time and then refreshes. The refresh matters
	 * because getData builds a new placeholder from those cached fields. A latest time of 0
	 * becomes a null timeStamp, and a blank title falls back to the default text.
	 */
	private void checkNewEntNotice(final Map<String, String> noticeMap) {
		String account = noticeMap.get("senderId");
		PubAccountDataService.getInstance().getAccountDetail(account, new PubAccountDataService.OnGetAccountDetailCallBack() {
			
			@Override
			public void onGetDetail(PublicAccount data) {
				lastNoticeMsgContent = data.getLatestMsgTitle();
				if (StringUtil.isBlank(lastNoticeMsgContent)) {
					lastNoticeMsgContent = MyApplication.getContext().getString(R.string.no_ent_notic_message);
				}
				lastNoticeMsgSendTime = data.getLatestMsgTime() == 0 ? null : data.getLatestMsgTime()+"";
				noticeMap.put("content", lastNoticeMsgContent);
				noticeMap.put("timeStamp", lastNoticeMsgSendTime);
				refreshMsgData();
			}
			
			@Override
			public void onFailed(String failure) {
			}
		});
	}

	private View getSearchView() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View searchBarView = mInflater.inflate(R.layout.search_header_bt, null);

		return searchBarView;
	}

	/**
	 * The header opens the search fragment over the list and adds it to the back stack, so Back
	 * closes it; a second tap is ignored while the fragment is already added. The cast requires a
	 * MesaageSearchFragment.
	 */
	protected void addSearchBar(final Fragment searchFragment) {
		View view = getSearchView();
		view.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!searchFragment.isAdded()) {
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					((MesaageSearchFragment) searchFragment).reset();
					ft.add(R.id.meesage_list_ly, searchFragment);
					ft.addToBackStack("search");
					ft.commit();

				}
			}
		});
		listView.getRefreshableView().addHeaderView(view);
	}

	/**
	 * Serves both the toolbar buttons and the buttons in the create dialog; the dialog cases need
	 * dialog() to have run first so dialog is set.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_btn:
				dialog();
				break;
			case R.id.msg_list_send:
				dialog.dismiss();
				startActivityForResult(new Intent(MessageListActivity.this, ContactSelectOneActivity.class).setAction("action.select.by.send.message"), REQUEST_TO_CREATE_SESSION);
				break;
			case R.id.msg_list_group:
				dialog.dismiss();
				startActivity(new Intent(MessageListActivity.this, MessageGroupActivity.class).setAction("action.show.groups.in.activity"));
				break;
			default:
				break;
			}

		}
	};
	private Dialog dialog;

	/**
	 * Builds a new dialog on each call, aligned to the top and offset by the title height so it
	 * drops just below the toolbar, with full width and 0.95 alpha.
	 */
	private void dialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.message_list_create_dialog);
		Window window = dialog.getWindow(); // 得到对话框
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		int yPostion = getResources().getDimensionPixelOffset(R.dimen.title_height);
		lp.x = 0;
		lp.y = yPostion;
		lp.alpha = 0.95f;

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.findViewById(R.id.msg_list_send).setOnClickListener(listener);
		dialog.findViewById(R.id.msg_list_group).setOnClickListener(listener);
		dialog.show();
	}
	
	/**
	 * 滚动到有新消息的位置
	 */
	public void scorllToNotReadMsg() {
		// Searches downward from the row after the first visible one; if nothing is found, or the
		// list is already at the bottom, it searches from the top to the row before it, else
		// scrolls to the top. Example: 10 rows, first visible 3, unread rows 1 and 6 scroll to 6;
		// with first visible 7 they scroll to 1.
		int count = messageData.size();
		int firstVisablePostion = getFirstVisablePosition();
		Util.print("first visable position is: " + firstVisablePostion);
		if(firstVisablePostion < count - 1) {
			int downPosition = -1;
			if(firstVisablePostion < 0) {
				downPosition = searchNextNotReadPosition(0, count-1);
			} else {
				downPosition = searchNextNotReadPosition(firstVisablePostion + 1, count-1);
			}
			Util.print("next down not read position is: " + downPosition);
			if(downPosition >= 0 && !isAtBottom()) {
				scorllToPosition(downPosition);
				return;
			}
		}
		
		int upPosition = searchNextNotReadPosition(0, firstVisablePostion-1);
		Util.print("next up not read position is: " + upPosition);
		if(upPosition >= 0) {
			scorllToPosition(upPosition);
			return;
		} else {
			upPosition = 0;
			scorllToPosition(0);
			return;
		}
	}
	
	/**
	 * Compares the last visible data index, after removing header and footer counts, with the last
	 * row of messageData.
	 */
	private boolean isAtBottom() {
		int p = listView.getRefreshableView().getLastVisiblePosition() - listView.getRefreshableView().getHeaderViewsCount()
				- listView.getRefreshableView().getFooterViewsCount();
		int count = messageData.size();
		if(p == count - 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds the header count back to get the list position. The selection is posted so it applies
	 * after the list has laid out.
	 */
	private void scorllToPosition(final int position) {
		try {
			Util.print("scorll to position: " + position);
			final int p = position + listView.getRefreshableView().getHeaderViewsCount();
			listView.getRefreshableView().post(new Runnable() {
				@Override
				public void run() {
					listView.getRefreshableView().setSelection(p);
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * The range is inclusive; the result is the first unread index in it, or -1 when nothing is
	 * found or toPosition is below fromPosition.
	 */
	private int searchNextNotReadPosition(int fromPosition, int toPosition) {
		int res = -1;
		if(toPosition < fromPosition) {
			return res;
		}
		if(messageData != null) {
			for(int i = fromPosition; i <= toPosition; i++) {
				if(hasNotReadMsg(messageData.get(i))) {
					return i;
				}
			}
		}
		return res;
	}
	
	/**
	 * Any value other than exactly "0", including a missing key, counts as unread.
	 */
	private boolean hasNotReadMsg(Map<String, String> map) {
		boolean res = false;
		if(map != null) {
			if(!"0".equals(map.get("notreadcount"))) 
				res = true;
		}
		return res;
	}
	
	/**
	 * Converts to a data index. A partly scrolled-off first child moves the result to the next
	 * row, so it names the first fully visible row. A fully visible header at the top gives -1,
	 * which scorllToNotReadMsg treats as "search from 0".
	 */
	private int getFirstVisablePosition() {
		int first = listView.getRefreshableView().getFirstVisiblePosition();
		first = first - listView.getRefreshableView().getHeaderViewsCount();
		Util.print("first view is: " + first);
		View firstView = listView.getRefreshableView().getChildAt(0);
		Util.print("first view top is: " + firstView.getTop());
		if(firstView.getTop() != 0) {
			first++;
		}
		return first;
	}
}
