/*
 * Shows one approval request and lets the current user agree, reject or hand it over to another
 * contact. onCreate reads the request and a view mode from the intent, binds the views, then posts
 * the request id and token to findApproval. getTaskListResult fills the header and the approver
 * list, and initButton then decides whether the action bar appears. Agree, reject and hand-over
 * each post a DoResultObject to ratifyApproval and share getTaskListResult1, which closes the
 * screen with RESULT_OK on success. The approver list is filled by the load callback and read
 * again by the hand-over check, so duplicates are caught only after loading has succeeded.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.DetailExamineAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.ApproverListObject;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailDataObj;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailResquest;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailResultExamine;
import com.zallevan.officehelper.activity.examineapprove.medol.DoResultObject;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoObject;
import com.zallevan.officehelper.activity.examineapprove.medol.MyResutlBase;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class DetailZiDingyiActivity extends BaseActivityExamine implements View.OnClickListener {
	/**
	 * Request passed in the "obj" extra. Its id keys both the load and the ratify calls, and its
	 * status and creator drive the result marks and the hand-over check.
	 */
	private MyDoObject obj;
	private EditText result_et;
	private Button agree_bt, back_bt, to_others_bt;
	private LinearLayout show_do_layout;
	private TextView no_data, biaoti_tv, create_time_tv, content_tv;
	private ScrollView view_scroll;
	private ImageView yes_iv, no_iv;
	private DetailExamineAdapter adapter;
	private List<ApproverListObject> list;
	private NoScrollListView all_examine;
	private ProgressDialog progressDialog;
	/**
	 * View mode from the "type" extra, 0 when absent. Mode 1 hides the actions and shows the
	 * result mark; mode 2 shows the actions while the user's own entry is still pending.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_zi_ding_yi);
		obj = (MyDoObject) getIntent().getSerializableExtra("obj");
		type = getIntent().getIntExtra("type", 0);

		initToolBar();
		// initViews must run before initData, because the load callbacks use no_data, view_scroll,
		// list and adapter, which are assigned there.
		initViews();
		initData();
	}

	private void initData() {
		showProgressDialog("正在加载...", false);
		DetailResquest res = new DetailResquest();
		res.setId(obj.getId());
		res.setToken(PrefName.getToken());
		String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/findApproval";
		HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.DETAILRESULTEXAMINE, getTaskListResult);
	}

	private RequestResult getTaskListResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.DETAILRESULTEXAMINE;
		}

		@Override
		public void onSuccess(Object o) {
			no_data.setVisibility(View.GONE);
			view_scroll.setVisibility(View.VISIBLE);
			DetailResultExamine res = (DetailResultExamine) o;
			// This local shadows the field obj. updateView receives the server object for name,
			// time and remark, but its status check still reads the request from the intent.
			DetailDataObj obj = res.getData();

			updateView(obj);
			// The list is cleared and refilled rather than replaced, because the adapter holds
			// this same instance.
			list.clear();
			list.addAll(obj.getApproverList());
			// initButton runs after the refill, since it scans these approver entries for the
			// current user.
			initButton();
			adapter.notifyDataSetChanged();
			hideProgressDialog();
		}

		@Override
		public void onFailure(CharSequence failure) {
			hideProgressDialog();
			// On failure the empty-state text replaces the scroll view, so no stale detail or
			// action buttons stay visible.
			no_data.setVisibility(View.VISIBLE);
			view_scroll.setVisibility(View.GONE);
			Util.sendToast("操作失败！");
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			hideProgressDialog();
			no_data.setVisibility(View.VISIBLE);
			view_scroll.setVisibility(View.GONE);
			Util.sendToast("网络异常！");
		}
	};

	private void updateView(DetailDataObj res) {
		biaoti_tv.setText(res.getName());
		create_time_tv.setText(TimeUtil.getSimpleExamineStrCreate(res.getCreateTime()));
		content_tv.setText(res.getRemark());
		// The marks come from the request passed in the intent, not from the freshly loaded data.
		if (type == 1) {
			// status 1 shows the "passed" mark, status 2 the "rejected" mark
			if (obj.getStatus() == 1) {
				yes_iv.setVisibility(View.VISIBLE);
				no_iv.setVisibility(View.GONE);
			}else if (obj.getStatus() == 2) {
				yes_iv.setVisibility(View.GONE);
				no_iv.setVisibility(View.VISIBLE);
			}else {
				yes_iv.setVisibility(View.GONE);
				no_iv.setVisibility(View.GONE);
			}
		}
	}

	protected void initButton() {
		// Every entry is checked, and the last one whose account matches the current user id sets
		// the visibility. For example, two matching entries with status 0 then 1 end with the
		// layout hidden. Statuses outside 0 to 3, modes other than 1 and 2, or no matching entry
		// leave the layout as it was.
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (PrefName.getCurrUserId().equals(list.get(i).getAccount())) {
					int sts = list.get(i).getStatus();
					if (type == 1) {
						show_do_layout.setVisibility(View.GONE);
					} else if (type == 2) {
						// actions are shown only while the current user has not handled the approval yet
						if (sts == 0) {
							show_do_layout.setVisibility(View.VISIBLE);
						} else if (sts == 1 || sts == 2 || sts == 3) {
							show_do_layout.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	private void initViews() {
		list = new ArrayList<ApproverListObject>();
		yes_iv = (ImageView) findViewById(R.id.yes_iv);
		no_iv = (ImageView) findViewById(R.id.no_iv);
		view_scroll = (ScrollView) findViewById(R.id.view_scroll);
		no_data = (TextView) findViewById(R.id.no_data);
		biaoti_tv = (TextView) findViewById(R.id.biaoti_tv);
		result_et = (EditText) findViewById(R.id.result_et);
		create_time_tv = (TextView) findViewById(R.id.create_time_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);

		all_examine = (NoScrollListView) findViewById(R.id.all_examine);
		adapter = new DetailExamineAdapter(this, list);
		all_examine.setAdapter(adapter);

		show_do_layout = (LinearLayout) findViewById(R.id.show_do_layout);
		agree_bt = (Button) findViewById(R.id.agree_bt);
		agree_bt.setOnClickListener(this);
		back_bt = (Button) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		to_others_bt = (Button) findViewById(R.id.to_others_bt);
		to_others_bt.setOnClickListener(this);
	}

	private void initToolBar() {
		new ToolBar(this).setToolbarCentreText("审批");
		ToolBar.left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.agree_bt:
			sendResquest(1);
			break;
		case R.id.back_bt:
			sendResquest(2);
			break;
		case R.id.to_others_bt:
			Intent intent = new Intent(this, ContactOneActivity.class);
			startActivityForResult(intent, 20);
			break;
		default:
			break;
		}
	}

	private void sendResquest(int status) {
		// The opinion text is sent as typed and may be empty; nothing here requires it before
		// submitting.
		String result = result_et.getText().toString();

		DoResultObject res = new DoResultObject();
		res.setId(obj.getId());
		res.setAccount(PrefName.getCurrUserId());
		res.setToken(PrefName.getToken());
		res.setResult(result);
		res.setStatus(status);

		// The non-cancelable progress dialog blocks further taps until getTaskListResult1 hides
		// it.
		showProgressDialog("正在提交...", false);
		String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/ratifyApproval";
		HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.MYRESULTBASE, getTaskListResult1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing data intent, as when the user backs out of the contact picker, skips
		// everything. The contact is read before resultCode is checked, but it is only used for
		// request 20 with RESULT_OK.
		if (data != null) {
			Contacts contacts = (Contacts) data.getSerializableExtra("selectContact");
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 20:
					DialogDelOrNot(contacts);
					break;
				default:
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void DialogDelOrNot(final Contacts contacts) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要授权给[" + contacts.getName() + "]吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Compares the request's creator with the chosen contact's id, the same id that is
				// later sent as toAccount.
				if (obj.getCreator().equals(contacts.getId())) {
					Util.sendToast("授权人不能是创建者");
				}else {
					if (list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							// Scans the loaded approver accounts; if the list has not loaded, any
							// contact passes this check.
							if (list.get(i).getAccount().equals(contacts.getId())) {
								Util.sendToast("授权人在审批列表已存在");
								return;
							}
						}
					}
					// Only the dialog's positive button reaches here, and the return inside the
					// loop stops the hand-over at the first duplicate.
					sendResquest(contacts);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// status 3 hands the approval over to the selected contact
	private void sendResquest(Contacts contacts) {
		// Same payload as the agree/reject request plus toAccount, handled by the same response
		// callback.
		String result = result_et.getText().toString();

		DoResultObject res = new DoResultObject();
		res.setId(obj.getId());
		res.setAccount(PrefName.getCurrUserId());
		res.setToken(PrefName.getToken());
		res.setResult(result);
		res.setStatus(3);
		res.setToAccount(contacts.getId());

		showProgressDialog("正在提交...", false);
		String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/ratifyApproval";
		HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.MYRESULTBASE, getTaskListResult1);
	}

	private RequestResult getTaskListResult1 = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MYRESULTBASE;
		}

		@Override
		public void onSuccess(Object o) {
			MyResutlBase base = (MyResutlBase) o;
			hideProgressDialog();
			// RESULT_OK tells the launching screen that the approval changed; the returned body is
			// not read.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(CharSequence failure) {
			hideProgressDialog();
			// On failure the screen stays open with the opinion text intact, so the user can
			// submit again.
			Util.sendToast("操作失败！");
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			hideProgressDialog();
			Util.sendToast("网络异常！");
		}
	};
}
