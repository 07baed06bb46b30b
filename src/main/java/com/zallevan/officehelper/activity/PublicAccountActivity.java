/*
 * Shows the user's public accounts as a list, fetched from the server and backed by a local store
 * through PubAccountDataUpdate. onCreate and onResume request the full list. The success callback
 * regroups the result into followed and unfollowed sections, saves it locally, and redraws. Typing
 * in the search field switches to search mode, which only queries the local store by name. Server
 * failures and errors fall back to the locally stored list. All paths rebuild the shared data list
 * in getAccountAll and then create a fresh adapter over it in initListView.
 */
package com.zallevan.officehelper.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.PublicAccountAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.PublicAccountResult;
import com.zallevan.officehelper.protocol.send.PublicaccountResearch;
import com.zallevan.officehelper.pubaccount.data.PubAccountDataUpdate;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共号列表
 */
public class PublicAccountActivity extends BaseActivityWithPattern {

	/**
	 * Rows shown by the adapter. getAccountAll clears and refills this same instance, so the item
	 * click listener and the adapter always read the current contents. Outside search mode it also
	 * holds two header rows.
	 */
	private List<PublicAccount> data = new ArrayList<PublicAccount>();

	private ListView listView;

	private PublicAccountAdapter adapter;

	private ProgressDialog progressDialog;

	private EditText researchEditText;

	PubAccountDataUpdate accountDataUpdate;

	private RelativeLayout searchLayout;

	// 用于搜索中间量
	private String content = "";

	/**
	 * Holds the list most recently read from the local store, either all accounts or the name
	 * matches.
	 */
	List<PublicAccount> accounts = new ArrayList<PublicAccount>();

