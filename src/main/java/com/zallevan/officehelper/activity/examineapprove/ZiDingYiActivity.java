/*
 * Lets the user build and submit a custom approval request made of a title, content text and an
 * ordered list of approvers. Approvers are picked in a contact screen started for a result:
 * request code 20 appends a contact, and request code 30 replaces the one at the row stored in
 * pos. The list field is the single source for the approver rows, the "add Nth approver" label and
 * the submitted approver string. Submitting validates the input, POSTs it, and finishes with
 * RESULT_OK on success.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.AddListViewAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.LeavlAddWaiRequest;
import com.zallevan.officehelper.activity.examineapprove.widget.ActionSheetDialog;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义审批
 *
 */
public class ZiDingYiActivity extends BaseActivityExamine implements View.OnClickListener {
	private LinearLayout add_examine_user;
	private TextView add_value_tv;
	private TextView examine_user_name;
	
	private AddListViewAdapter adapter;
	private EditText biao_ti_value_tv;
	private EditText user_content_tv;
	private NoScrollListView all_add_user;
	
	private RelativeLayout add_rl;
		
	private ProgressDialog progressDialog;
	
	//页面标签判断
	private String name ;
	
	/**
	 * Taken from the "type" intent extra, defaulting to 0, and sent unchanged as the request type.
	 */
	private int type;
	
	/**
	 * Row chosen in the action sheet; read later by the delete item and by the request-30
	 * replacement in onActivityResult.
	 */
	private int pos = 0;
	
