/*
 * Lets the user fill in and submit one of three request forms, chosen by the integer "type" intent
 * extra, to an approval endpoint. onCreate reads the extras, builds the toolbar and shows only the
 * sections for that type, with default start and end times. Taps route through onClick to date
 * pickers, a leave-type sheet, contact picking or submission. Chosen approvers build up in the
 * shared list, and pos names the entry that a change or delete acts on. Submitting builds the form
 * JSON in getJson, checks it and the approvers in sendequest, then sends a POST whose callback
 * closes the activity on success.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.AddListViewAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.LeavlAddWaiRequest;
import com.zallevan.officehelper.activity.examineapprove.medol.QingJiaWaiJson;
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

public class NewLeaveActivity extends BaseActivityExamine implements View.OnClickListener {

private TextView add_value_tv;
private TextView type_value_tv;
/**
 * Toolbar title taken from the "name" extra; getJson declares a local of the same name, so this
 * field plays no part in the payload.
 */
private String name;
private LinearLayout add_examine_user;
private EditText location_count_value;
private TextView start_time_value_tv;
private TextView end_time_value_tv;
private EditText time_count_value;
private EditText day_count_value;
private RelativeLayout leavl_type;
private RelativeLayout day_layout;
private RelativeLayout location_layout;
private RelativeLayout time_layout;

private EditText user_content_tv;
/**
 * 1 shows the leave-type and day-count rows, 2 the time-count row, 3 the location row; any other
 * value shows none of them and leaves the default times unset.
 */
private int type; // 1-----3
private RelativeLayout add_rl;
private NoScrollListView all_add_user;
private AddListViewAdapter adapter;
/**
 * Ordered approvers; each one's position in this list becomes its sequence number in the submitted
 * approvers string.
 */
private List<Contacts> list = new ArrayList<Contacts>();
private TextView addCount;
private TextView addUserName;
private TextView examine_user_name;
/**
 * Index of the approver last tapped, set in dialog() and read later by the request-30 result and
 * the delete action.
 */
