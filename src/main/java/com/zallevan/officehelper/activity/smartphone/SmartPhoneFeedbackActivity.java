/*
 * A post-call feedback screen. It splits the comma-separated called numbers from the intent,
 * matches each one against the phone's contacts, and lists only the unmatched numbers, each with a
 * save button. Saving opens contact creation under request code 10. When that returns,
 * onActivityResult loads the new contact into phoneContacts and updateList re-matches the rows.
 * Submitting sends the session, the rating, the comment and a JSON list of every called number in
 * one POST, then closes the screen without waiting for the reply. savedCalleds and notSavedCalleds
 * are filled once by checkCalleds and then shared by the adapter, updateList and attemptSubmit.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.model.CaasUnknowCallerInfo;
import com.zallevan.officehelper.model.CaasUnknowCallerInfoList;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.protocol.send.CaasFeedbackSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartPhoneFeedbackActivity extends BaseActivityWithPattern {
	
	private static final String EXT_PHONE_CONTACTS = "ext.phone.contacts";
	private static final String EXT_CALLING_NUMBERS = "ext.calling.numbers";
	private static final String EXT_SESSION = "ext.session";
	private List<PersonalContactData> phoneContacts;
	/**
	 * Numbers that matched a phone contact when the screen opened.
	 */
	private List<CaasUnknowCallerInfo> savedCalleds = new ArrayList<CaasUnknowCallerInfo>();
	/**
	 * Numbers that had no contact at creation. These are the adapter's rows, and entries stay here
	 * after being saved later, with only isSaved flipped.
	 */
	private List<CaasUnknowCallerInfo> notSavedCalleds = new ArrayList<CaasUnknowCallerInfo>();
	private UnknowNumAdapter adapter;
	
	/**
	 * The list is cast to Serializable, so at runtime it must be a serializable List
	 * implementation such as ArrayList. callingNumbers is the comma-separated string parsed by
	 * checkCalleds.
	 */
	public static void start(Activity activity, List<PersonalContactData> phoneContacts, String callingNumbers,
			String session) {
		activity.startActivity(new Intent(activity, SmartPhoneFeedbackActivity.class)
				.putExtra(EXT_PHONE_CONTACTS, (Serializable) phoneContacts).putExtra(EXT_CALLING_NUMBERS, callingNumbers)
				.putExtra(EXT_SESSION, session));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_phone_feedback);
		initToolBar();
		
		phoneContacts = ContactDataUpdate.getInstance().getAllLocalContact();
		if (phoneContacts == null) { // 手机通讯录为空或尚未读取
			phoneContacts = new ArrayList<PersonalContactData>();
		}
		// The list section is shown only if at least one number is unmatched. Otherwise adapter
		// stays null and no save button can be reached.
		attemptInitList();
		
		findViewById(R.id.ratingBar).requestFocus();
		findViewById(R.id.submit_feedback_bt).setOnClickListener(onSubmitClick);
	}
	
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.setToolbarCentreText(getString(R.string.caas_feedback_activity_title));
		
		toolBar.showRightButton();
		ToolBar.right_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_share_to));
		ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneUtil.shareText(SmartPhoneFeedbackActivity.this,
						getString(R.string.caas_feedback_share_content),
						getString(R.string.caas_feedback_share_title));
			}
		});
	}
	
	private void attemptInitList() {
		if (checkCalleds())
			initList();
	}
	
	private void initList() {
		findViewById(R.id.list_ly).setVisibility(View.VISIBLE);
		NoScrollListView listView = (NoScrollListView) findViewById(R.id.nuknow_nums_lv);
		adapter = new UnknowNumAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Returns true only when at least one number has no contact, and false for a blank extra.
	 * Example: for "111,222" where only 111 is in the contacts, 111 goes to savedCalleds with
	 * name, email and work address filled in, 222 goes to notSavedCalleds, and the method returns
	 * true. Pieces are not trimmed.
	 */
	private boolean checkCalleds() {
		boolean result = false;
		String calledsNums = getIntent().getStringExtra(EXT_CALLING_NUMBERS);
		boolean isHasUnSaveNumber = false;
		
		if (!StringUtil.isBlank(calledsNums)) {
			String[] nums = calledsNums.split(",");
			
			PersonalContactData data = null;
			for (int i = 0; i < nums.length; i++) {
				CaasUnknowCallerInfo callInfo = new CaasUnknowCallerInfo();
				callInfo.setTelephone(nums[i]);
				
				data = searchPhoneDataByNumer(nums[i]);
				
				if (data != null) {
					
					callInfo.setSaved(true);
					callInfo = addCalledInfo(callInfo, data);
					savedCalleds.add(callInfo);
				} else {
					callInfo.setSaved(false);
					notSavedCalleds.add(callInfo);
					isHasUnSaveNumber = true;
				}
			}
			result = isHasUnSaveNumber;
		}
		return result;
	}
	
	/**
	 * Fills in the given object and returns that same object. A missing mail or organization
	 * becomes blank, not null.
	 */
	private CaasUnknowCallerInfo addCalledInfo(CaasUnknowCallerInfo info, PersonalContactData data) {
		if (data != null) {
			info.setName(data.getDisplay_name_alt());
			info.setEmail(StringUtil.null2blank(PhoneContact.getFirstMail(data.getPhones())));
			info.setWorkAddr(StringUtil.null2blank(PhoneContact.getFirstOrganization(data.getPhones())));
		}
		return info;
	}
	
	private PersonalContactData searchPhoneDataByNumer(String number) {
		
		// A linear scan over phoneContacts, including contacts appended after a save.
		for (PersonalContactData data : phoneContacts) {
			if (PhoneContact.isContainNumber(data, number)) {
				// TODO 多个，需要做选择；暂时取第一个号码匹配的
				return data;
			}
		}
		return null;
	}
	
	private void saveContactsToPhone(Integer position) {
		
		// position comes from the row button's tag. Request code 10 is the one onActivityResult
		// waits for.
		CaasUnknowCallerInfo info = notSavedCalleds.get(position);
		if (info != null) {
			PhoneContact.saveContactWithMobile(this, info.getTelephone(), 10);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so the base class sees every result before the save is handled.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matches the request code used by saveContactsToPhone.
			case 10: {
				// 保存成功，刷新狀態
				Uri savedContactUri = data.getData();
				if (savedContactUri != null) {
					PersonalContactData personalContact = PhoneContact.getPersonalContactByUri(savedContactUri);
					if (personalContact != null) {
						phoneContacts.add(personalContact);
						updateList();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	private void updateList() {
		// 将所有已保存来更新状态
		for (CaasUnknowCallerInfo info : notSavedCalleds) {
			// Only rows still unsaved are re-matched. A new contact holding several of the called
			// numbers flips all of them in one pass, and those rows then render with the name and
			// without a save button.
			if (!info.isSaved()) {
				PersonalContactData data = searchPhoneDataByNumer(info.getTelephone());
				if (data != null) {
					addCalledInfo(info, data).setSaved(true);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void attemptSubmit() {
		CaasFeedbackSend send = new CaasFeedbackSend();
		// 会话
		String session = getIntent().getStringExtra(EXT_SESSION);
		send.setSession(session);
		
		// 评分
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// The rating is truncated toward zero, so 3.5 stars is sent as 3.
		send.setScore((int) ratingBar.getRating());
		
		// 评论
		EditText commentEt = (EditText) findViewById(R.id.comment_et);
		send.setComment(commentEt.getText().toString());
		
		// 通话人信息
		CaasUnknowCallerInfoList usersInfo = new CaasUnknowCallerInfoList();
		// Merges the lists so users carries every called number, matched ones first and then
		// unmatched ones. This also changes savedCalleds itself.
		savedCalleds.addAll(notSavedCalleds);
		usersInfo.setUsers(savedCalleds);
		String userInfoStr = "";
		// If serialization fails, usersinfo is sent as an empty string.
		try {
			userInfoStr = new ObjectMapper().writeValueAsString(usersInfo);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		send.setUsersinfo(userInfoStr);
		
		// 请求HTTP
		HttpProtocolService.sendProtocol(ServerConfigCache.getCaasServerUrl() + "/caashelper/caasAbility/scoreCall", send,
				"POST", ProtocolType.BASE, new RequestResult() {
					
					@Override
					public void OnErrorResult(CharSequence error) {
						super.OnErrorResult(error);
					}
					
					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);
					}
					
					@Override
					public void onFailure(CharSequence failure) {
						super.onFailure(failure);
					}
				});
		// Runs right after queuing the request, not from a callback, so the screen closes whether
		// or not the submit succeeds.
		finish();
	}
	
	private class UnknowNumAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Rows are read straight from notSavedCalleds by position, not through getItem.
			return notSavedCalleds == null ? 0 : notSavedCalleds.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.caas_unsave_num_list_row, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.numTv = (TextView) convertView.findViewById(R.id.number_tv);
				viewHolder.saveBt = (Button) convertView.findViewById(R.id.save_bt);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			CaasUnknowCallerInfo info = notSavedCalleds.get(position);
			if (info != null) {
				if (info.isSaved())
					viewHolder.nameTv.setText(info.getName());
				else
					viewHolder.nameTv.setText(R.string.caas_feedback_unknow_name);
				
				viewHolder.numTv.setText(info.getTelephone());
				
				// A saved row hides its button. An unsaved row re-tags the recycled button with
				// its own position so the shared onSaveClick saves the right number.
				if (info.isSaved()) {
					viewHolder.saveBt.setVisibility(View.GONE);
				} else {
					viewHolder.saveBt.setVisibility(View.VISIBLE);
					viewHolder.saveBt.setTag(position);
					viewHolder.saveBt.setOnClickListener(onSaveClick);
				}
			}
			return convertView;
		}
		
		private class ViewHolder {
			public Button saveBt;
			public TextView numTv;
			public TextView nameTv;
		}
	}
	
	private View.OnClickListener onSaveClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// -1 is the "no position" value. A tag that is not an Integer throws
			// ClassCastException, which is logged and ends the click.
			Integer position = -1;
			try {
				position = (Integer) v.getTag();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (position != -1) {
				saveContactsToPhone(position);
			}
		}
	};
	
	private View.OnClickListener onSubmitClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			attemptSubmit();
		}
	};
	
}
