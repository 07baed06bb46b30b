/*
 * Shows the message history of one public account as a list that grows page by page. onCreate
 * reads the account from the intent and the user's id, token and photo from shared preferences,
 * builds the list and adapter in init, then requests the first page. Each successful response is
 * appended to pages, copied into datas, reshaped by service and pushed to the adapter. Pulling up
 * at the list end calls onLoadMore, which requests the next page using the last shown message's
 * id. An empty response turns load-more off, and a failed request only stops the list's loading
 * indicators.
 */
package com.zallevan.officehelper.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.adapter.PublicAccountMessageAdapter;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.MessageData;
import com.zallevan.officehelper.model.MessageDataTools;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.PublicAccountmsgResult;
import com.zallevan.officehelper.protocol.send.SendAccountMsg;
import com.zallevan.officehelper.pubaccount.data.PubAccountMsgDataUpdate;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.listview.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "JavascriptInterface" })
public class PublicAccountHistoryActivity extends BaseActivityWithPattern implements XListView.IXListViewListener {
	private XListView listView;
	private ProgressDialog progressDialog;
	private String userId;
	// Replaced in onCreate; when the preference is absent the request carries the text notoken.
	private String token = "";
	ToolBar toolBar;

	PublicAccount account = null;
	boolean isDelete = false;
	String url = "";
	// Cleared when a fetch returns no messages, and while it is false service keeps pull-to-load
	// disabled; onLoadMore sets it back to true before each request.
	boolean isRefresh = true;

	List<MessageData> datas = new ArrayList<MessageData>();
	// The pages fetched so far, as received; datas holds them as shown.
	List<MessageData> pages = new ArrayList<MessageData>();
	PublicAccountMessageAdapter adapter;
	PubAccountMsgDataUpdate msgDataUpdate;
	// Set in service to the message count held before each reshaping; it stays 0 until a non-empty
	// list has been shown.
	int listSize = 0;
	MapManage mMapManage;
	// User photo address from preferences, handed with each page to
	// MessageDataTools.getAccountMsgData.
	String iocn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapManage = MyApplication.getMapManage();
		setContentView(R.layout.activity_public_account_history);
		// Empties the static image list held by MessageActivity before this screen loads its own
		// messages.
		MessageActivity.images.clear();
		url = mSharedPreferences.getString("serverURL", "");
		try {
			account = (PublicAccount) getIntent().getSerializableExtra("account");
			userId = mSharedPreferences.getString("userid", "");
			token = mSharedPreferences.getString("currenttoken", "notoken");
			iocn = mSharedPreferences.getString("userphotoweb", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// init must run before the first request so that the list and adapter exist when onSuccess
		// reaches service.
		init();

		if (null != account) {
			isDelete = true;
			// Empty sinceId and maxId ask for the first page; both calls in this class pass method
			// 1.
			sendAccountMsgList(account.getAccount(), "", "", 1);
		}
		setListener();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(account.getName());
		toolBar.hideRightButton();
	}

	// datas is replaced by the result of MessageDataTools.getAccountMsg, so onLoadMore later reads
	// the last id from the reshaped list, not from the raw pages.
	private void service() {
		if (null != datas && datas.size() > 0) {
			listSize = datas.size();
		}
		datas = MessageDataTools.getAccountMsg(datas);
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
		if (!isRefresh) {
			listView.setPullLoadEnable(false);
		}
	}

	private void init() {
		initToolBar();
		listView = (XListView) findViewById(R.id.public_account_message_listview);
		listView.setPullLoadEnable(true);
		msgDataUpdate = new PubAccountMsgDataUpdate(this);
		adapter = new PublicAccountMessageAdapter(this, listView, mMapManage, account, userId);
		adapter.setPa(true);
		// Only loading further pages is supported; onRefresh has an empty body.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_btn.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_btn:
				Bundle bundle = new Bundle();
				bundle.putSerializable("account", account);
				JumpToActivity(PublicAccountDetailActivity.class, bundle);
				break;
			default:
				break;
			}
		}
	};

	// Shows a non-cancelable spinner and posts one page request, with the answer going to result.
	// A new dialog is made per call, so the field points at the latest one, which result's
	// callbacks dismiss.
	private void sendAccountMsgList(String account, String sinceId, String maxId, int method) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.public_account_loading_title));
		progressDialog.setCancelable(false);
		progressDialog.show();
		SendAccountMsg msg = new SendAccountMsg();
		msg.setPubAccount(account);
		msg.setMaxId(maxId);
		msg.setSinceId(sinceId);
		msg.setMethod(method);
		msg.setToken(token);
		msg.setLang(langString);
		sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/getNewArticleListV2", msg, "POST",
				ProtocolType.PUBLICMSGLIST, result);
	}

	RequestResult result = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.PUBLICMSGLIST;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			// Dismissed before the response is inspected, so the spinner also closes when the page
			// is empty.
			progressDialog.dismiss();
			PublicAccountmsgResult msgResult = (PublicAccountmsgResult) object;
			// A page counts only when the response, its data and its item list are all present and
			// the list has at least one entry; anything else ends paging.
			if (null != msgResult && null != msgResult.getData() && null != msgResult.getData().getResObjs()
					&& 1 <= msgResult.getData().getResObjs().size()) {
				List<MessageData> msgList = MessageDataTools.getAccountMsgData(msgResult.getData().getResObjs(), userId, token, iocn, url, account.getIcon());
				// The fetched page is appended to the pages fetched before. The next onLoadMore
				// takes its maxId from this page.
				pages.addAll(msgList);
				// A fresh copy keeps pages untouched by the reshaping in service. Example: after
				// pages of 20 and 15 messages, pages holds 35 and datas is rebuilt from all 35.
				datas = new ArrayList<MessageData>(pages);
				service();
				onLoad();
			} else {
				// Turns pull-to-load off; with isRefresh false, any later service call keeps it
				// off.
				isRefresh = false;
				listView.setPullLoadEnable(false);
			}
		}

		@Override
		public void onFailure(CharSequence reason) {
			super.onFailure(reason);
			progressDialog.dismiss();
			// Stops the footer's loading state; the messages already shown stay in the list.
			onLoad();
		};

		@Override
		public void OnErrorResult(CharSequence errorReason) {
			super.OnErrorResult(errorReason);
			progressDialog.dismiss();
			onLoad();
		};
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The id of the last message in datas becomes maxId for the next page request.
		String maxId = MessageDataTools.getLastMsgId(datas);
		isRefresh = true;
		isDelete = false;
		sendAccountMsgList(account.getAccount(), "", maxId, 1);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Sets the list header's time label to a fixed text.
		listView.setRefreshTime("刚刚");
	}

}
