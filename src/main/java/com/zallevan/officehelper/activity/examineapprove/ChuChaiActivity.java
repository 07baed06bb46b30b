/*
 * Screen for filing a business-trip request. It collects departure and return times and places,
 * any number of extra destination rows, a remark and an ordered list of approver contacts, then
 * posts them as one request. Extra destinations are kept both as inflated rows inside
 * show_more_location and in the moreView list, in the same order, so one index addresses both.
 * Approvers are picked through ContactOneActivity, with request code 20 to add and 30 to replace
 * the entry at pos. On submit, getJson validates and serializes the form, sendequest adds account,
 * token and approvers, and the request callback closes the screen on success.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zallevan.officehelper.activity.examineapprove.medol.ChuChaiJson;
import com.zallevan.officehelper.activity.examineapprove.medol.LeavlAddWaiRequest;
import com.zallevan.officehelper.activity.examineapprove.widget.ActionSheetDialog;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.MySignDateTimePickerDialog;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/***
 * 出差申请界面
 * 
 * **/

public class ChuChaiActivity extends BaseActivityExamine implements View.OnClickListener {
	
	
	private RelativeLayout add_rl;
	/**
	 * num_more, more_start_time_value_tv, more_location_start_value and delete_more_iv point only
	 * at the most recently inflated destination row; code that works on a given row looks it up in
	 * moreView instead.
	 */
	private TextView add_value_tv, start_time_value_tv, back_time_value_tv, num_more, add_location_value_tv, more_start_time_value_tv;
	private EditText user_content_tv,  location_start_value,location_back_value,more_location_start_value;
	private NoScrollListView all_add_user;
	private NoScrollListView all_more_location;
	private LinearLayout add_examine_user,show_more_location;
	private RelativeLayout add_location_rl;
	private Calendar date;
	private AddListViewAdapter adapter;
	private TextView examine_user_name;
	private ImageView delete_more_iv;
	private String name;
	private ProgressDialog progressDialog;
	private int type;
	
	
	/**
	 * Index in list of the approver tapped in the action sheet; the replace result for request
	 * code 30 writes the new contact back at this index.
	 */
	private int pos = 0;
	/**
	 * Approvers in approval order; position i becomes order number i+1 in the submitted approvers
	 * string.
	 */
	private List<Contacts> list = new ArrayList<Contacts>();
	/**
	 * Inflated destination rows, kept in the same order as the children of show_more_location.
	 */
	private List<View> moreView = new ArrayList<View>();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_chuchai);
		// name titles the toolbar and is sent inside the JSON; type defaults to 0 when the caller
		// passes none and is sent both in the request and in the JSON.
		name = getIntent().getStringExtra("name");
		type = getIntent().getIntExtra("type", 0);
		initToolBar();
		initViews();
	}

	private void initViews() {
		// Both time labels start at the current moment, and this same Calendar is handed to every
		// picker as its starting value.
		date = Calendar.getInstance();
		
		add_rl = (RelativeLayout) findViewById(R.id.add_rl);
		all_add_user = (NoScrollListView) findViewById(R.id.all_add_user);
		add_value_tv = (TextView) findViewById(R.id.add_value_tv);
		add_examine_user = (LinearLayout) findViewById(R.id.add_examine_user);

		start_time_value_tv = (TextView) findViewById(R.id.start_time_value_tv);
		start_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
		location_start_value = (EditText) findViewById(R.id.location_start_value);

		back_time_value_tv = (TextView) findViewById(R.id.back_time_value_tv);
		back_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
		location_back_value = (EditText) findViewById(R.id.location_back_value);

		user_content_tv = (EditText) findViewById(R.id.user_content_tv);
		add_location_value_tv = (TextView) findViewById(R.id.add_location_value_tv);
		add_location_rl = (RelativeLayout) findViewById(R.id.add_location_rl);
		
		show_more_location = (LinearLayout) findViewById(R.id.show_more_location);
		// One destination row exists from the start; while it is the only row, its delete icon is
		// hidden.
		addMoreLocation();
		
		

		add_rl.setOnClickListener(this);
		start_time_value_tv.setOnClickListener(this);
		back_time_value_tv.setOnClickListener(this);
		add_location_rl.setOnClickListener(this);
		
		
		//点击审批人，弹出更改或删除选项
		all_add_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				dialog(position);
			}
		});

	}
	
	/**
	 * The tapped position is stored in pos before the sheet opens, because the replace result
	 * arrives later in onActivityResult and needs to know which entry to overwrite.
	 */
	private void dialog(int position){
		pos = position;
		ActionSheetDialog dg =  new ActionSheetDialog(ChuChaiActivity.this).builder();
		dg.setTitle("审批人:"+list.get(position).getName())
		.setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("更改审批人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Intent intent = new Intent(ChuChaiActivity.this, ContactOneActivity.class);
				startActivityForResult(intent, 30);
			}
		}).addSheetItem("删除审批人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// Deletes the entry at pos, then relabels the add button with the next ordinal;
				// for example, with two approvers left the label number becomes 3.
				list.remove(pos);
				adapter.notifyDataSetChanged();
				if (list.size() == 0) {
					add_value_tv.setText("添加审批人");
				} else {
					add_value_tv.setText("添加第" + (list.size()+1) + "审批人");
				}
				
			}
		});
		dg.show();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(name);
		toolBar.showRightTextButton();
		ToolBar.right_text_btn.setText("提交");

		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Every extra destination's time label shares the id more_start_time_value_tv, so its
		// click lands here with v being that row's own label, which dialogDate(View) then updates.
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.add_location_rl:
			addMoreLocation();
			break;
		case R.id.add_rl:
			addExamineUser();
			break;
		case R.id.start_time_value_tv:
			dialogDate(1);
			break;
		case R.id.back_time_value_tv:
			dialogDate(3);
			break;
		case R.id.toolbar_right_button:
			sendequest();
			break;
		case R.id.more_start_time_value_tv:
			dialogDate(v);
			break;

		default:
			break;
		}
	}

	//删除更多目的地dialog
	protected void DialogDelOrNot(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("要删除这个目的地吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (moreView.size() != 0) {
					
					for (int i = 0; i < moreView.size(); i++) {
						// A row matches when v sits inside it; the same index is removed from the
						// layout and from moreView so the two stay aligned.
						if (moreView.get(i).findViewById(v.getId()) == v) {
							show_more_location.removeViewAt(i);
							moreView.remove(i);
							add_location_value_tv.setText("添加" + (moreView.size()+1)+ "目的地");
						} 
					}
					// Renumbers the remaining rows from 1 so their labels match their new
					// positions.
					for (int i = 0; i < moreView.size(); i++) {
						TextView tv = (TextView) moreView.get(i).findViewById(R.id.num_more);
						tv.setText("第" + (i + 1) + "目的地");
					}

					// When one row is left its delete icon is hidden, so the last destination
					// cannot be removed.
					if (moreView.size() == 1) {
						moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.GONE);
						TextView tv = (TextView) moreView.get(0).findViewById(R.id.num_more);
						tv.setText("第" + moreView.size() + "目的地");
					} else {
						moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.VISIBLE);
					}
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

	private void addMoreLocation() {
		// Each call inflates a fresh row and appends it to moreView before numbering it, so the
		// new row's number equals the new size.
		View view = View.inflate(this, R.layout.add_user_chu_chai_item, null);// 每个的布局
		moreView.add(view);
		num_more = (TextView) view.findViewById(R.id.num_more);
			num_more.setText("第" + moreView.size() + "目的地");
		more_start_time_value_tv = (TextView) view.findViewById(R.id.more_start_time_value_tv);
		delete_more_iv = (ImageView) view.findViewById(R.id.delete_more_iv);
		delete_more_iv.setTag(moreView.size()+"");
		
		delete_more_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogDelOrNot(v);
			}
		});
		more_location_start_value = (EditText) view.findViewById(R.id.more_location_start_value);
		


		// Clicks go through onClick via the shared id, so the picker writes back into this row's
		// label only.
		more_start_time_value_tv.setOnClickListener(this);
		
		
		
		
		show_more_location.addView(view);// 为有个添加几个数据项
		
		// The add label names the next row; for example, after a second row is added it reads
		// 添加3目的地.
		add_location_value_tv.setText("添加" + (moreView.size()+1) + "目的地");
		// Only the first row's delete icon is toggled here; icons of later rows are not touched by
		// this step.
		if (moreView.size() == 1) {
			moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.GONE);
		} else {
			moreView.get(0).findViewById(R.id.delete_more_iv).setVisibility(View.VISIBLE);
		}


	}
	
	/***
	 * 出发时间、返回时间
	 * 
	 * **/
	private void dialogDate(final int c) {
		// c selects which label receives the picked time: 1 for departure, 3 for return; any other
		// value leaves both labels unchanged.
		MySignDateTimePickerDialog.ValueSetCallback valueSetCallback = new MySignDateTimePickerDialog.ValueSetCallback() {
			@Override
			public void setValue(Calendar st) {
				if (c == 1) { // 出发时间
						start_time_value_tv.setText(TimeUtil.getTimeZh(st.getTimeInMillis()));
				} else if (c == 3) {// 返回时间
						back_time_value_tv.setText(TimeUtil.getTimeZh(st.getTimeInMillis()));
				}
			}
		};
		new MySignDateTimePickerDialog(this, date, valueSetCallback).show();
	}
	
	/***
	 * 更多的目的地 
	 * 开始时间、
	 * **/
	private void dialogDate(final View v) {
		// Writes the picked time into the clicked view itself, so v has to be a destination row's
		// TextView.
		MySignDateTimePickerDialog.ValueSetCallback valueSetCallback = new MySignDateTimePickerDialog.ValueSetCallback() {
			@Override
			public void setValue(Calendar st) {
				((TextView) v).setText(TimeUtil.getTimeZh(st.getTimeInMillis()));
			}
		};
		new MySignDateTimePickerDialog(this, date, valueSetCallback).show();
	}
	
	
	/***
	 * 添加审批人
	 */
	private void addExamineUser(){
		Intent intent = new Intent(this, ContactOneActivity.class);
		startActivityForResult(intent, 20);
	}
	
	/***
	 * 添加或更改审批人返回
	 ***/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When no data comes back, nothing changes; otherwise the contact is read from the same
		// key that ContactOneActivity sets when it finishes.
		if (data != null) {
			Contacts contacts = (Contacts) data.getSerializableExtra(ContactOneActivity.EXT_SELECT_CONTACT);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 20:
					// A contact whose id is already in list is rejected with a toast, and the
					// method returns before reaching super.onActivityResult.
					if (list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getId().equals(contacts.getId())) {
								Util.sendToast(this, "审批人重复！");
								return;
							} 
						}
					}
					list.add(contacts);
					showListView();
					if (list.size() == 0) {
						add_value_tv.setText("添加审批人");
					} else {
						add_value_tv.setText("添加第" + (list.size() + 1) + "审批人");
					}
					break;
				case 30:
					if (list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							// The check also covers the entry being replaced, so choosing the same
							// contact again is reported as a duplicate.
							if (list.get(i).getId().equals(contacts.getId())) {
								Util.sendToast(this, "审批人重复！");
								return;
							} 

						}
					}
						// Replaces in place at the index saved by dialog, keeping the approver
						// order; for example, replacing position 1 of [A,B,C] with D gives
						// [A,D,C].
						list.remove(pos);
					list.add(pos,contacts);
					showListView();
					if (list.size() == 0) {
						add_value_tv.setText("添加审批人");
					} else {
						add_value_tv.setText("添加第" + (list.size()+1) + "审批人");
					}
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showListView() {
		
		// A new adapter is built over list on each call, and the approver block is hidden when
		// list is empty.
		if (list.size() == 0) {
			add_examine_user.setVisibility(View.GONE);
		} else {
			add_examine_user.setVisibility(View.VISIBLE);
			adapter = new AddListViewAdapter(ChuChaiActivity.this, list);
			all_add_user.setAdapter(adapter);
			
		}
		
		
	}
	
	
	/***
	 * 提交出差申请
	 * 
	 * **/
	private void sendequest(){
		LeavlAddWaiRequest myRequest = new LeavlAddWaiRequest();
		myRequest.setAccount(PrefName.getCurrUserId());
		myRequest.setToken(PrefName.getToken());
		myRequest.setType(type);
		
		myRequest.setRemark(user_content_tv.getText().toString());
		
		
		
		
		
		// getJson signals validation failures with fixed words instead of JSON, so each word is
		// checked before the result is used as the payload.
		String json = getJson();
		if ("start".equals(json)) {
			Util.sendToast(this, "出发地不能为空！");
		} else if ("end1".equals(json)) {
			Util.sendToast(this, "到达地不能为空！");
		} else if ("end".equals(json)) {
			Util.sendToast(this, "返回地不能为空！");
		
		} else {
		myRequest.setJson(json);
		StringBuilder sb = new StringBuilder();
		
		// Approvers are encoded as id&order joined by semicolons with no trailing one; for
		// example, ids A and B give A&1;B&2, and a single approver gives A&1.
		if (list.size() != 0) {
			if (list.size() == 1) {
				String name = list.get(0).getId()+"&"+ 1;
				sb.append(name);
			} else {
				for (int i = 0; i < list.size(); i++) {
					String name = list.get(i).getId()+"&"+ (i+1);
					if (i < list.size()-1) {
						sb.append(name+";");
					} else if (i == list.size()-1) {
						sb.append(name);
					}
				}
			}
			// Checked after the string is built but before sending: any approver whose id equals
			// the current user's id blocks submission.
			for (int i = 0; i < list.size(); i++) {
				if (PrefName.getCurrUserId().equals(list.get(i).getId())) {
					Util.sendToast("审批人和创建者不能相同！");
					return;
				}
			}
			
			System.out.println("审批人详情信息===="+sb.toString());
			myRequest.setApprovers(sb.toString());
	
			String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/saveOrUpdateApproval";
			// The dialog is not cancelable, so it stays up until one of the callbacks below hides
			// it.
			showProgressDialog("正在提交...",false);
			HttpProtocolService.sendProtocol(url, myRequest, "POST", ProtocolType.BASE, getTaskListResult);
		} else {
			Util.sendToast("审批人不能为空");
		}
		} 
	}
		
		/**
		 * Each outcome hides the progress dialog first; only success sets RESULT_OK and closes the
		 * screen, while the other outcomes leave the form open for another try.
		 */
		private RequestResult getTaskListResult = new RequestResult() {

			@Override
			public ProtocolType getType() {
				return ProtocolType.BASE;
			}

			@Override
			public void onSuccess(Object baseBean) {
				hideProgressDialog();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(CharSequence msg) {

				hideProgressDialog();
				Util.sendToast("提交失败");
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				hideProgressDialog();
				Util.sendToast("网络异常");
			}

		};

	/****
	 * 生成json数据
	 * 
	 * ***/
	private String getJson() {
		ChuChaiJson json = new ChuChaiJson();
		String jsonStr = "";
		// Times are parsed back from the text shown in the labels, so those labels must hold text
		// that TimeUtil.getExamineTimeLong can read.
		long startTime = TimeUtil.getExamineTimeLong(start_time_value_tv.getText().toString());
		long endTime = TimeUtil.getExamineTimeLong(back_time_value_tv.getText().toString());
		String startAddress = location_start_value.getText().toString();
		String endAddress = location_back_value.getText().toString();
		
		// The departure address is checked first, then the return address, then each extra
		// destination, so only the first blank field is reported.
		if ("".equals(startAddress.trim())) {
			return "start";
		}
		
		if ("".equals(endAddress.trim())) {
			return "end";
		}

		
		StringBuilder sb = new StringBuilder();
		
		if (moreView.size() != 0) {
			// Each row becomes index&place&time&index followed by a semicolon; for example, two
			// rows give 1&X&t1&1;2&Y&t2&2; including the trailing semicolon.
			for (int i = 0; i < moreView.size(); i++) {
				View view = moreView.get(i);
				TextView more_start_time_value_tv  = (TextView) view.findViewById(R.id.more_start_time_value_tv);
				EditText more_location_start_value = (EditText) view.findViewById(R.id.more_location_start_value);
				String time = TimeUtil.getChuChaiTimeLong(more_start_time_value_tv.getText().toString());
				if ("".equals(more_location_start_value.getText().toString().trim())) {
					return "end1";
				}
				String data = (i+1)+"&"+more_location_start_value.getText().toString()+"&"+time+"&" +(i+1);
				sb.append(data+";");
			}
		} 
		
		
		json.setName(name);
		json.setStartAddress(startAddress);
		json.setEndAddress(endAddress);
		json.setEndTime(endTime);
		json.setStartTime(startTime);
		json.setType(type);
		json.setData(sb.toString());
		
		System.out.println("输出数据==============="+sb.toString());
		
		ObjectMapper om = new ObjectMapper();
		// If Jackson cannot serialize the object, null is returned.
		try {
			jsonStr = om.writeValueAsString(json);
			System.out.println("需要返回的json语句是==="+jsonStr);
		} catch (Exception e) {
			jsonStr = null;
			e.printStackTrace();
		}
		
		
		return jsonStr;
	}
}
