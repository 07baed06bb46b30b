/*
 * Lists the public accounts the user follows, with their unread counts, and lets the user search
 * them by name. onCreate binds the views, shows a spinner and requests the full list with an empty
 * name; onResume repeats that request, and a search typed into the edit box sends the same request
 * with the entered name. A non-empty response replaces data, is saved through
 * PubAccountTitleDataUpdate and rebuilds the list, while a failed request falls back to the
 * accounts saved earlier. Tapping an account clears its shown unread count and opens
 * PublicAccountMessageActivity for a result; when that returns OK the list is reloaded from the
 * saved copy.
 */
package com.zallevan.officehelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.PublicAccountListAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.PublicAccountMsgList;
import com.zallevan.officehelper.protocol.result.PublicAccountMsgListResult;
import com.zallevan.officehelper.protocol.send.PublicaccountResearch;
import com.zallevan.officehelper.pubaccount.data.PubAccountTitleDataUpdate;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PublicAccountListActivity
 * @Description: 公众号
 */
public class PublicAccountListActivity extends BaseActivityWithPattern {
	private ListView listView;
	private ProgressDialog progressDialog;
	private MessageDataUpdate mMessageDataUpdate;
	private PublicAccountListAdapter adapter;
	private EditText researchEditText;
	private RelativeLayout searchLayout;
	private PubAccountTitleDataUpdate titleDataUpdate;
	/**
	 * Rows currently shown; each response or cache read replaces the whole list, nothing is
	 * merged.
	 */
	private List<PublicAccountMsgList> data = new ArrayList<PublicAccountMsgList>();

	/**
	 * Last search text entered; set by both the keyboard action handler and the Enter key handler.
	 */
	private String content = "";

	/**
	 * Request code for PublicAccountMessageActivity, matched in onActivityResult.
	 */
	public static final int REQUEST_PUBLIC_ACCUNT = 0xD7F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account);
		// An exception in any step is printed and the remaining steps are skipped, leaving the
		// screen partly set up.
		try {
			initToolBar();
			loading();
			// onResume also runs right after onCreate, so opening the screen sends this request
			// twice; only this call shows the spinner.
			service("");
			setListener();
			nameResearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.public_account_search_title));
		// init runs from here, so the views exist before loading, service and setListener use
		// them.
		init();
	}

	private void init() {
		researchEditText = (EditText) findViewById(R.id.public_account_edit);
		searchLayout = (RelativeLayout) findViewById(R.id.public_account_search_layout);
		// The search bar starts hidden and nothing in this class makes it visible.
		searchLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.public_account_listview);
		mMessageDataUpdate = new MessageDataUpdate(PublicAccountListActivity.this);
		titleDataUpdate = new PubAccountTitleDataUpdate(PublicAccountListActivity.this);
	}

	private void nameResearch() {
		researchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles the keyboard's send action; blank text is ignored, but the action is
				// still consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					content = researchEditText.getText().toString();
					if (!"".equals(content)) {
						loading();
						service(content);
					}

					return true;
				}
				return false;
			}
		});

		// 回车键搜索公众号
		researchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the key-down of Enter, so one press starts one search rather than
				// one per down and up event.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					content = researchEditText.getText().toString();
					if (!"".equals(content)) {
						loading();
						service(content);
					}
					return true;
				}
				return false;
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.public_account_edit:
				researchEditText.setFocusable(true);
				researchEditText.setFocusableInTouchMode(true);
				researchEditText.requestFocus();
				break;
			default:
				break;
			}
		}
	};

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		researchEditText.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches the full list with an empty name each time the screen comes back, for example
		// after PublicAccountMessageActivity closes, which also replaces any search results shown.
		service("");
	}

	/**
	 * An empty name asks for all followed accounts and a non-empty one filters them by name.
	 */
	private void service(String name) {
		PublicaccountResearch baseSend = new PublicaccountResearch();
		baseSend.setToken(mSharedPreferences.getString("currenttoken",
				"notoken"));
		baseSend.setLang(langString);
		baseSend.setName(name);
		sendRequest(
				mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/myordermes", baseSend, "POST",
				ProtocolType.PUBLICACCOUNTMSGLIST, result);
	}

	RequestResult result = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.PUBLICACCOUNTMSGLIST;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			PublicAccountMsgListResult result = (PublicAccountMsgListResult) object;
			if (result != null) {
				if (null != result.getData() && null != result.getData().getResObjs()) {
					List<PublicAccountMsgList> resObjs = result.getData().getResObjs();
					// An empty list leaves the shown rows and the saved copy unchanged, so a
					// search with no hits keeps showing the previous list.
					if (resObjs.size() > 0) {
						data = resObjs;
						// Saved so that getAccountList can rebuild the list when a later request
						// fails.
						titleDataUpdate.savePubAccounts(data);
						initListView();
					}
				}

			}
			// Dismissed on every success path, including null or empty responses.
			progressDialog.dismiss();
		}

		@Override
		public void onFailure(CharSequence reason) {
			super.onFailure(reason);
			progressDialog.dismiss();
			// Falls back to the saved accounts; if none were saved, the list is left as it was.
			getAccountList();
		}

		@Override
		public void OnErrorResult(CharSequence errorReason) {
			super.OnErrorResult(errorReason);
			progressDialog.dismiss();
			getAccountList();
		}
	};

	private void initListView() {
		// A new adapter is built each time over the current data.
		adapter = new PublicAccountListAdapter(PublicAccountListActivity.this, listView, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Hands the tapped account to MessageDataUpdate.setPubMessage before its count is
				// cleared.
				mMessageDataUpdate.setPubMessage(data.get(position).getAccount());
				int count = data.get(position).getMesCount();
				// A non-zero unread count sets this screen's result to OK; tapping a row with no
				// unread messages leaves the result unchanged.
				if (0 != count){
					setResult(RESULT_OK);
				}
				// The count is zeroed only in the shown row; the original value still goes to the
				// next screen as not.read.count.
				data.get(position).setMesCount(0);
				adapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				// Copies the row's account, name, type, id and icon into the PublicAccount the
				// message screen receives under the account key.
				PublicAccount account = new PublicAccount();
				account.setAccount(data.get(position).getAccount());
				account.setName(data.get(position).getName());
				account.setType(data.get(position).getType());
				account.setId(data.get(position).getId());
				account.setIcon(data.get(position).getIcon());
				bundle.putSerializable("account", account);
				bundle.putInt("not.read.count", count);
				JumpToActivityForResult(PublicAccountMessageActivity.class,
						bundle, REQUEST_PUBLIC_ACCUNT);
			}
		});
	}

	private void loading() {
		progressDialog = new ProgressDialog(PublicAccountListActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog
				.setMessage(getString(R.string.public_account_loading_title));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Replaces data with the accounts saved through titleDataUpdate and rebuilds the list only
	 * when at least one exists.
	 */
	private void getAccountList() {
		data = titleDataUpdate.getPubAccounts();
		if (data.size() > 0) {
			initListView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns with any result other than OK are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode){
			case REQUEST_PUBLIC_ACCUNT:
				getAccountList();
				// this.data is the field, while data here is the returned Intent. With exactly one
				// followed account this screen also reports OK and closes, returning straight to
				// its caller.
				if (this.data.size() == 1) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
		}
	}
}
