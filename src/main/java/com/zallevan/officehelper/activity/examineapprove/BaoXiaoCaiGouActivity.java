/*
 * Builds and submits an approval request that is either an expense reimbursement (type 5) or a
 * purchase (type 6), as chosen by the integer "type" intent extra. onCreate reads the extras and
 * the type-option array, then initToolBar and initViews wire the click listeners and add the first
 * item row through addMoreBaoXiao. Item rows live in moreView, and approvers chosen through
 * ContactOneActivity arrive in onActivityResult and are kept in list. The MaxLenght watcher on
 * each row's amount field keeps all_money_value current. The submit button runs sendequest, which
 * validates, serializes the rows with getBaoJson or getCaiJson, encodes the approvers and posts
 * the request. getTaskListResult then closes the screen or reports the failure.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.AddListViewAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.BaoCaiJson;
import com.zallevan.officehelper.activity.examineapprove.medol.LeavlAddWaiRequest;
import com.zallevan.officehelper.activity.examineapprove.widget.ActionSheetDialog;
import com.zallevan.officehelper.activity.examineapprove.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.zallevan.officehelper.activity.examineapprove.widget.ActionSheetDialog.SheetItemColor;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BaoXiaoCaiGouActivity  extends BaseActivityExamine implements View.OnClickListener{
	private RelativeLayout add_rl;
	private NoScrollListView all_add_user;
	private LinearLayout add_examine_user;
	private LinearLayout xiangmu_layout;
	private TextView type_bao_tv1;
	private TextView add_value_tv;
	private EditText value_bao_name;
	private EditText value_cai_name1;
	private EditText value_cai_name;
	private EditText money_value_item;
	private EditText use_value_item;
	private ImageView delete_more_iv;
	private TextView more_bao_xiao;
	private EditText user_content_tv;
	private TextView all_money_value;
	private TextView add_value_use_tv;
	private LinearLayout type_layout;
	private LinearLayout show_more_baoxiao_or_caigou;
	/**
	 * Read from the intent with default 0; only 5 and 6 have branches, and they pick which header
	 * layout, row layout, labels, messages and serializer are used.
	 */
	private int type;
	private String name;
	private AddListViewAdapter adapter;
	/**
	 * Index of the approver whose action sheet was opened last; the delete item and request code
	 * 30 in onActivityResult both act on this index.
	 */
	private int pos = 0;
	/**
	 * Approvers in approval order; sendequest turns each index i into the order number i + 1.
	 */
	private List<Contacts> list = new ArrayList<Contacts>();
	/**
	 * Inflated item rows, kept in the same order as the children of show_more_baoxiao_or_caigou,
	 * so index i here is also the child index passed to removeViewAt.
	 */
	private List<View> moreView = new ArrayList<View>();
	/**
	 * Options for the type sheet; DialogTypeBao reads indexes 0 to 6, so the array must hold at
	 * least seven entries.
	 */
	private String[] str;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_baoxiao_caigou);
		name = getIntent().getStringExtra("name");
		type = getIntent().getIntExtra("type", 0);
		str = this.getResources().getStringArray(R.array.bao_type_values);
		initToolBar();
		initViews();
	}
	
	private void initViews() {
		add_rl = (RelativeLayout) this.findViewById(R.id.add_rl);
		all_add_user = (NoScrollListView) this.findViewById(R.id.all_add_user);
		add_value_tv = (TextView) this.findViewById(R.id.add_value_tv);
		add_examine_user = (LinearLayout) this.findViewById(R.id.add_examine_user);
		show_more_baoxiao_or_caigou = (LinearLayout) this.findViewById(R.id.show_more_baoxiao_or_caigou);
		all_money_value = (TextView) this.findViewById(R.id.all_money_value);
		user_content_tv = (EditText) this.findViewById(R.id.user_content_tv);
		add_value_use_tv = (TextView) this.findViewById(R.id.add_value_use_tv);
		type_layout = (LinearLayout) this.findViewById(R.id.type_layout);
		xiangmu_layout = (LinearLayout) this.findViewById(R.id.xiang_layout);
		type_bao_tv1 = (TextView) this.findViewById(R.id.type_bao_tv1);
		value_cai_name1 = (EditText) this.findViewById(R.id.value_cai_name1);
		
		if(type==5){
			type_layout.setVisibility(View.VISIBLE);
			xiangmu_layout.setVisibility(View.GONE);
			add_value_use_tv.setText("新添加报销项");
		}else if(type ==6){
			type_layout.setVisibility(View.GONE);
			xiangmu_layout.setVisibility(View.VISIBLE);
			add_value_use_tv.setText("新添加采购项");
		}
		// Every screen starts with one item row, and that row's delete icon is hidden.
		addMoreBaoXiao();
		type_layout.setOnClickListener(this);
		add_value_use_tv.setOnClickListener(this);
		add_rl.setOnClickListener(this);
		all_add_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				dialog(position);
			}
		});
		
	}

	/**
	 * Shows change and delete actions for the tapped approver and remembers its index in pos for
	 * both actions.
	 */
	private void dialog(final int position) {
		pos = position;
		ActionSheetDialog dg = new ActionSheetDialog(this).builder().setTitle("审批人:" + list.get(position).getName())
				.setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("更改审批人", SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								Intent intent = new Intent(BaoXiaoCaiGouActivity.this, ContactOneActivity.class);
								// Request code 30 makes onActivityResult replace the approver at
								// pos instead of appending.
								startActivityForResult(intent, 30);
							}
						})
				.addSheetItem("删除审批人", SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {

								// The label always names the next ordinal, size + 1: with three
								// approvers, deleting one leaves two and the label asks for the
								// third.
								list.remove(pos);
								adapter.notifyDataSetChanged();
								if (list.size() == 0) {
									add_value_tv.setText("添加审批人");
								} else
									add_value_tv.setText("添加第" + (list.size() + 1) + "审批人");
							}
						});
		dg.show();
	}


	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(name);
		toolBar.showRightTextButton();
	    // right_text_btn and left_btn are reached through the ToolBar class, not the toolBar
	    // instance.
	    ToolBar.right_text_btn.setText("提交");
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			this.finish();
			break;
		case R.id.type_layout:
			DialogTypeBao();
			break;
		case R.id.add_value_use_tv:
			addMoreBaoXiao();
			break;
		case R.id.add_rl:
			addExamineUser();
			break;
		case R.id.toolbar_right_button:
			sendequest();
			break;
		default:
			break;
		}

	}

	
	
	/**
	 * Seven sheet items, each writing its own option into type_bao_tv1; sendequest refuses to
	 * submit a type 5 request while that text is empty.
	 */
	private void DialogTypeBao() {
		new ActionSheetDialog(this).builder().setTitle("请选择类型").setCancelable(false)
				.setCanceledOnTouchOutside(false).addSheetItem(str[0], SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								type_bao_tv1.setText(str[0]);
							}
						})
				.addSheetItem(str[1], SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								type_bao_tv1.setText(str[1]);
							}
						})
				.addSheetItem(str[2], SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								type_bao_tv1.setText(str[2]);
							}
						})
				.addSheetItem(str[3], SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								type_bao_tv1.setText(str[3]);
							}
						})
				.addSheetItem(str[4], SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								type_bao_tv1.setText(str[4]);
							}
						})
				.addSheetItem(str[5], SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								type_bao_tv1.setText(str[5]);
							}
						})
				.addSheetItem(str[6], SheetItemColor.Blue, new OnSheetItemClickListener() {
							public void onClick(int which) {
								type_bao_tv1.setText(str[6]);
							}
						}).show();
	}

	
	/**
	 * Each row's delete icon has the same id, so findViewById inside a row returns that row's own
	 * icon, and the identity test matches only the row that holds the clicked view.
	 */
	protected void DialogDelOrNot(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (type == 5) {
			builder.setMessage("要删除这个报销项目吗？");
		} else if (type == 6) {
			builder.setMessage("要删除这个采购项目吗？");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (moreView.size() != 0) {
					for (int i = 0; i < moreView.size(); i++) {
						// the row whose delete icon was clicked
						 if(moreView.get(i).findViewById(v.getId()) == v){
							 show_more_baoxiao_or_caigou.removeViewAt(i);
							 moreView.remove(i);
						 }
					}
					// The first remaining row's icon is hidden when it is the only row and shown
					// otherwise, matching what addMoreBaoXiao does.
					if (moreView.size() == 1) {
						moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.GONE);
					}else{
						moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.VISIBLE);
					}
					// Recomputes the total so the deleted row's amount no longer counts.
					updateTotal();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}



	/**
	 * Checks run in a fixed order: header field, then rows, then approvers, then the self-approval
	 * check; the first failure shows a toast and returns before anything is sent.
	 */
	private void sendequest() {
		LeavlAddWaiRequest myRequest = new LeavlAddWaiRequest();
		myRequest.setAccount(PrefName.getCurrUserId());
		myRequest.setToken(PrefName.getToken());
		myRequest.setType(type);
		myRequest.setRemark(user_content_tv.getText().toString());
		if (type == 5) {
			if("".equals(type_bao_tv1.getText().toString().trim())){
				Util.sendToast("报类型不能为空");
				return;
			}
		}else if(type == 6){
			if("".equals(value_cai_name1.getText().toString().trim())){
				Util.sendToast("采购项目名称不能为空");
				return;
			}
		}
		String json = null;
		// The serializers return "11", "22" or "33" in place of JSON when a row has an empty name,
		// amount or purpose, and those codes are checked here before setJson.
		if (type == 5) {
			json = getBaoJson();
			if("11".equals(json)){
				Util.sendToast("报销项名称不能为空");
				return;
			}else if("22".equals(json)){
				Util.sendToast("报销金额不能为空");
				return;
			}else if("33".equals(json)){
				Util.sendToast("报销用途不能为空");
				return;
			}
		} else if (type == 6) {
			json = getCaiJson();
			if("11".equals(json)){
				Util.sendToast("采购项名称不能为空");
				return;
			}else if("22".equals(json)){
				Util.sendToast("采购金额不能为空");
				return;
			}else if("33".equals(json)){
				Util.sendToast("采购用途不能为空");
				return;
			}
		}
		myRequest.setJson(json);
		StringBuilder sb = new StringBuilder();
		String approval;
		// Approvers are encoded as id&order joined by ';': ids a, b and c give "a&1;b&2;c&3". A
		// single approver gives "a&1", the same as the loop would produce.
		if (list.size() != 0) {
			if (list.size() == 1) {
				approval = list.get(0).getId() + "&" + 1;
				sb.append(approval);
			} else {
				for (int i = 0; i < list.size(); i++) {
					approval = list.get(i).getId() + "&" + (i + 1);
					if (i < list.size() - 1) {
						sb.append(approval + ";");
					} else if (i == list.size() - 1) {
						sb.append(approval);
					}
				}
			}
			// Runs after the string is built but before setApprovers, so a request naming the
			// current user as approver is never sent.
			for (int i = 0; i < list.size(); i++) {
				if (PrefName.getCurrUserId().equals(list.get(i).getId())) {
					Util.sendToast("审批人和创建者不能相同！");
					return;
				}
			}
			System.out.println("审批人详情信息====" + sb.toString());
			myRequest.setApprovers(sb.toString());
		} else {
			Util.sendToast("审批人不能为空");
			return;
		}

		String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/saveOrUpdateApproval";
		// 提交
		showProgressDialog("正在提交...", false);
		HttpProtocolService.sendProtocol(url, myRequest, "POST", ProtocolType.BASE, getTaskListResult);
	}

	// 采购json
	private String getCaiJson() {
		// Each row becomes amount&name&purpose&position and ends with ';'. For example, rows
		// (Paper, 12.50, Office) and (Ink, 3, Print) give "12.50&Paper&Office&1;3&Ink&Print&2;".
		// The total text goes in other, and the project name in name.
		BaoCaiJson json = new BaoCaiJson();
		String other = all_money_value.getText().toString();
		String name = value_cai_name1.getText().toString();
		StringBuilder sb = new StringBuilder();
		if (moreView.size() != 0) {
			for (int i = 0; i < moreView.size(); i++) {
				View view = moreView.get(i);
				EditText tv1 = (EditText) view.findViewById(R.id.value_cai_name);
				EditText tv2 = (EditText) view.findViewById(R.id.money_value_item);
				EditText tv3 = (EditText) view.findViewById(R.id.use_value_item);
				if("".equals(tv1.getText().toString().trim())){
					return "11";
				}else if("".equals(tv2.getText().toString().trim())){
					return "22";
				}else if("".equals(tv3.getText().toString().trim())){
					return "33";
				}else{
					String data = (tv2.getText().toString()) + "&" + (tv1.getText().toString()) + "&" + (tv3.getText().toString()) + "&" + (i + 1);
					sb.append(data + ";");
				}
			}
		}
		json.setData(sb.toString());
		json.setName(name);
		json.setOther(other);
		json.setType(type);
		ObjectMapper om = new ObjectMapper();
		String s = null;
		// If Jackson throws, the error is only printed and null is returned, so sendequest passes
		// null to setJson.
		try {
			s = om.writeValueAsString(json);
			System.out.println("需要返回的json语句是===" + s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	// 报销json
	private String getBaoJson() {
		// Same format as getCaiJson, but name is the chosen reimbursement type and each row's
		// first field is value_bao_name.
		BaoCaiJson json = new BaoCaiJson();
		String other = all_money_value.getText().toString();
		String name = type_bao_tv1.getText().toString();
		StringBuilder sb = new StringBuilder();
		if (moreView.size() > 0) {
			for (int i = 0; i < moreView.size(); i++) {
				View view = moreView.get(i);
				TextView tv1 = (TextView) view.findViewById(R.id.value_bao_name);
				EditText tv2 = (EditText) view.findViewById(R.id.money_value_item);
				EditText tv3 = (EditText) view.findViewById(R.id.use_value_item);
				
				if("".equals(tv1.getText().toString().trim())){
					return "11";
				}else if("".equals(tv2.getText().toString().trim())){
					return "22";
				}else if("".equals(tv3.getText().toString().trim())){
					return "33";
				}else{
					String data = (tv2.getText().toString()) + "&" + (tv1.getText().toString()) + "&" + (tv3.getText().toString()) + "&" + (i + 1);
					sb.append(data + ";");
				}
			}
		}
		json.setData(sb.toString());
		json.setName(name);
		json.setOther(other);
		json.setType(type);
		ObjectMapper om = new ObjectMapper();
		String s = null;
		try {
			s = om.writeValueAsString(json);
			System.out.println("需要返回的json语句是===" + s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	// 新添加的布局
	private void addMoreBaoXiao() {
		// The row fields such as money_value_item and delete_more_iv are overwritten with the
		// newest row's views on every call, so code that needs all rows goes through moreView.
		View view = null;
		if (type == 5) {
			view = View.inflate(BaoXiaoCaiGouActivity.this, R.layout.add_user_bao_cai_item, null);
			value_bao_name = (EditText) view.findViewById(R.id.value_bao_name);
			more_bao_xiao = (TextView) view.findViewById(R.id.more_bao_xiao);
			more_bao_xiao.setText("报销项");
		} else if (type == 6) {
			view = View.inflate(BaoXiaoCaiGouActivity.this, R.layout.add_user_cai_item, null);
			value_cai_name = (EditText) view.findViewById(R.id.value_cai_name);
			more_bao_xiao = (TextView) view.findViewById(R.id.more_bao_xiao);
			more_bao_xiao.setText("采购项");
		}
		delete_more_iv = (ImageView) view.findViewById(R.id.delete_more_iv);
		// The tag is the row's 1-based position when it is added: the third row gets "3".
		delete_more_iv.setTag(moreView.size() + 1 + "");
		delete_more_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogDelOrNot(v);
			}
		});
		money_value_item = (EditText) view.findViewById(R.id.money_value_item);
		// Each amount field gets its own watcher with a 12-character limit.
		money_value_item.addTextChangedListener(new MaxLenght(12, money_value_item));
		use_value_item = (EditText) view.findViewById(R.id.use_value_item);
		moreView.add(view);
		show_more_baoxiao_or_caigou.addView(view);
		// Only the first row's icon is toggled, since it is the one that can become the sole row.
		if (moreView.size() == 1) {
			moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.GONE);
		}else{
			moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.VISIBLE);
			
		}
	}

	// Sums every remaining row's amount, treating an empty field as 0.
	private void updateTotal() {
		// Worked example: amounts "12.5" and "" give 12.5, shown as "12.50".
		double total = 0.0;
		for (View row : moreView) {
			String t = ((EditText) row.findViewById(R.id.money_value_item)).getText().toString();
			total += TextUtils.isEmpty(t) ? 0 : Double.parseDouble(t);
		}
		// "##0.00" always shows two decimals and at least one integer digit: 0.5 becomes "0.50"
		// and 1234.5 becomes "1234.50".
		all_money_value.setText(total == 0 ? "0.00" : new DecimalFormat("##0.00").format(total));
	}

	// 添加审批人
	private void addExamineUser() {
		Intent intent = new Intent(this, ContactOneActivity.class);
		// Request code 20 makes onActivityResult append the chosen contact.
		startActivityForResult(intent, 20);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is handled when the picker returns no data, but super is still called at the
		// end.
		if(data != null){
			Contacts contacts = (Contacts) data.getSerializableExtra("selectContact");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20:
				if (list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						// The duplicate check compares ids against every current approver; for
						// request 30 this includes the one being replaced, so picking the same
						// person again shows the duplicate toast.
						if (list.get(i).getId().equals(contacts.getId())) {
							Util.sendToast(this, "审批人重复！");
							return;
						}
					}
				}
				list.add(contacts);
				// showListView builds a new adapter each time, which the delete action in dialog
				// later notifies.
				showListView();
				if (list.size() == 0) {
					add_value_tv.setText("添加审批人");
				} else
					add_value_tv.setText("添加第" + (list.size() + 1) + "审批人");
				break;
			case 30:
				if (list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getId().equals(contacts.getId())) {
							Util.sendToast(this, "审批人重复！");
							return;
						}
					}
				}
				// Remove and insert at the same index, so the replacement keeps its place in the
				// approval order.
				list.remove(pos);
				list.add(pos, contacts);
				showListView();
				if (list.size() == 0) {
					add_value_tv.setText("添加审批人");
				} else
					add_value_tv.setText("添加第" + (list.size() + 1) + "审批人");
				break;
			default:
				break;
			}
		}
	} 
	super.onActivityResult(requestCode, resultCode, data);
	}

	private void showListView() {
		if (list.size() == 0) {
			add_examine_user.setVisibility(View.GONE);
		} else {
			add_examine_user.setVisibility(View.VISIBLE);
			adapter = new AddListViewAdapter(this, list);
			all_add_user.setAdapter(adapter);
		}
	}

	/**
	 * Watches one amount field: it limits input to two decimals, turns a leading "." into "0.",
	 * rejects a leading zero not followed by '.', and caps the length. When nothing is rejected,
	 * it recomputes the total over every row.
	 */
	private class MaxLenght implements TextWatcher {
		private int maxLen = 0;
		private EditText editText = null;

		public MaxLenght(int max_len, EditText editText) {
			maxLen = max_len;
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = editText.getText();
			// Measured before any setText below. Each setText makes this method run again with the
			// new text, and that run redoes the checks and the total.
			int len = editable.length();
			if (s.toString().contains(".")) {
				// For "3.456" the dot is at index 1 and 5 - 1 - 1 = 3 digits follow, so the text
				// is cut to "3.45".
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					editText.setText(s);
					editText.setSelection(s.length());
				}
			}
			// A lone "." becomes "0." with the cursor placed after the dot.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				editText.setText(s);
				editText.setSelection(2);
			}
			// "05" is reset to "0" with a format toast, while "0.5" passes this check.
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
					editText.setText(s.subSequence(0, 1));
					editText.setSelection(1);
					Util.sendToast(BaoXiaoCaiGouActivity.this, "您输入的的金额格式错误！");
			} else {
				// Text longer than maxLen keeps only its first maxLen characters, and the old
				// cursor position is clamped to the new length.
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串 
					String newStr = str.substring(0, maxLen);
					editText.setText(newStr);
					editable = editText.getText();
					// 新字符串的长度 
					int newLen = editable.length();
					// 旧光标位置超过字符串长度 
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
					Util.sendToast(BaoXiaoCaiGouActivity.this, "您输入的的金额太大了！");
				} else {
					// Same sum as updateTotal: empty fields count as 0, and a zero total shows
					// "0.00".
					double total = 0.0;
					for (int i = 0; i < moreView.size(); i++) {
						EditText et = (EditText) moreView.get(i).findViewById(R.id.money_value_item);
						double b;
						if (TextUtils.isEmpty(et.getText().toString())) {
							b = Double.parseDouble("0.00");
						} else {
							b = Double.parseDouble(et.getText().toString());
						}
						total += b;
					}
					if (total == 0) {
						all_money_value.setText("0.00");
					} else {
						DecimalFormat df = new DecimalFormat("##0.00");
						all_money_value.setText(df.format(total) + "");
					}
				}
			}
		}
	}
	
	
	/**
	 * On success the screen returns RESULT_OK to its caller and finishes. On failure or network
	 * error it stays open with a toast, so the user can submit again.
	 */
	private RequestResult getTaskListResult = new RequestResult() {
		
		@Override
		public void onSuccess(Object rslt) {
			hideProgressDialog();
			setResult(RESULT_OK);
			BaoXiaoCaiGouActivity.this.finish();
		}
		
		@Override
		public void onFailure(CharSequence failure) {
			hideProgressDialog();
			Util.sendToast("提交失败");
		}
		
		@Override
		public void OnErrorResult(CharSequence errmsg) {
			hideProgressDialog();
			Util.sendToast("网络异常");
		}
		
		@Override
		public ProtocolType getType() {
			return ProtocolType.BASE;
		}
	};
}
