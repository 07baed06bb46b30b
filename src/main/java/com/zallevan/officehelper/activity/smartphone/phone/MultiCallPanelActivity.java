/*
 * Shows the live per-callee status of one multi-party call session and lets the session's owner
 * add callees, drop or redial single callees, stop the whole call or start it again. The
 * caller-status list held by the inherited historyRecord is the shared state: the adapter is built
 * on it, and three paths change it (pushed "CAS" broadcasts in StatusReceiver, a status query sent
 * whenever connectivity reports an active network, and the success callback of an add request).
 * Each of these paths ends in updateMemberListView, which refreshes the list and then
 * displayButtons, and once every callee has finished that opens the feedback screen at most once.
 * New callees go from the contact picker through setNewContType and setNextNewCont, which settle
 * one number type per contact, to atempCallNewConts and the addCall request. Both receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zallevan.officehelper.activity.smartphone.phone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.activity.smartphone.BasePanelActivity;
import com.zallevan.officehelper.activity.smartphone.CallStatusEnum;
import com.zallevan.officehelper.activity.smartphone.NumberSelectType;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneFeedbackActivity;
import com.zallevan.officehelper.activity.smartphone.phone.MultiCallerAdapter.OnCallerRemove;
import com.zallevan.officehelper.activity.smartphone.phone.MultiCallerAdapter.OnReCall;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CaasCallerStatus;
import com.zallevan.officehelper.model.CaasContralMsgMC;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.model.CaasPushStatus;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CaasHistroyRecordResult;
import com.zallevan.officehelper.protocol.send.AddMultiCall;
import com.zallevan.officehelper.protocol.send.GetCaasHistoryInfo;
import com.zallevan.officehelper.protocol.send.RemoveMultiCall;
import com.zallevan.officehelper.protocol.send.StopMultiCall;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiCallPanelActivity extends BasePanelActivity implements OnClickListener
{
	/**
	 * Request code for the contact picker; the full restart in reStartCall uses the literal code
	 * 100 instead, and onActivityResult tells the two apart.
	 */
	public static final int REQUEST_CODE_ADD_CALLED = 10;// 新增加被叫人
	public static final int UPDATE_STATUS_CYCLE = 3000;
	private MultiCallerAdapter mAdapter;
	private ListView callerListView;
	private View footerView;
	private NetworkStatusReceiver networkStatusReceiver;
	private StatusReceiver statusReceiver;
	/**
	 * Set to true only while displayButtons sees an unfinished call and the viewer owns the
	 * session; startFeedBackActivity requires it and clears it, so feedback opens once and only if
	 * this screen saw the call running.
	 */
	private boolean hasInCallingStatus = false;
	private OnItemClickListener onItemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The footer view sits one past the last caller, so with 3 callers rows 0 to 2 are
			// callers and row 3 is the add bar, whose click opens the contact picker.
			if (position == historyRecord.getCallerStatus().size())
			{
				openContacts();
			}
		}
	};
	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id)
		{
			// 长按-强制停话
			if (currentUserId.equals(historyRecord.getUserId()))
			{// 仅群主有权限
				// Only the owner gets the menu, and only while some callee is unfinished; the
				// handler returns true to consume the long press, else false. A long press on the
				// footer row makes get(position) throw, which the catch absorbs.
				boolean allFinished = isAllFinish();
				try
				{
					if (!allFinished)
					{
						final CallStatusEnum statusEnum = CallStatusEnum
								.getFromStatus(historyRecord.getCallerStatus()
										.get(position).getCallState());
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MultiCallPanelActivity.this);
						// The dialog holds a single item whose label depends on the callee's
						// state, so the click handler only ever sees which == 0 and rechecks the
						// same state to choose stop or redial.
						CharSequence[] charSequences = new CharSequence[] { !statusEnum
								.isFinish() ? getString(R.string.caas_force_stop)
								: getString(R.string.caas_force_call) };
						builder.setItems(charSequences,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										switch (which)
										{
											case 0:
												if (!statusEnum.isFinish())
												{// 强制停话
													removeCaller(position);
												}
																												// 强制重呼
												else
												{
													reCall(position);
												}
												break;
										}
									}
								});
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.setCancelable(true);
						dialog.show();
						return true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return false;
		}
	};
	private OnCallerRemove onCallerRemove = new OnCallerRemove()
	{
		@Override
		public void onRemove(int position)
		{
			removeCaller(position);
		}
	};
	private OnReCall onReCall = new OnReCall()
	{
		@Override
		public void onRecall(int position)
		{
			try
			{
				reCall(position);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * 回调-刷新通话状态
	 */
	private RequestResult gotInfoResult = new RequestResult()
	{
		@Override
		public void onSuccess(Object o)
		{
			CaasHistroyRecordResult result = (CaasHistroyRecordResult) o;
			if (result.getData() != null)
			{
				// The record's list is cleared and refilled in place rather than replaced, so it
				// stays the same list instance that was handed to the adapter in initViews.
				CaasHistoryRecord infoRecord = result.getData().getResObj();
				if (infoRecord != null && infoRecord.getCallerStatus() != null
						&& infoRecord.getCallerStatus() != null)
				{
					historyRecord.getCallerStatus().clear();
					historyRecord.getCallerStatus().addAll(
							infoRecord.getCallerStatus());
					updateMemberListView();
					displayButtons();
				}
			}
		}

		@Override
		public void onFailure(CharSequence failure)
		{
			Util.sendToast(MyApplication.getContext(), failure);
		}

		@Override
		public void OnErrorResult(CharSequence error)
		{
			Util.print(error);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_call_panel);
		initToolBar();
		initViews();
		// initViews must run first because it creates mAdapter, which updateMemberListView uses;
		// the receivers are registered last, once the list and footer exist.
		updateMemberListView();
		initStatusReceiver();
		initNetworkStatusReceiver();
	}

	private void initToolBar()
	{
		final ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.call_panel_title));
		// Left toolbar clicks reach this activity's onClick, where the back id leads to the same
		// exit check as the hardware back key.
		ToolBar.left_btn.setOnClickListener(this);
	}

	private void initViews()
	{
		((TextView) findViewById(R.id.name_value_tv)).setText(historyRecord
				.getCallName());
		String callerName = mContactDataUpdate.getNameById(historyRecord
				.getCaller());
		// Falls back to the caller's raw number when no contact name is known for the caller id.
		if (StringUtil.isBlank(callerName))
		{
			callerName = historyRecord.getCallerNumber();
		}
		((TextView) findViewById(R.id.caller_value_tv)).setText(callerName);
		findViewById(R.id.stop_call_bt).setOnClickListener(this);
		findViewById(R.id.restart_call_bt).setOnClickListener(this);
		// 初始化与会者列表
		mAdapter = new MultiCallerAdapter(this,
				historyRecord.getCallerStatus(), onCallerRemove, onReCall,
				isHasContralPrivate());
		callerListView = (ListView) findViewById(R.id.caller_lv);
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.multi_caller_list_footer, callerListView,
						false);
		// The footer is added before setAdapter, which older platform versions require for
		// ListView footers.
		callerListView.addFooterView(footerView);
		callerListView.setAdapter(mAdapter);
		callerListView.setOnItemClickListener(onItemClickListener);
		callerListView.setOnItemLongClickListener(onItemLongClickListener);
		// 初始化列表底部的添加栏
		initListFooter();
		displayButtons();
	}

	/**
	 * 初始化添加页
	 */
	private void initListFooter()
	{
		footerView.findViewById(R.id.caller_iv).setOnClickListener(this);
		final TextView addTv = (TextView) footerView
				.findViewById(R.id.input_num_tv);
		final EditText numEt = (EditText) footerView
				.findViewById(R.id.input_num_et);
		numEt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The add label is only visible while the number field holds text, so an empty
				// entry cannot be submitted.
				if (s != null && !"".equals(s.toString()))
				{
					addTv.setVisibility(View.VISIBLE);
				}
				else
				{
					addTv.setVisibility(View.INVISIBLE);
				}
			}
		});
		addTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the typed text as a single unknown number, then clears the field so the
				// add label hides again through the watcher.
				addNewNumber(numEt.getText().toString());
				numEt.setText("");
				// 隐藏软键盘
				Util.hideKeyboard(numEt, MultiCallPanelActivity.this);
			}
		});
	}

	/**
	 * 刷新与会者状态，以及按钮状态
	 */
	private void updateMemberListView()
	{
		mAdapter.notifyDataSetChanged();
		displayButtons();
	}

	/**
	 * 展示按钮：停话/重呼
	 */
	private void displayButtons()
	{
		// Three states: all finished shows redial and hides stop and the add bar; unfinished with
		// the viewer as owner shows stop and the add bar; any other viewer sees neither button.
		// The finished branch also asks for feedback, which startFeedBackActivity filters.
		mAdapter.setIsFinish(isAllFinish());
		if (isAllFinish())
		{
			findViewById(R.id.restart_call_bt).setVisibility(View.VISIBLE);
			findViewById(R.id.stop_call_bt).setVisibility(View.INVISIBLE);
			footerView.setVisibility(View.GONE);
			// 通话已经结束，即自动关闭该界面，并弹出评价页面
			startFeedBackActivity();
		}
		else if (historyRecord.getUserId().equals(currentUserId))
		{// 群主能手动挂断
			hasInCallingStatus = true;
			findViewById(R.id.restart_call_bt).setVisibility(View.INVISIBLE);
			findViewById(R.id.stop_call_bt).setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.restart_call_bt).setVisibility(View.INVISIBLE);
			findViewById(R.id.stop_call_bt).setVisibility(View.INVISIBLE);
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 增加一个号码
	 * 
	 * @param number
	 */
	public void addNewNumber(String number)
	{
		// Builds an ad-hoc contact whose id, name and mobile number are all the typed text;
		// because it is not of the ad type it skips number-type selection and goes straight to the
		// add request.
		Contacts contacts = new Contacts();
		contacts.setId(number);
		contacts.setName(number);
		contacts.setMobileNumber(number);
		contacts.setSelectType(NumberSelectType.MOBILEPHONE);
		contacts.setAdType(false);
		List<Contacts> contactsList = new ArrayList<Contacts>();
		contactsList.add(contacts);
		atempCallNewConts(contactsList);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toolbar_left_back_btn:
				checkAndAlertExit();
				break;
			case R.id.stop_call_bt:// 停话
				stopCall();
				break;
			case R.id.restart_call_bt:// 重呼
				reStartCall();
				break;
			case R.id.caller_iv:
				openContacts();
				break;
		}
	}

	/**
	 * 完全重呼，需要重新弹出呼叫界面进行呼叫
	 */
	private void reStartCall()
	{
		// Splits the current callers into two groups for the new-call screen: ad-type callers go
		// in as contacts with their number types, all others as plain numbers. Example: A (ad,
		// type 2), B (plain, 555), C (ad, type 1) gives contacts [A, C], types "2,1" and numbers
		// "555".
		List<Contacts> contacts = new ArrayList<Contacts>();
		String types = "";
		String numbers = "";
		try
		{
			StringBuffer typesSb = new StringBuffer();
			StringBuffer numbsSb = new StringBuffer();
			Contacts cont;
			String numberType;
			List<CaasCallerStatus> callerStatuses = historyRecord
					.getCallerStatus();
			for (CaasCallerStatus status : callerStatuses)
			{
				cont = status.getContacts();
				if (cont == null)
				{
					// A callee without attached contact data is looked up in the contacts cache by
					// its callee id.
					cont = ContactsCache.getInstance().getContactsByUserId(
							status.getCallee());
				}
				if (isAdStatus(status))
				{
					contacts.add(cont);
					numberType = "1";
					if (status != null)
					{
						numberType = status.getCalleeNbrType();
					}
					typesSb.append(",").append(numberType);
				}
				else
				{
					numbsSb.append(",").append(cont != null ? cont.getMobileNumber()
							: status.getCalleeNbr());
				}
			}
			// Each entry was prefixed with a comma, so the first character is dropped; the length
			// check leaves the empty string when nothing was appended. If the loop throws, types
			// and numbers stay empty while contacts keeps whatever was added before the failure.
			if (typesSb.length() > 1)
			{
				types = typesSb.substring(1);
			}
			if (numbsSb.length() > 1)
			{
				numbers = numbsSb.substring(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(this, NewMultiCallActivity.class);
		intent.putExtra("callerContacts", (Serializable) contacts);
		intent.putExtra("extNumberTypes", types);
		intent.putExtra("unknowNumber", numbers);
		// Request code 100 makes onActivityResult close this screen with RESULT_OK when the new
		// call screen reports success.
		startActivityForResult(intent, 100);
	}

	private void openContacts()
	{
		Intent intent = new Intent();
		intent.setClass(this, ContactSelectTabActivity.class);
		intent.setAction("action.selectByCaas");
		startActivityForResult(intent, REQUEST_CODE_ADD_CALLED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are ignored, so a cancelled picker or new-call screen
		// leaves this panel unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CODE_ADD_CALLED:
				{
					@SuppressWarnings("unchecked")
					List<Contacts> newList = (List<Contacts>) data
							.getSerializableExtra("selectContactsList");
					addNewCallers(newList);
					break;
				}
				case 100:
					setResult(RESULT_OK);
					finish();
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void finishActivity()
	{
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Index of the contact that setNewContType is working on; addNewCallers resets it to zero
	 * before each batch.
	 */
	private int currNewContact;

	/**
	 * 新增加被叫人，已经选择完，设置类型和电话号码
	 * 
	 * @param newList
	 */
	private void addNewCallers(final List<Contacts> newList)
	{
		currNewContact = 0;
		if (newList != null && newList.size() != 0)
		{
			setNewContType(newList);
		}
	}

	private void setNewContType(final List<Contacts> newList)
	{
		// Non-ad contacts are dialled by mobile number: every character but digits, * and # is
		// stripped, then * and # become "a". Example: "+86 (10) 1234*5#" becomes "86101234*5#" and
		// then "86101234a5a".
		final Contacts contacts = newList.get(currNewContact);
		if (!contacts.isAdType())
		{// 非智话，顺序执行，默认手机号呼叫
			contacts.setSelectType(NumberSelectType.MOBILEPHONE);
			contacts.setMobileNumber(contacts.getMobileNumber()
					.replaceAll("[^*#\\d]", "").replaceAll("[*#]", "a"));
			setNextNewCont(newList);
		}
		else
		{
			// Ad-type contacts with no valid number keep their current select type, a single
			// number is taken without asking, and several numbers raise a picker. The chain
			// resumes only from the picker's click, so dismissing it without a choice ends the
			// batch with no add request.
			String[] numbers = ContactDataUpdate.getValidNumbers(contacts);
			Integer[] numberTypes = ContactDataUpdate
					.getValidNumberTypes(contacts);
			if (numbers == null || numbers.length == 0)
			{
				setNextNewCont(newList);
			}
			else
			{
				if (numbers.length == 1)
				{
					// 无需选择
					contacts.setSelectType(numberTypes[0]);
					setNextNewCont(newList);
				}
				else
				{
					new AlertDialog.Builder(this)
							.setTitle(R.string.select_numbers_title)
							.setItems(numbers,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											contacts.setSelectType(numberTypes[which]);
											setNextNewCont(newList);
										}
									}).show();
				}
			}
		}
	}

	/**
	 * Advances to the next contact, or once past the last one sends the whole batch; each contact
	 * is settled in order, so numberTypes stays in step with the called ids.
	 */
	private void setNextNewCont(final List<Contacts> newList)
	{
		currNewContact++;
		if (currNewContact >= newList.size())
		{// 选择完毕
			atempCallNewConts(newList);
		}
		else
		{
			setNewContType(newList);
		}
	}

	/**
	 * 呼叫新增的联系人
	 * 
	 * @param newList
	 */
	private void atempCallNewConts(List<Contacts> newList)
	{
		// 新增联系人
		StringBuffer numCalls = new StringBuffer();
		// Ad-type contacts go into the called ids with a matching entry in the types list, and
		// plain contacts go into the numbers list. Example: [u1 ad type 2, 555 plain, u2 ad type
		// 1] gives called "u1,u2", types "2,1" and num "555".
		StringBuffer calleds = new StringBuffer();
		StringBuffer numTypes = new StringBuffer();
		for (Contacts contacts : newList)
		{
			if (!contacts.isAdType())
			{// 非智话按照如下方式拨号
				numCalls.append(",").append(contacts.getMobileNumber());
			}
			else
			{
				calleds.append(",").append(contacts.getId());
				numTypes.append(",").append(contacts.getSelectType() + "");
			}
		}
		String num = "";
		String called = "";
		String type = "";
		try
		{
			// substring(1) on an empty buffer throws, and the empty catch leaves the field as "",
			// so a batch with no plain numbers sends an empty number list.
			num = numCalls.substring(1);
		}
		catch (Exception e)
		{
		}
		try
		{
			called = calleds.substring(1);
		}
		catch (Exception e)
		{
		}
		try
		{
			type = numTypes.substring(1);
		}
		catch (Exception e)
		{
		}

		// 新增
		AddMultiCall addMultiCall = new AddMultiCall();
		addMultiCall.setCalled(called);
		addMultiCall.setNumCalled(num);
		addMultiCall.setNumTypes(type);
		addMultiCall.setSession(historyRecord.getSessionId());
		callNewContacts(newList, addMultiCall);
	}

	/**
	 * 新增与会人
	 * 
	 * @param newList
	 * @param addMultiCall
	 */
	private void callNewContacts(final List<Contacts> newList,
			AddMultiCall addMultiCall)
	{
		// The list only changes after the server accepts the request; until later status updates
		// arrive each added callee shows as WAITING.
		showProgBar(getString(R.string.start_call_progress));
		RequestResult requestResult = new RequestResult()
		{
			@Override
			public void onSuccess(Object o)
			{
				// 请求发送完成，将其加入列表
				for (Contacts contacts : newList)
				{
					if (contacts != null)
					{
						// An existing entry for the same callee id is reused, so redialling a
						// callee resets its row instead of adding a duplicate.
						CaasCallerStatus callerStatus = getStatusByContacts(contacts
								.getId());
						if (callerStatus == null)
						{
							callerStatus = new CaasCallerStatus();
							callerStatus.setCallee(contacts.getId());
							historyRecord.getCallerStatus().add(callerStatus);
						}
						callerStatus.setCallState(CallStatusEnum.WAITING
								.getStatus());
						callerStatus.setCalleeNbr(contacts.getSelectNumber());
						callerStatus.setCalleeNbrType(contacts.getSelectType()
								+ "");
					}
				}
				updateMemberListView();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure)
			{
				Util.sendToast(failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error)
			{
				Util.sendToast(R.string.add_call_error);
				hideProgBar();
			}
		};
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl()
				+ "/caashelper/caasAbility/addCall", addMultiCall,
				"GET", ProtocolType.MULTICALL, requestResult);
	}

	/**
	 * Linear search by callee id; returns null for a null id or when no entry matches.
	 */
	private CaasCallerStatus getStatusByContacts(String userId)
	{
		if (userId != null)
		{
			for (CaasCallerStatus status : historyRecord.getCallerStatus())
			{
				if (userId.equals(status.getCallee()))
				{
					return status;
				}
			}
		}
		return null;
	}

	/**
	 * 删除呼叫人
	 * 
	 * @param position
	 */
	protected void removeCaller(int position)
	{
		// Ad-type callees are removed by callee id and number type, others by their called number.
		CaasCallerStatus status = historyRecord.getCallerStatus()
				.get(position);
		if (status != null)
		{
			RequestResult requestResult = new RequestResult()
			{
				@Override
				public void onSuccess(Object o)
				{
					// Success only refreshes the view; the entry stays in the list, and its new
					// state has to come from a push or a status query.
					updateMemberListView();
					hideProgBar();
				}

				@Override
				public void onFailure(CharSequence failure)
				{
					Util.sendToast(failure);
					hideProgBar();
				}

				@Override
				public void OnErrorResult(CharSequence error)
				{
					Util.sendToast(R.string.remove_call_error);
					hideProgBar();
				}
			};
			RemoveMultiCall removeMultiCall = new RemoveMultiCall();
			if (isAdStatus(status))
			{
				removeMultiCall.setOutOff(status.getCallee());
				removeMultiCall.setNumTypes(status.getCalleeNbrType());
			}
			else
			{
				removeMultiCall.setNumOutOff(status.getCalleeNbr());
			}
			removeMultiCall.setSession(historyRecord.getSessionId());
			HttpProtocolService.sendProtocol(ServerConfigCache
					.getCaasServerUrl() + "/caashelper/caasAbility/removeCall",
					removeMultiCall, "GET",
					ProtocolType.MULTICALL, requestResult);
			showProgBar(getString(R.string.remove_call_progress));
		}
	}

	/**
	 * 重新呼叫
	 * 
	 * @param position
	 */
	protected void reCall(int position)
	{
		try
		{
			// The contact is found in three steps: data attached to the status, then the contacts
			// cache by callee id, then a contact built from the called number. It then goes
			// through addNewCallers, so an ad contact with several numbers again gets a number
			// picker.
			CaasCallerStatus status = historyRecord.getCallerStatus().get(
					position);
			Contacts contacts = status.getContacts();
			if (contacts == null)
			{
				contacts = ContactsCache.getInstance().getContactsByUserId(
						status.getCallee());
			}
			if (contacts == null)
			{
				contacts = new Contacts();
				contacts.setId(status.getCalleeNbr());
				contacts.setName(status.getCalleeNbr());
				contacts.setMobileNumber(status.getCalleeNbr());
			}
			if (contacts != null)
			{
				List<Contacts> contactsList = new ArrayList<Contacts>();
				contactsList.add(contacts);
				addNewCallers(contactsList);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 停话-群主才有权限操作
	 */
	private void stopCall()
	{
		RequestResult requestResult = new RequestResult()
		{
			@Override
			public void onSuccess(Object o)
			{
				hideProgBar();
				// After a successful stop the screen closes, and feedback opens only if
				// hasInCallingStatus was set while the call was running.
				finishActivity();
				startFeedBackActivity();
			}

			@Override
			public void onFailure(CharSequence failure)
			{
				Util.sendToast(failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error)
			{
				Util.sendToast(R.string.stop_call_error);
				hideProgBar();
			}
		};
		StopMultiCall stopMultiCall = new StopMultiCall();
		stopMultiCall.setSession(historyRecord.getSessionId());
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl()
				+ "/caashelper/caasAbility/stopCall", stopMultiCall,
				"GET", ProtocolType.MULTICALL, requestResult);
		showProgBar(getString(R.string.stop_call_progress));
	}

	/**
	 * Joins the contacts' ids with commas, e.g. [u1, u2] gives "u1,u2"; an empty list gives null
	 * rather than "".
	 */
	public static String getCalled(List<Contacts> contonList)
	{
		StringBuffer sb = new StringBuffer();
		for (Contacts contacts : contonList)
		{
			sb.append(",").append(contacts.getId());
		}
		return sb.length() > 1 ? sb.substring(1) : null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handle = false;
		switch (keyCode)
		{
			// Back is consumed and routed to the same exit check as the toolbar button.
			case KeyEvent.KEYCODE_BACK:// 返回
				checkAndAlertExit();
				handle = true;
				break;
		}
		return handle;
	}

	@Override
	protected void onDestroy()
	{
		// Null checks cover a destroy that happens before onCreate reached registration, since
		// unregistering a receiver that was never registered throws.
		if (statusReceiver != null)
		{
			unregisterReceiver(statusReceiver);
		}
		if (networkStatusReceiver != null)
		{
			unregisterReceiver(networkStatusReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 请求刷新界面状态
	 */
	protected void getRecordStatus(String sessionId, String workId)
	{
		// The reply is handled by gotInfoResult, which replaces the whole caller list with the
		// server's copy.
		GetCaasHistoryInfo getInfo = new GetCaasHistoryInfo();
		getInfo.setSession(sessionId);
		getInfo.setWorkId(workId);
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl()
				+ "/caashelper/caasAbility/callstate", getInfo,
				"GET", ProtocolType.CAASHISTORY, gotInfoResult);
	}

	/**
	 * 状态接收广播
	 */
	private class StatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// The extra carries JSON parsed by Jackson; only messages whose md is "CAS" are
				// status updates, and any failure (missing extra, bad JSON, exception from
				// showStatus) is dropped silently.
				String content = intent
						.getStringExtra("ext.contral.msg");
				ObjectMapper mapper = new ObjectMapper();
				CaasContralMsgMC msgMc = mapper.readValue(content,
						CaasContralMsgMC.class);
				if ("CAS".equals(msgMc.getMd()))
				{
					showStatus(msgMc.getOb());
				}
			}
			catch (Exception e)
			{
			}
		}

		private void showStatus(CaasPushStatus ob) throws Exception
		{
			try
			{
				Util.print("sessions is: " + ob.getSs() + "----"
						+ historyRecord.getSessionId());
			}
			catch (Exception e)
			{
			}
			// Pushes for other sessions are ignored. A known callee gets its state and duration
			// updated; an unknown, non-blank callee id is appended as a new row, so callees added
			// elsewhere still appear.
			if (ob != null && ob.getSs() != null
					&& ob.getSs().equals(historyRecord.getSessionId()))
			{// 同一个session才显示
				boolean hasFound = false;
				for (CaasCallerStatus status : historyRecord.getCallerStatus())
				{
					if (ob.getCl().equals(status.getCallee()))
					{
						status.setCallState(ob.getSt());
						status.setDuring(ob.getDr());
						updateMemberListView();
						displayButtons();
						hasFound = true;
						break;
					}
				}
				if (!hasFound && !StringUtil.isBlank(ob.getCl()))
				{
					CaasCallerStatus status = new CaasCallerStatus();
					status.setCallee(ob.getCl());
					status.setCallState(ob.getSt());
					status.setDuring(ob.getDr());
					status.setSessionsId(ob.getSs());
					historyRecord.getCallerStatus().add(status);
					updateMemberListView();
				}
			}
		}
	}

	private void initStatusReceiver()
	{
		statusReceiver = new StatusReceiver();
		IntentFilter localIntentFilter = new IntentFilter(
				"action.receive.contral.msg");
		// From Android 13, RECEIVER_NOT_EXPORTED keeps other apps from delivering this action;
		// older versions register without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(statusReceiver, localIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(statusReceiver, localIntentFilter);
		}
	}

	private void initNetworkStatusReceiver()
	{
		networkStatusReceiver = new NetworkStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStatusReceiver, filter);
	}

	/**
	 * 网络状态广播接收器
	 */
	public class NetworkStatusReceiver extends BroadcastReceiver
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// Any active network triggers a full status query, so the list catches up on pushes
			// that may have been missed while offline.
			if (networkInfo != null)
			{// 网络连接,即刷新通信状态
				Util.print("-------网络恢复正常，获取通话状态-------");
				getRecordStatus(historyRecord.getSessionId(),
						historyRecord.getWorkId());
			}
		}
	}

	/**
	 * 提示退出
	 */
	private void checkAndAlertExit()
	{
		// The prompt is only shown while the call is unfinished and the viewer has control;
		// otherwise the screen closes at once with RESULT_OK.
		if (!isAllFinish() && isHasContralPrivate())
		{// 未挂断_群主才提醒
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.caas_return_alert_message));
			builder.setPositiveButton(
					getString(R.string.caas_return_alert_exit),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// 退出
							finishActivity();
						}
					});
			builder.setNegativeButton(
					getString(R.string.caas_return_alert_stay),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else
		{
			finishActivity();
		}
	}

	/**
	 * 全部结束，准备打开评价界面
	 */
	private synchronized void startFeedBackActivity()
	{
		// Requires control privilege and a prior in-call state; clearing the flag before starting
		// the feedback screen keeps repeated displayButtons calls from opening it twice.
		if (isHasContralPrivate() && historyRecord != null)
		{// 有权限（群主）
			String session = historyRecord.getSessionId();
			String numCalleds = getNotAdNumbers(historyRecord.getCallerStatus());
			if (hasInCallingStatus)
			{// 之前有过状态，才响应
				hasInCallingStatus = false;
				//跳转
				SmartPhoneFeedbackActivity.start(this, null, numCalleds,
						session);
				finishActivity();
			}
		}
	}

	private String getNotAdNumbers(List<CaasCallerStatus> callerStatus)
	{
		String result = null;
		if (callerStatus != null)
		{
			StringBuffer sb = new StringBuffer();
			for (CaasCallerStatus status : callerStatus)
			{
				// A callee whose id matches its called number was added as a raw number (as
				// addNewNumber does), e.g. callee "555" with number "555" is included and callee
				// "u1" with a stored number is not; with no match the result is null.
				if (PhoneUtil.isSamePhoneNumber(status.getCallee(),
						status.getCalleeNbr()))
				{// 被叫标识与号码相同，即为未知号码
					sb.append(",").append(status.getCalleeNbr());
				}
			}
			if (sb.length() > 0)
			{
				result = sb.substring(1);
			}
		}
		return result;
	}
}
