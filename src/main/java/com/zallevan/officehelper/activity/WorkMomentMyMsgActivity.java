/*
 * Shows the user's own work-moment messages in a paged XListView. Each page from getmymesinfo is
 * appended to the data list, and service hands the list to the adapter and rebinds the row
 * handlers. A page with fewer than 18 entries turns off load-more. Tapping a row opens
 * WorkMomentDetailActivity for its news. Long-pressing stores the row index in p and offers to
 * delete that single review or news item; delResult then removes data[p] once the server confirms.
 * The toolbar's right text button offers to clear every message, and when that succeeds the
 * adapter is given an empty list.
 */
package com.zallevan.officehelper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.WorkMomentUserMsgAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.WorkMomentmyMsg;
import com.zallevan.officehelper.protocol.result.WorkMomentmyMsgResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.NewReviewSend;
import com.zallevan.officehelper.protocol.send.NewsDelSend;
import com.zallevan.officehelper.protocol.send.ReviewDelSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.listview.XListView;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentMyMsgActivity extends BaseActivityWithPattern implements XListView.IXListViewListener {

	private XListView listView;
	private WorkMomentUserMsgAdapter adapter;
	private String userId = "";

	/**
	 * Every page loaded so far, in the order it arrived. Clicks, long-presses, paging and deletes
	 * all index into this list.
	 */
	List<WorkMomentmyMsg> data = new ArrayList<WorkMomentmyMsg>();
	/**
	 * Read from the intent. When true, the first request sends time as cTime, and the flag is then
	 * reset to false.
	 */
	boolean flag = false;
	long time = 0;
	/**
	 * Index into data of the row last long-pressed, with header views subtracted. delResult uses
	 * it once the server confirms the delete.
	 */
	int p = 0;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_button:
				delMsgDialog();
				break;
			default:
				break;
			}
		}
	};


	RequestResult result = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.WORKMOMENTMYMSG;
		}
		@Override
		public void onSuccess(Object data) {
			super.onSuccess(data);
			WorkMomentmyMsgResult msgResult = (WorkMomentmyMsgResult) data;
			if (msgResult != null ) {
				if(msgResult.getData()!=null){
					if(msgResult.getData().getResObjs()!=null){
					// Appending rather than replacing makes each load-more extend the list.
					WorkMomentMyMsgActivity.this.data.addAll(msgResult.getData().getResObjs());
					// 18 is treated as the page size. A page of, say, 12 entries means nothing
					// older is left, so the footer is turned off.
					if (msgResult.getData().getResObjs().size() < 18) {
						listView.setPullLoadEnable(false);
					}
					service(WorkMomentMyMsgActivity.this.data);
					onLoad();
				}
			}
			}

		}
		@Override
		public void onFailure(CharSequence errorCode) {
			super.onFailure(errorCode);
			onLoad();
		}
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			onLoad();
		}

	};
	RequestResult delresult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MOMENTDEMPTY;
		}
		@Override
		public void onSuccess(Object data) {
			super.onSuccess(data);
			// A fresh empty list is passed to the adapter, so the screen empties and load-more is
			// turned off. The data field keeps its entries.
			List<WorkMomentmyMsg> resObjs = new ArrayList<WorkMomentmyMsg>();
			if (resObjs == null || resObjs.size() < 1) {
				listView.setPullLoadEnable(false);
			}
			service(resObjs);
		}
		@Override
		public void onFailure(CharSequence errorCode) {
			super.onFailure(errorCode);
		}
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
		}

	};

	RequestResult delResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MOMENTDELETE;
		}
		@Override
		public void onSuccess(Object data) {
			super.onSuccess(data);
			// Removes the entry the user long-pressed and redraws, so the list matches the server
			// without reloading.
			WorkMomentMyMsgActivity.this.data.remove(p);
			service(WorkMomentMyMsgActivity.this.data);
			onLoad();
		}
		@Override
		public void onFailure(CharSequence errorCode) {
			super.onFailure(errorCode);
		}
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_user);
		this.userId= getIntent().getStringExtra("userId");
		initToolBar();
		try {
			// Missing extras give false and 0.
			flag = getIntent().getBooleanExtra("flag", false);
			time = getIntent().getLongExtra("time", 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if(flag){
			flag = false;
			// With a time from the intent, the first page is requested with it as cTime; otherwise
			// both cursors are empty.
			momentMyMsgSend("", String.valueOf(time));
		}else{
			momentMyMsgSend("", "");
		}
		setListener();
	}


	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.work_moment_mymsg_title));
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
		toolBar.setToolbarRightText(getString(R.string.work_moment_empty_message));
		// init runs from here, so listView and the adapter exist before onCreate sends the first
		// request.
		init();
	}

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_text_btn.setOnClickListener(listener);
	}

	/**
	 * time is the paging cursor (the reviewTime of the last loaded entry) and cTime is the
	 * timestamp from the intent. Both are empty for the plain first page. The endpoint is appended
	 * to the serverURL preference.
	 */
	private void momentMyMsgSend(String time,String cTime) {
		NewReviewSend send = new NewReviewSend();
		send.setToken(token);
		send.setLang(langString);
		send.setTime(time);
		send.setcTime(cTime);
		String server = mSharedPreferences.getString("serverURL",
				"https://server.example")
				+ "/helper/workhome/getmymesinfo";
		sendRequest(server, send, "POST", ProtocolType.WORKMOMENTMYMSG,
				result);
	}

	private void init() {
		listView = (XListView) findViewById(R.id.work_moment_user_listview);
		WorkMomentUserMsgAdapter.url = mSharedPreferences.getString("serverURL",
				"https://server.example");
		listView.setPullLoadEnable(true);
		adapter = new WorkMomentUserMsgAdapter(this);
		// Pull-to-refresh is off and onRefresh is empty; only load-more fetches data.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
	}



	private void service(List<WorkMomentmyMsg> resObjs) {
		adapter.setList(resObjs);
		adapter.notifyDataSetChanged();
		// The listeners are bound again on every service call. Both read the data field, not the
		// list passed in.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
									long l) {
				Bundle bundle = new Bundle();
				// Takes one leading row off the list position, so position 1 reads data.get(0).
				bundle.putSerializable("news", data.get(i - 1).getNews());
				bundle.putBoolean("flag", true);
				bundle.putString("userId", data.get(i - 1).getReviewer());
				JumpToActivity(WorkMomentDetailActivity.class, bundle);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				p = i
						- listView.getHeaderViewsCount();

				// An entry of type 1 is deleted as a review by its own id; any other entry is
				// deleted as news by its news id.
				if(data.get(p).getType() == 1)
					dialog(data.get(p).getId(), true);
				else
					dialog(data.get(p).getNews().getId(), false);
				return true;
			}
		});
	}

	/**
	 * 清空我的所有消息
	 */
	private void deleteMsg() {
		// The clear-all request carries only the language and the token.
		BaseSend send = new BaseSend();
		send.setLang(langString);
		send.setToken(token);
		sendRequest(mSharedPreferences.getString("serverURL",
				"https://server.example")
				+ "/helper/workhome/deleteAllMyMessage", send, "POST",
				ProtocolType.MOMENTDEMPTY, delresult);
	}

	private void delMsgDialog() {
		new AlertDialog.Builder(this).setItems(
				new String[] { getString(R.string.work_moment_empty_all_message) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							deleteMsg();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (data != null && data.size() > 0) {
			// The reviewTime of the last loaded entry is used as the cursor for the next page.
			momentMyMsgSend(String.valueOf(data.get(data.size()-1).getReviewTime()), "");

		}
		// Runs right away to stop the footer spinner, before the response arrives. The result
		// callback calls onLoad again when the page lands.
		onLoad();
	}

	private void onLoad() {
		if(!flag){
			// If fewer than 18 entries are loaded in total, there is no next page to ask for.
			if (data == null || data.size() < 18) {
				listView.setPullLoadEnable(false);
			}
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shows the refresh time as the fixed text "刚刚".
		listView.setRefreshTime("刚刚");
	}

	/**
	 * 删除单条评论或动态
	 */
	private void deleteReviewMsg(int msgId, boolean isReview) {
		Object send;

		 //  true 评论 false 消息
		String pro;

		// News goes to deleteNewsById with msgId, and reviews go to deleteReviewById with rid.
		// Both report to delResult under MOMENTDELETE.
		if(!isReview){
			NewsDelSend request = new NewsDelSend();
			request.setMsgId(msgId);
			request.setToken(token);
			request.setLang(langString);
			send = request;

			pro = "/helper/workhome/deleteNewsById";
		}else{
			ReviewDelSend request = new ReviewDelSend();
			request.setRid(msgId);
			request.setToken(token);
			request.setLang(langString);
			send = request;

			pro = "/helper/workhome/deleteReviewById";
		}
		String server = mSharedPreferences.getString("serverURL",
				"https://server.example") + pro;
		sendRequest(server, send, "POST", ProtocolType.MOMENTDELETE, delResult);
	}

	private void dialog(final int id, final boolean isReview) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.deleteMsg));

		// The positive button is labelled cancel and the negative button confirm.
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.setNegativeButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// RESULT_OK is set as soon as the user confirms, before the server answers
						// the delete.
						setResult(RESULT_OK);
						deleteReviewMsg(id, isReview);
					}
				});

		builder.create().show();
	}
}
