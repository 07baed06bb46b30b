/*
 * Shows one purchase or reimbursement approval and lets the current user approve it, reject it or
 * pass it to another contact. onCreate reads a serialized MyDoObject and an int "type" from the
 * launching Intent, builds the views, then posts a findApproval request. That request's callback
 * fills the item and approver lists, decides whether the action bar shows, and fills the header
 * fields. Approve, reject and transfer each post to ratifyApproval with status 1, 2 or 3 through
 * one shared callback, which returns RESULT_OK and closes the screen on success.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.AllXiangMuAdapter;
import com.zallevan.officehelper.activity.examineapprove.adapter.DetailExamineAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.ApproverListObject;
import com.zallevan.officehelper.activity.examineapprove.medol.BaoCaiObj;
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

/**
 * 采购/报销审批详情
 */
public class DetailCaiBaoActivity extends BaseActivityExamine implements
		View.OnClickListener {
	private RelativeLayout type_back;
	private RelativeLayout my_xback;
	private TextView my_type_tv;
	private TextView my_xiang_tv;
	private Button agree_bt;
	private Button back_bt;
	private Button to_others_bt;
	private TextView biaoti_tv;
	private TextView create_time_tv;
	private TextView content_tv;
	private NoScrollListView all_examine;
	private NoScrollListView all_location;
	private AllXiangMuAdapter adapterAllLocation;
	private TextView result_et;
	private TextView all_the_money_tv;
	/**
	 * Approver rows. The same instance is bound to the approver adapter, scanned by initButton,
	 * and checked for duplicates before a transfer, so it is refilled in place rather than
	 * replaced.
	 */
	private ArrayList<ApproverListObject> list;
	private ArrayList<BaoCaiObj> listAll;
	private ImageView yes_iv;
	private ImageView no_iv;
	private DetailExamineAdapter adapter;
	/**
	 * The approval passed in by the launching screen. Its id keys every request, its type (5 or 6)
	 * picks the layout variant, its creator blocks transfers, and its status drives the result
	 * stamp.
	 */
	private MyDoObject obj;
	private LinearLayout show_do_layout;
	private ProgressDialog progressDialog;
	private TextView no_data;
	private ScrollView view_scroll;
	/**
	 * Screen mode from the Intent, defaulting to 0. Mode 1 hides the action bar and shows the
	 * result stamp; mode 2 lets a pending approver act. Other values do neither.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_baoxiao_caigou);
		// obj and type must be read before initViews, because initViews calls obj.getType() to
		// choose the adapter mode.
		obj=(MyDoObject) getIntent().getSerializableExtra("obj");
		type=getIntent().getIntExtra("type", 0);
		initToolBar();
		// initViews must run before initData, since the response callback writes into the lists,
		// adapters and text views created here.
		initViews();
		initData();
	}

	private void initViews() {
		list=new ArrayList<ApproverListObject>();
		listAll=new ArrayList<BaoCaiObj>();
		yes_iv=(ImageView) DetailCaiBaoActivity.this.findViewById(R.id.yes_iv);
		no_iv=(ImageView) DetailCaiBaoActivity.this.findViewById(R.id.no_iv);
		
		view_scroll=(ScrollView) findViewById(R.id.view_scroll);
		no_data=(TextView) findViewById(R.id.no_data);
		
		biaoti_tv=(TextView) findViewById(R.id.biaoti_tv);
		create_time_tv=(TextView) findViewById(R.id.create_time_tv);
		content_tv=(TextView) findViewById(R.id.content_tv);
		type_back=(RelativeLayout) findViewById(R.id.type_back);
		my_xback=(RelativeLayout) findViewById(R.id.my_xback);
		my_type_tv=(TextView) findViewById(R.id.my_type_tv);
		my_xiang_tv=(TextView) findViewById(R.id.my_xiang_tv);
		
		// Type 5 gives adapter mode 1 and type 6 gives mode 2, the same split updateView uses to
		// choose between the type_back and my_xback rows.
		if(obj.getType()==5){
			adapterAllLocation=new AllXiangMuAdapter(this, listAll, 1);
		}else if(obj.getType()==6){
			adapterAllLocation=new AllXiangMuAdapter(this, listAll, 2);
		}
		all_location=(NoScrollListView) findViewById(R.id.all_location);
		all_location.setAdapter(adapterAllLocation);
		
		all_the_money_tv=(TextView) findViewById(R.id.all_the_money_tv);
		all_examine=(NoScrollListView) findViewById(R.id.all_examine);
		adapter=new DetailExamineAdapter(this, list);
		all_examine.setAdapter(adapter);
		
		result_et=(TextView) findViewById(R.id.result_et);

		show_do_layout=(LinearLayout) findViewById(R.id.show_do_layout);
		
		agree_bt=(Button) findViewById(R.id.agree_bt);
		agree_bt.setOnClickListener(this);
		back_bt=(Button) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		to_others_bt = (Button) findViewById(R.id.to_others_bt);
		to_others_bt.setOnClickListener(this);
	}

	private void initToolBar() {
		new ToolBar(this).setToolbarCentreText("审批");
		ToolBar.left_btn.setOnClickListener(this);
	}
	
	private void initData() {
		showProgressDialog("正在加载...", false);
		DetailResquest res = new DetailResquest();
		res.setId(obj.getId());
		res.setToken(PrefName.getToken());
		// The request carries only the approval id and the token; getTaskListResult handles the
		// reply.
		HttpProtocolService.sendProtocol(ServerConfigCache.getFollowServerUrl()+"/saa/smart/approval/findApproval",res,"POST",ProtocolType.DETAILRESULTEXAMINE, getTaskListResult);
	}
	
	private RequestResult getTaskListResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.DETAILRESULTEXAMINE;
		}
		@Override
		public void onSuccess(Object object) {
			no_data.setVisibility(View.GONE);
			view_scroll.setVisibility(View.VISIBLE);
			DetailResultExamine res=(DetailResultExamine) object;
			DetailDataObj obj=res.getData();
			// Clearing and refilling keeps the list object the adapter already holds, so
			// notifyDataSetChanged picks up the new rows.
			listAll.clear();
			listAll.addAll(obj.getFinance().getItems());
			adapterAllLocation.notifyDataSetChanged();
			list.clear();
			list.addAll(obj.getApproverList());
			// This runs after the approver list is refilled, because initButton decides visibility
			// by scanning that list.
			initButton();
			adapter.notifyDataSetChanged();
			updateView(obj);
			hideProgressDialog();
		}
		@Override
		public void onFailure(CharSequence failure) {
			// Failure and network error both hide the detail and show the empty view; only the
			// toast text differs.
			hideProgressDialog();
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
	
	/**
	 * Looks for approver rows whose account equals the current user id. In mode 1 the action bar
	 * is hidden. In mode 2 it shows only for status 0 (pending) and hides for 1, 2 or 3. If
	 * several rows match, the last one decides. If none match, the layout's default visibility
	 * stays.
	 */
	protected void initButton() {
		if(list.size()!=0){
			for(int i=0;i<list.size();i++){
				if(PrefName.getCurrUserId().equals(list.get(i).getAccount())){
					int sts=list.get(i).getStatus();
					if(type==1){
						show_do_layout.setVisibility(View.GONE);
					}else if(type==2){
						if(sts==0){//待处理  
							show_do_layout.setVisibility(View.VISIBLE);
						}else{//已处理  通过 驳回
							if(sts==1){
								show_do_layout.setVisibility(View.GONE);
							}else if(sts==2){
								show_do_layout.setVisibility(View.GONE);
							}else if(sts==3){
								show_do_layout.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			this.finish();
			break;
		case R.id.agree_bt://通过
			sendResquest(1);
			break;
		case R.id.back_bt://驳回
			sendResquest(2);
			break;
		// Opens the contact picker with request code 20. The chosen contact comes back through
		// onActivityResult.
		case R.id.to_others_bt:
			Intent i = new Intent(this, ContactOneActivity.class);
			startActivityForResult(i, 20);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Status 1 approves and 2 rejects. The comment typed in result_et goes with it, and the reply
	 * is handled by the same callback as a transfer.
	 */
	private void sendResquest(int status) {
		String result=result_et.getText().toString();
		DoResultObject res=new DoResultObject();
		res.setId(obj.getId());
		res.setAccount(PrefName.getCurrUserId());
		res.setToken(PrefName.getToken());
		res.setResult(result);
		res.setStatus(status);
		
		showProgressDialog("正在提交...", false);
		String url = ServerConfigCache.getFollowServerUrl()+"/saa/smart/approval/ratifyApproval";
		HttpProtocolService.sendProtocol(url,res,"POST",ProtocolType.MYRESULTBASE, getTaskListResult1);
	}
	
	/**
	 * Shared by approve, reject and transfer. On success it sets RESULT_OK so the launching screen
	 * can refresh, then finishes. On failure the screen stays open so the user can retry.
	 */
	private RequestResult getTaskListResult1 = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.MYRESULTBASE;
		}
		@Override
		public void onSuccess(Object object) {
			MyResutlBase res=(MyResutlBase) object;
			hideProgressDialog();
			setResult(RESULT_OK);
			finish();
		}
		@Override
		public void onFailure(CharSequence failure) {
			hideProgressDialog();
			Util.sendToast("操作失败！");
		}
		@Override
		public void OnErrorResult(CharSequence error) {
			hideProgressDialog();
			Util.sendToast("网络异常！");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, for example when the picker is left without a choice, is skipped. super
		// is called in every case.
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

	/**
	 * Asks for confirmation before a transfer. Pressing confirm checks that the contact is neither
	 * the creator nor already an approver; if either holds, it shows a toast and returns without
	 * sending anything.
	 */
	protected void DialogDelOrNot(final Contacts contacts) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要授权给[" + contacts.getName() + "]吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (obj.getCreator().equals(contacts.getId())) {
					Util.sendToast("授权人不能是创建者");
					return;
				}
				if (list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						// Compares each approver's account with the contact's id, the same id that
						// becomes toAccount in the request.
						if (list.get(i).getAccount().equals(contacts.getId())) {
							Util.sendToast("授权人在审批列表已存在");
							return;
						}
					}
				}
				sendResquest(contacts);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The transfer variant: status 3, plus toAccount set to the chosen contact's id, sent to the
	 * same endpoint as approve and reject.
	 */
	private void sendResquest(Contacts contacts) {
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

	/**
	 * Fills the header from the server data. For type 5 the finance name goes into the type_back
	 * row, and for type 6 into the my_xback row. The total comes from finance.getOther().
	 */
	protected void updateView(DetailDataObj res) {
		biaoti_tv.setText(res.getName());
		create_time_tv.setText(TimeUtil.getSimpleExamineStrCreate(res.getCreateTime()));
		if(obj.getType()==5){
			type_back.setVisibility(View.VISIBLE);
			my_xback.setVisibility(View.GONE);
			my_type_tv.setText(res.getFinance().getName());
		}else if(obj.getType()==6){
			type_back.setVisibility(View.GONE);
			my_xback.setVisibility(View.VISIBLE);
			my_xiang_tv.setText(res.getFinance().getName());
		}
		content_tv.setText(res.getRemark());
		all_the_money_tv.setText(res.getFinance().getOther());
			
		// The approved or rejected stamp shows only in mode 1, and it follows the status of the
		// object from the Intent, not the server reply. Status 1 shows yes_iv, 2 shows no_iv, and
		// any other value hides both.
		if(type==1){
			if(obj.getStatus()==1){
				yes_iv.setVisibility(View.VISIBLE);
				no_iv.setVisibility(View.GONE);
			}else if(obj.getStatus()==2){
				yes_iv.setVisibility(View.GONE);
				no_iv.setVisibility(View.VISIBLE);
			}else{
				yes_iv.setVisibility(View.GONE);
				no_iv.setVisibility(View.GONE);
			}
		}
	}
	
}