private int pos = 0;
private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_leave);
		name = getIntent().getStringExtra("name");
		type = getIntent().getIntExtra("type", 0);
		initToolBar();
		initViews();
	}

	/**
	 * Seeds the default times; the time pickers for types 2 and 3 also open from this calendar.
	 */
	private Calendar date;

	private void initViews() {
		date = Calendar.getInstance();
		start_time_value_tv = (TextView) findViewById(R.id.start_time_value_tv);
		end_time_value_tv = (TextView) findViewById(R.id.end_time_value_tv);

		if (type == 1) {
			leavl_type = (RelativeLayout) findViewById(R.id.leavl_type);
			day_layout = (RelativeLayout) findViewById(R.id.day_layout);
			location_layout = (RelativeLayout) findViewById(R.id.location_layout);
			time_layout = (RelativeLayout) findViewById(R.id.time_layout);
			leavl_type.setVisibility(View.VISIBLE);
			day_layout.setVisibility(View.VISIBLE);
			location_layout.setVisibility(View.GONE);
			time_layout.setVisibility(View.GONE);

			// Start shows now and gets its own clone, then the field is moved forward one day for
			// the end, so start and end tags hold different calendars.
			start_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
			start_time_value_tv.setTag(date.clone());
			date.add(Calendar.DAY_OF_MONTH, 1);
			end_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
			end_time_value_tv.setTag(date);
		} else if (type == 2) {
			leavl_type = (RelativeLayout) findViewById(R.id.leavl_type);
			day_layout = (RelativeLayout) findViewById(R.id.day_layout);
			location_layout = (RelativeLayout) findViewById(R.id.location_layout);
			time_layout = (RelativeLayout) findViewById(R.id.time_layout);

			leavl_type.setVisibility(View.GONE);
			day_layout.setVisibility(View.GONE);
			location_layout.setVisibility(View.GONE);
			time_layout.setVisibility(View.VISIBLE);

			start_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
			// Both labels show the same moment and share this one Calendar object as their tag.
			start_time_value_tv.setTag(date);
			end_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
			end_time_value_tv.setTag(date);
		} else if (type == 3) {
			leavl_type = (RelativeLayout) findViewById(R.id.leavl_type);
			day_layout = (RelativeLayout) findViewById(R.id.day_layout);
			location_layout = (RelativeLayout) findViewById(R.id.location_layout);
			time_layout = (RelativeLayout) findViewById(R.id.time_layout);

			leavl_type.setVisibility(View.GONE);
			day_layout.setVisibility(View.GONE);
			location_layout.setVisibility(View.VISIBLE);
			time_layout.setVisibility(View.GONE);

			start_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
			start_time_value_tv.setTag(date);
			end_time_value_tv.setText(TimeUtil.getTimeZh(date.getTimeInMillis()));
			end_time_value_tv.setTag(date);
		}

		location_count_value = (EditText) findViewById(R.id.location_count_value);

		time_count_value = (EditText) findViewById(R.id.time_count_value);
		day_count_value = (EditText) findViewById(R.id.day_count_value);
		user_content_tv = (EditText) findViewById(R.id.user_content_tv);
		add_rl = (RelativeLayout) findViewById(R.id.add_rl);
		all_add_user = (NoScrollListView) findViewById(R.id.all_add_user);
		add_value_tv = (TextView) findViewById(R.id.add_value_tv);
		type_value_tv = (TextView) findViewById(R.id.type_value_tv);
		add_examine_user = (LinearLayout) findViewById(R.id.add_examine_user);

		// leavl_type is only looked up inside the type 1–3 branches, so this line needs type to be
		// one of those.
		leavl_type.setOnClickListener(this);
		add_rl.setOnClickListener(this);
		start_time_value_tv.setOnClickListener(this);
		end_time_value_tv.setOnClickListener(this);
		// Tapping an approver row opens the change/delete sheet for that position.
		all_add_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog(position);
			}
		});

	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(name);
		toolBar.showRightTextButton();
		// The right toolbar button triggers submission through the toolbar_right_button case in
		// onClick.
		ToolBar.right_text_btn.setText("提交");
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_left_back_btn: {
				finish();
				break;
			}
			case R.id.add_rl: {
				addExamineUser();
				break;
			}
			case R.id.start_time_value_tv: {
				// Type 1 uses the date picker with the getTimeZh format; types 2 and 3 use the
				// examine date-time picker; other types open nothing.
				if (type == 1) {
					dialogDate(1);
				} else if (type == 2 || type == 3) {
					dialogMoreTime(1);
				}
				break;
			}
			case R.id.leavl_type: {
				dialogType();
				break;
			}
			case R.id.end_time_value_tv: {
				if (type == 1) {
					dialogDate(2);
				} else if (type == 2 || type == 3) {
					dialogMoreTime(2);
				}
				break;
			}
			case R.id.toolbar_right_button: {
				sendequest();
				break;
			}
			default:
				break;
		}

	}

	/**
	 * timeType only decides which label the callback writes; either way the dialog opens at the
	 * shared date field. Picked values are written with getTimeZheng, and getJson reads that text
	 * back with getExamineTimeLong2 for types 2 and 3.
	 */
	private void dialogMoreTime(final int timeType) {
		Calendar calendar = Calendar.getInstance();
		ExamineDateTimePickerDialog.ValueSetCallbackExamine valueSetCallback = new ExamineDateTimePickerDialog.ValueSetCallbackExamine() {

			@Override
			public void setValue(Calendar st) {
				if (timeType == 1) {
					start_time_value_tv.setText(TimeUtil.getTimeZheng(st.getTimeInMillis()));
				} else if (timeType == 2) {
					end_time_value_tv.setText(TimeUtil.getTimeZheng(st.getTimeInMillis()));
				}
			}
		};
		if (timeType == 1) {
			ExamineDateTimePickerDialog myDateTimePickerDialog = new ExamineDateTimePickerDialog(this, date,
					valueSetCallback);
			myDateTimePickerDialog.show();
		} else if (timeType == 2) {
			ExamineDateTimePickerDialog myDateTimePickerDialog = new ExamineDateTimePickerDialog(this, date,
					valueSetCallback);
			myDateTimePickerDialog.show();
		}
	}

	private void sendequest() {
		LeavlAddWaiRequest myRequest = new LeavlAddWaiRequest();
		myRequest.setAccount(PrefName.getCurrUserId());
		myRequest.setToken(PrefName.getToken());
		// Types 1–3 are copied as is; any other type leaves the request type unset.
		if (type == 1) {
			myRequest.setType(1);
		} else if (type == 2) {
			myRequest.setType(2);
		} else if (type == 3) {
			myRequest.setType(3);
		}
		myRequest.setRemark(user_content_tv.getText().toString());
		String json = getJson();
		// Error codes from getJson are tested before null. For example, type 1 with an empty day
		// count and start after end returns "1", so only the empty-field toast shows.
		if ("1".equals(json)) {
			Util.sendToast("请假天数不能为空！");
			return;
		} else if ("2".equals(json)) {
			Util.sendToast("加班时间不能为空！");
			return;
		} else if ("3".equals(json)) {
			Util.sendToast("外勤目的地不能为空！");
			return;
		} else if ("11".equals(json)) {
			Util.sendToast("请假类型不能为空");
			return;
		} else if (json == null) {
			Util.sendToast("开始时间大于结束时间");
			return;
		}
		myRequest.setJson(json);
		// Approvers are joined as id&sequence, separated by ';'. For example, ids A, B, C give
		// "A&1;B&2;C&3", and a single id A gives "A&1".
		StringBuilder sb = new StringBuilder();
		if (list.size() == 0) {
			Util.sendToast("审批人不能为空");
			return;
		} else if (list.size() == 1) {
			String mapValue = list.get(0).getId() + "&" + 1;
			sb.append(mapValue);
		} else if (list.size() != 1) {
			for (int i = 0; i < list.size(); i++) {
				String colum = list.get(i).getId() + "&" + (i + 1);
				if (i < list.size() - 1) {
					sb.append(colum + ";");
				} else if (i == list.size() - 1) {
					sb.append(colum);
				}
			}
		}
		// Runs after the string is built, so if any approver id equals the current user's id,
		// nothing is sent.
		for (int i = 0; i < list.size(); i++) {
			if (PrefName.getCurrUserId().equals(list.get(i).getId())) {
				Util.sendToast("审批人和创建者不能相同！");
				return;
			}
		}
		System.out.println("审批人详情信息====" + sb.toString());
		myRequest.setApprovers(sb.toString());
		String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/saveOrUpdateApproval";
		// The dialog is not cancelable and stays up until one of the getTaskListResult callbacks
		// hides it.
		showProgressDialog("正在提交...", false);
		HttpProtocolService.sendProtocol(url, myRequest, "POST", ProtocolType.BASE, getTaskListResult);
	}

	// Returns the JSON payload, or an error code: "1"/"2"/"3" for an empty field,
	// "11" for a missing leave type, null for an invalid time range or serialization failure.
	private String getJson() {
		// Fields are read from the labels' current text, not from their Calendar tags, so only
		// what the pickers wrote affects the result.
		QingJiaWaiJson json = new QingJiaWaiJson();
		String name = type_value_tv.getText().toString();
		String startTv = start_time_value_tv.getText().toString();
		String endTv = end_time_value_tv.getText().toString();
		String other = null;
		System.out.println("天数==========other==========" + other);
		long sartTime = 0, endTime = 0;
		// Type 1 checks the day count before the time order; type 3 checks the location before it
		// parses the times.
		if (type == 1) {
			other = day_count_value.getText().toString();
			// Type 1 text is in the getTimeZh format from initViews and dialogDate, so it is
			// parsed with getExamineTimeLong rather than the "2" variant.
			sartTime = TimeUtil.getExamineTimeLong(startTv);
			endTime = TimeUtil.getExamineTimeLong(endTv);
			if ("".equals(other.trim())) {
				return "1";
			}
			// Equal start and end times pass; only start strictly after end is rejected.
			if (sartTime > endTime) {
				return null;
			}
		} else if (type == 2) {
			// Types 2 and 3 replace the name with a fixed label, so the "11" check below can only
			// fail for type 1 with no leave type picked.
			name = "加班申请";
			other = time_count_value.getText().toString();
			sartTime = TimeUtil.getExamineTimeLong2(startTv);
			endTime = TimeUtil.getExamineTimeLong2(endTv);
			if ("".equals(other.trim())) {
				return "2";
			}
			if (sartTime > endTime) {
				return null;
			}
		} else if (type == 3) {
			name = "外勤申请";
			other = location_count_value.getText().toString();
			if ("".equals(other.trim())) {
				return "3";
			}
			sartTime = TimeUtil.getExamineTimeLong2(startTv);
			endTime = TimeUtil.getExamineTimeLong2(endTv);
			if (sartTime > endTime) {
				return null;
			}
		}
		// type_value_tv only gets text from dialogType, so a type 1 form where no type was chosen
		// returns "11".
		if ("".equals(name)) {
			return "11";
		}
		json.setEndTime(endTime);
		json.setName(name);
		json.setOther(other);
		json.setStartTime(sartTime);
		json.setType(type);
		// Jackson serializes the bean's properties; if it throws, s stays null and the null is
		// returned.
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

	private void addExamineUser() {
		// Request code 20 means append the picked contact, as opposed to 30, which replaces one.
		Intent intent = new Intent(this, ContactOneActivity.class);
		startActivityForResult(intent, 20);
	}

	/**
	 * The picker opens at the label's tag. The callback only rewrites the text and never the tag,
	 * so reopening starts again from the value set in initViews.
	 */
	private void dialogDate(final int timeType) {
		MySignDateTimePickerDialog.ValueSetCallback valueSetCallback = new MySignDateTimePickerDialog.ValueSetCallback() {
			@Override
			public void setValue(Calendar st) {
				if (timeType == 1) {
					start_time_value_tv.setText(TimeUtil.getTimeZh(st.getTimeInMillis()));
				} else if (timeType == 2) {
					end_time_value_tv.setText(TimeUtil.getTimeZh(st.getTimeInMillis()));
				}

			}
		};
		if (timeType == 1) {
			MySignDateTimePickerDialog myDateTimePickerDialog = new MySignDateTimePickerDialog(this,
					(Calendar) start_time_value_tv.getTag(), valueSetCallback);
			myDateTimePickerDialog.show();
		} else if (timeType == 2) {
			MySignDateTimePickerDialog myDateTimePickerDialog = new MySignDateTimePickerDialog(this,
					(Calendar) end_time_value_tv.getTag(), valueSetCallback);
			myDateTimePickerDialog.show();
		}
	}

	private void dialogType() {
		// The sheet reads indices 0–7, so the leave_type_values array needs at least eight
		// entries; each item writes its own string into type_value_tv.
		final String[] str = getResources().getStringArray(R.array.leavl_type_values);
		new ActionSheetDialog(this).builder().setTitle("请选择类型").setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem(str[0], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[0]);
					}
				}).addSheetItem(str[1], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[1]);
					}
				}).addSheetItem(str[2], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[2]);
					}
				}).addSheetItem(str[3], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[3]);
					}
				}).addSheetItem(str[4], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[4]);
					}
				}).addSheetItem(str[5], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[5]);
					}
				}).addSheetItem(str[6], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[6]);
					}
				}).addSheetItem(str[7], ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						type_value_tv.setText(str[7]);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens on a null intent or a result other than RESULT_OK. The contact is read
		// before the result code is checked.
		if (data != null) {
			Contacts contacts = (Contacts) data.getSerializableExtra("selectContact");
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
					case 20: {
						// The duplicate check compares ids against the whole list. For a
						// replacement (30) this includes the entry at pos, so picking the same
						// person again is also rejected.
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
							// The label names the next slot: after the first approver is added,
							// size is 1 and the text asks for approver 2.
							add_value_tv.setText("添加第" + (list.size() + 1) + "审批人");
						}
						break;
					}
					case 30: {
						if (list.size() != 0) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getId().equals(contacts.getId())) {
									Util.sendToast(this, "审批人重复！");
									return;
								}
							}
						}
						// Replacing at pos keeps the approver's sequence number unchanged.
						list.remove(pos);
						list.add(pos, contacts);
						showListView();
						if (list.size() == 0) {
							add_value_tv.setText("添加审批人");
						} else {
							add_value_tv.setText("添加第" + (list.size() + 1) + "审批人");
						}
						break;
					}
					default:
						break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showListView() {
		// Each non-empty update builds a new adapter over the list, and the delete path later
		// calls notifyDataSetChanged on that adapter.
		if (list.size() == 0) {
			add_examine_user.setVisibility(View.GONE);
		} else {
			add_examine_user.setVisibility(View.VISIBLE);
			adapter = new AddListViewAdapter(this, list);
			all_add_user.setAdapter(adapter);
		}
	}

	private void dialog(final int position) {
		// pos is stored before the sheet opens, because the change option returns through
		// onActivityResult and needs it there.
		pos = position;
		ActionSheetDialog dg = new ActionSheetDialog(this).builder().setTitle("审批人:" + list.get(position).getName())
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("更改审批人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(NewLeaveActivity.this, ContactOneActivity.class);
						startActivityForResult(intent, 30);
					}
				}).addSheetItem("删除审批人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Removal shifts later approvers up one place, so their sequence numbers
						// in the next submission drop by one.
						list.remove(pos);
						adapter.notifyDataSetChanged();
						if (list.size() == 0) {
							add_value_tv.setText("添加审批人");
						} else {
							add_value_tv.setText("添加第" + (list.size() + 1) + "审批人");
						}
					}
				});
		dg.show();
	}

	/**
	 * Every outcome hides the progress dialog; only success sets RESULT_OK and closes the
	 * activity, while failure and error leave the form open so it can be sent again.
	 */
	private RequestResult getTaskListResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.BASE;
		}

		@Override
		public void onSuccess(Object obj) {
			hideProgressDialog();
			// The caller started this activity for a result and gets RESULT_OK only when the
			// server accepted the request.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(CharSequence error) {
			hideProgressDialog();
			Util.sendToast("提交失败");
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			hideProgressDialog();
			Util.sendToast("网络异常");
		}
	};
}