	/**
	 * Ordered approvers; a contact's index plus one is its approval step, both in the adapter rows
	 * and in the submitted string.
	 */
	private List<Contacts> list = new ArrayList<Contacts>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_zidingyi);
		// name must be read before initToolBar, which shows it as the toolbar title.
		name = getIntent().getStringExtra("name") ;
		type = getIntent().getIntExtra("type", 0);
		initToolBar();
		initViews();
	}

	private void initViews() {
		biao_ti_value_tv = (EditText) findViewById(R.id.biao_ti_value_tv);
		biao_ti_value_tv.addTextChangedListener(new TextWatcher() {		
			private CharSequence temp;
			private int editStart ;
	        private int editEnd ;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 // Keeps the latest text so afterTextChanged can check its length.
				 temp = s;
				 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				editStart = biao_ti_value_tv.getSelectionStart();
				editEnd = biao_ti_value_tv.getSelectionEnd();
				// Past 10 characters, the character just before the cursor is removed: typing an
				// 11th character at the end with the cursor at 11 deletes range 10 to 11. The
				// delete and setText calls fire this watcher again and update temp to the trimmed
				// text, so setSelection puts the cursor at its end.
				if (temp.length() > 10) {
					Util.sendToast("标题长度不能超过10个字");
	                s.delete(editStart-1, editEnd);
	                biao_ti_value_tv.setText(s);
	                biao_ti_value_tv.setSelection(temp.length());		
				}
			}
		});
		
		user_content_tv = (EditText) findViewById(R.id.user_content_tv);
		
		add_rl = (RelativeLayout) findViewById(R.id.add_rl);
		
		all_add_user = (NoScrollListView) findViewById(R.id.all_add_user);
		
		add_value_tv = (TextView) findViewById(R.id.add_value_tv);
		
		add_examine_user = (LinearLayout) findViewById(R.id.add_examine_user);
		
		add_rl.setOnClickListener(this);
		
		// Tapping an approver row opens the change/delete action sheet for that row.
		all_add_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialog(position);
			}
		});
		
	}
	
	private void dialog(int position) {
		// Stored in the field because the sheet listeners and onActivityResult run later and have
		// no access to this parameter.
		pos = position;
			ActionSheetDialog dg = new ActionSheetDialog(this).builder().setTitle("审批人:" + list.get(position).getName()).setCancelable(false).setCanceledOnTouchOutside(false)
			.addSheetItem("更改审批人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
				
				Intent intent = new Intent(ZiDingYiActivity.this, ContactOneActivity.class);
				// Request code 30 marks a replacement of the approver at pos rather than an
				// append.
				startActivityForResult(intent, 30);
				}
			}).addSheetItem("删除审批人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					list.remove(pos);
					adapter.notifyDataSetChanged();
					if(list.size() == 0){
						add_value_tv.setText("添加审批人");
					}else {
						// The label offers the next step: with 2 approvers left it reads "add 3rd
						// approver".
						add_value_tv.setText("添加第" + (list.size()+1) + "审批人" );
					}				
				}
		});
		dg.show();
	}
	
	//标题栏
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(name);
		toolBar.showRightTextButton();
		// right_text_btn and left_btn are static ToolBar fields, so they are used only after the
		// ToolBar is constructed and the right button is shown.
		ToolBar.right_text_btn.setText("提交");
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.add_rl:
			addExamineUser();
			break;
		case R.id.toolbar_right_button:
			sendequest();
		default:
			break;
		}
	}
	
	/**
	 * Checks title, then content, then approver count, then the self-approver case; each failure
	 * toasts and returns before any request is sent.
	 */
	private void sendequest(){
		
		// This local name is the typed title and hides the field that holds the toolbar title.
		String name = biao_ti_value_tv.getText().toString();
		String content = user_content_tv.getText().toString();
		if(StringUtil.isBlank(name)){
			Util.sendToast("标题不能为空");
			return;
		}else if(StringUtil.isBlank(content)){
			Util.sendToast("内容不能为空");
			return;
		}else{
			LeavlAddWaiRequest myRequest = new LeavlAddWaiRequest();
			myRequest.setAccount(PrefName.getCurrUserId());
			myRequest.setToken(PrefName.getToken());
			myRequest.setType(type);
			myRequest.setLevel(1);
			myRequest.setRemark(content);
			myRequest.setJson(null);
			myRequest.setName(name);
			
			StringBuilder sb = new StringBuilder();
			
			String itemContent = "";
			// Builds "id&step" pairs joined by ";": approvers with ids a, b, c give "a&1;b&2;c&3",
			// and a single approver a gives "a&1".
			if(list.size() == 0){
				Util.sendToast("审批人不能为空");
				return;
			}else if(list.size() == 1){
				itemContent = list.get(0).getId() + "&1";
				sb.append(itemContent);
			}else{
				for(int i= 0 ; i<list.size();i++){
					itemContent = list.get(i).getId() + "&"+(i+1);
					if(i<list.size()-1){
						sb.append(itemContent + ";");
					}else if(i==list.size()-1){
						sb.append(itemContent);
					}
				}				
			}
			
			// Rejects the list if any approver id equals the current user's id.
			for(int i =0;i<list.size();i++){
				if(PrefName.getCurrUserId().equals(list.get(i).getId())){
					Util.sendToast("审批人和创建者不能相同！");
					return;
				}
			}
			
			System.out.println("审批人详情信息===="+ sb.toString());
			
			myRequest.setApprovers(sb.toString());
			
			String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/saveOrUpdateApproval";
			// The dialog is shown before sending; every callback of getTaskListResult hides it.
			showProgressDialog("正在提交...", false);
			HttpProtocolService.sendProtocol(url, myRequest, "POST", ProtocolType.BASE, getTaskListResult);
		}		
	}
	
	private RequestResult getTaskListResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.BASE;
		}

		@Override
		public void onSuccess(Object obj) {
			hideProgressDialog();
			// On success the activity finishes with RESULT_OK for whoever started it; on failure
			// it stays open so the user can retry.
			ZiDingYiActivity.this.setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(CharSequence result) {
			hideProgressDialog();
			Util.sendToast("提交失败");
		}

		@Override
		public void OnErrorResult(CharSequence reslut) {
			hideProgressDialog();
			Util.sendToast("网络异常");
		}
	};
	
	
	
	private void addExamineUser(){
		Intent intent = new Intent(this, ContactOneActivity.class);
		// Request code 20 marks an append of a new approver.
		startActivityForResult(intent, 20);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignored unless data is present and the result is RESULT_OK; the picked contact is read
		// from the "selectContact" extra.
		if(data != null){
			Contacts contacts  = (Contacts) data.getSerializableExtra("selectContact");

			if(resultCode == RESULT_OK){
				switch (requestCode) {
				case 20:
					// A contact whose id is already in the list is rejected with a toast, and the
					// list is left unchanged.
					if(list.size() != 0){
						for(int i =0 ;i<list.size() ; i++){
							if(list.get(i).getId().equals(contacts.getId())){
								Util.sendToast(ZiDingYiActivity.this, "审批人重复！");
								return;
							}
						}
					}
					list.add(contacts);
					showListView();
					if(list.size() == 0){
						add_value_tv.setText("添加审批人");
					}else {
						add_value_tv.setText("添加第" + (list.size()+1) + "审批人" );
					}
					break;
				case 30:
					if(list.size() != 0){
						for(int i =0 ;i<list.size() ; i++){
							// This check also rejects picking the person already at pos, so the
							// replacement must differ from every current approver.
							if(list.get(i).getId().equals(contacts.getId())){
								Util.sendToast(ZiDingYiActivity.this, "审批人重复！");
								return;
							}
						}
					}
					
					// Removing then inserting at pos keeps the other approvers' order and step
					// numbers.
					list.remove(pos);
					list.add(pos, contacts);
					showListView();				
					if(list.size() == 0){
						add_value_tv.setText("添加审批人");
					}else {
						add_value_tv.setText("添加第" + (list.size()+1) + "审批人" );
					}
					break;
				default:
					break;
				}
			}
		}
		// The duplicate returns above leave the method before this call.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A new adapter over the same list is created on each call; when the list is empty the
	 * approver block is hidden instead.
	 */
	private void showListView(){
		if(list.size() == 0 ){
			add_examine_user.setVisibility(View.GONE);
		}else{
			add_examine_user.setVisibility(View.VISIBLE);
			adapter = new AddListViewAdapter(ZiDingYiActivity.this, list);		
			all_add_user.setAdapter(adapter);
		}
	}
}