	// 公众号是否处于搜索模式中
	private boolean isInSearchMode = false;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			// The search box is made focusable only when it is tapped, and then takes focus so
			// typing can start.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account);
		initToolBar();
		init();
		// The dialog must exist before service runs, because every result callback dismisses it.
		// init must run before setListener and nameResearch, which use the views it looks up.
		loading();
		service("");
		setListener();
		nameResearch();
	}

	private void initToolBar() {
		ToolBar toolbar = new ToolBar(this);
		toolbar.setToolbarCentreText(getString(R.string.public_account_search_title));
	}

	private void init() {
		researchEditText = (EditText) findViewById(R.id.public_account_edit);
		searchLayout = (RelativeLayout) findViewById(R.id.public_account_search_layout);
		listView = (ListView) findViewById(R.id.public_account_listview);

		accountDataUpdate = new PubAccountDataUpdate(this);
	}

	/** 搜索 */
	private void nameResearch() {
		researchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enters search mode and filters the local store on every
				// keystroke. Clearing the field leaves search mode and reloads the full local
				// list, headers included.
				if (!s.toString().equals("")) {
					isInSearchMode = true;
					researchKeyWord(s.toString());
				} else {
					isInSearchMode = false;
					getAccountLocal();
				}
			}
		});
	}

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		researchEditText.setOnClickListener(listener);
	}

	/**
	 * onResume() service("")
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the list is requested again each time the screen
		// returns to the foreground.
		service("");
	}

	/** 请求服务器获取公共帐号的所有列表 */
	private void service(String content) {
		PublicaccountResearch baseSend = new PublicaccountResearch();
		baseSend.setToken(mSharedPreferences.getString("currenttoken", "notoken"));
		baseSend.setLang(langString);
		// Every call in this class passes "" as the name filter. Search itself never goes to the
		// server.
		baseSend.setName(content);
		sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/getpubacoount", baseSend, "POST",
				ProtocolType.PUBLICREARCH, result);
	}

	RequestResult result = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.PUBLICREARCH;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			PublicAccountResult pResult = (PublicAccountResult) object;
			try {
				// The server list is saved before the local search reruns, so a search typed while
				// the request was pending is applied to the fresh data. Outside search mode the
				// list built from the server result is shown directly.
				getAccountAll(pResult.getData().getResObjs());
				accountDataUpdate.savePubAccounts(pResult.getData().getResObjs());
				if (isInSearchMode) {
					researchKeyWord(researchEditText.getText().toString());
				} else {
					initListView();
				}
			} catch (Exception e) {
				// Any exception while unpacking or saving is routed through onFailure, which shows
				// the local list instead.
				onFailure(e.toString());
			}
			progressDialog.dismiss();
		}

		@Override
		public void onFailure(CharSequence msg) {
			super.onFailure(msg);
			progressDialog.dismiss();
			// On failure the screen still fills from the local store, honouring search mode if
			// text is present.
			getAccountLocal();
		}

		@Override
		public void OnErrorResult(CharSequence msg) {
			super.OnErrorResult(msg);
			progressDialog.dismiss();
			getAccountLocal();
		}
	};

	private void initListView() {

		// A new adapter is built on every refresh. The search flag tells it whether header rows
		// are present.
		adapter = new PublicAccountAdapter(this, listView, data);
		adapter.setSearchMode(isInSearchMode);
		// The server base URL is set on a static field of the adapter class, so it is shared by
		// every instance.
		PublicAccountAdapter.url = mSharedPreferences.getString("serverURL", "https://m.server.example");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows have an empty account, so taps on them do nothing. Accounts with
				// focus 0 open the message screen, and all others open the detail screen.
				if (StringUtil.isNotBlank(data.get(position).getAccount())) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("account", data.get(position));
					if (data.get(position).getFocus() == 0) {
						JumpToActivity(PublicAccountMessageActivity.class, bundle);
					} else {
						JumpToActivity(PublicAccountDetailActivity.class, bundle);
					}
				}
			}
		});
	}

	private void loading() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.public_account_loading_title));
		// The dialog cannot be dismissed by the user and closes only from a result callback.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 得到包含标题的类表
	 */
	private void getAccountAll(List<PublicAccount> list) {
		// Example outside search mode: input focus values [0,1,2,0] give data = [follow header,
		// a1, a4, unfollow header, a2, a3]. Focus 0 goes to the first section, and 1 or 2 go to
		// the second. Values other than 0, 1 or 2 are dropped.
		data.clear();
		List<PublicAccount> f = new ArrayList<PublicAccount>();
		List<PublicAccount> u = new ArrayList<PublicAccount>();
		if (list.size() > 0) {
			for (PublicAccount account : list) {
				// Each real account is marked with follow 1, while header rows built by
				// getFollowType carry follow 0.
				account.setFollow(1);
				switch (account.getFocus()) {
				case 0:
					f.add(account);
					break;
				case 1:
					u.add(account);
					break;
				case 2:
					u.add(account);
					break;
				default:
					break;
				}
			}
		}
		// With input [1,2] there are no focus-0 accounts, so the first header gets type -20
		// instead of 0. In search mode neither header is added and data is just the matches,
		// followed ones first.
		if (!isInSearchMode) {
			// 没有已关注项时“关注”标题的type值为-20，用以区分
			data.add(getFollowType(getString(R.string.public_acount_follow), f.size() > 0 ? 0 : -20));
		}
		data.addAll(f);
		if (!isInSearchMode) {
			data.add(getFollowType(getString(R.string.public_acount_unfollow), 0));
		}
		data.addAll(u);
	}

	/**
	 * Builds a placeholder row that has only a name and a type. Its empty account string is what
	 * makes the click listener ignore it.
	 */
	private PublicAccount getFollowType(String name, int type) {
		PublicAccount ac = new PublicAccount();
		ac.setFocus(0);
		ac.setAccount("");
		ac.setFollow(0);
		ac.setIcon("");
		ac.setId(0);
		ac.setIcon("");
		ac.setName(name);
		ac.setIntro("");
		ac.setType(type);
		return ac;
	}

	/**
	 * 按名称搜索本地公共号列表
	 */
	private void researchKeyWord(String keyWord) {
		// Replaces the shown list with the local name matches and redraws.
		accounts = accountDataUpdate.getPubAccountByName(keyWord);
		getAccountAll(accounts);
		initListView();
	}

	/**
	 * 获得本地 公共号列表
	 */
	private void getAccountLocal() {
		// Search mode is decided here by the flag, not by the field's text. The flag is set
		// whenever the text changes.
		accounts = isInSearchMode ? accountDataUpdate.getPubAccountByName(researchEditText.getText().toString()) : accountDataUpdate.getPubAccounts();
		getAccountAll(accounts);
		initListView();
	}

}
