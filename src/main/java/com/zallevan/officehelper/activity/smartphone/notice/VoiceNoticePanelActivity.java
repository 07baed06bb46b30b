/*
 * Shows one past voice notice passed in through an intent extra: its name, its text or a playable
 * recording, and a list of recipients split into those who did not answer and those who did. The
 * user can resend the notice to the recipients who did not answer. onCreate reads the record,
 * sortStatus fills notRec and hasRec, initViews creates the adapter that reads those two lists,
 * and updateMemberListView refreshes it, so the order of these calls matters. Resending opens
 * NewVoiceNoticeActivity, and a successful result closes this panel with RESULT_OK.
 */
package com.zallevan.officehelper.activity.smartphone.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.BasePanelActivity;
import com.zallevan.officehelper.activity.smartphone.CallStatusEnum;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CaasCallerStatus;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.VoiceViewMaker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceNoticePanelActivity extends BasePanelActivity implements View.OnClickListener {

	/**
	 * Statuses whose call state is anything other than ANSWERED; they fill the top of the list and
	 * are the ones resent.
	 */
	private List<CaasCallerStatus> notRec = new ArrayList<CaasCallerStatus>();
	private List<CaasCallerStatus> hasRec = new ArrayList<CaasCallerStatus>();

	private CaasHistoryRecord historyRecord;
	private ContactDataUpdate mContactDataUpdate;
	private ReceiverAdapter mAdapter;

	/**
	 * Extra key under which the caller puts the serialized CaasHistoryRecord.
	 */
	public static final String EXT_NOTICE_INFO = "callInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_notice_panel);
		historyRecord = (CaasHistoryRecord) getIntent().getSerializableExtra(
				EXT_NOTICE_INFO);
		// Without a record, no adapter is created and the views keep their layout defaults.
		if (historyRecord != null) {
			mContactDataUpdate = ContactDataUpdate.getInstance();
			initToolBar();
			// sortStatus runs before the adapter exists, because getCount and getView read notRec
			// and hasRec.
			sortStatus();
			initViews();
			updateMemberListView();
		}
	}

	/**
	 * 更新通告好友列表
	 */
	protected void updateMemberListView() {
		// mAdapter is only assigned in initViews, so this must not run before it.
		this.mAdapter.notifyDataSetChanged();
		displayButtons();
	}

	private void initViews() {

		TextView nameTV = (TextView) findViewById(R.id.name_value_tv);
		nameTV.setText(historyRecord.getCallName());

		TextView contentTV;
		// A record with a voice name shows a voice player in place of the text block.
		if (StringUtil.isNotBlank(historyRecord.getVoiceName())) {
			findViewById(R.id.content_rl).setVisibility(View.GONE);
			LinearLayout contentLL = (LinearLayout) findViewById(R.id.voice_container);
			contentLL.setVisibility(View.VISIBLE);
			showVoice(contentLL);
		} else {
			contentTV = (TextView) findViewById(R.id.content_value_tv);
			contentTV.setText(historyRecord.getContent());
		}

		this.mAdapter = new ReceiverAdapter();
		ListView calledLV = (ListView) findViewById(R.id.called_lv);
		calledLV.setAdapter(this.mAdapter);

		findViewById(R.id.resend_bt).setOnClickListener(this);

		displayButtons();
	}

	private void showVoice(LinearLayout contentLL) {
		VoiceViewMaker voiceViewMaker = new VoiceViewMaker(this, null);
		View view = voiceViewMaker.create(3, historyRecord.getVoiceUrl());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);
		contentLL.addView(view, lp);
		// The maker is kept as the container's tag so that onPause can stop playback.
		contentLL.setTag(voiceViewMaker);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LinearLayout contentLL = (LinearLayout) findViewById(R.id.voice_container);
		// The tag is null for text notices, or when no record was given, so playback is only
		// stopped if a maker exists.
		VoiceViewMaker vvm = (VoiceViewMaker) contentLL.getTag();
		if (vvm != null) {
			vvm.stopVoice();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void displayButtons() {
		// The resend button appears only when isAllFinish holds and at least one recipient has not
		// answered.
		if (this.isAllFinish() && this.notRec.size() != 0) {
			findViewById(R.id.resend_bt).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.resend_bt).setVisibility(View.GONE);
		}
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.call_panel_title));
		// left_btn is a static field on ToolBar, and its clicks are handled by onClick here.
		ToolBar.left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			this.finishActivity();
			break;
		case R.id.resend_bt:
			this.reSendNotice();
			break;

		default:
			break;
		}
	}

	/**
	 * Splits the unanswered recipients: statuses passing isAdStatus go into the contacts list with
	 * their number type, and the rest give a phone number (the contact's mobile number if one is
	 * found, else the raw callee number). For example, entries with types 1 and 2 build ",1,2",
	 * which becomes "1,2" after substring(1) drops the leading comma.
	 */
	private void reSendNotice() {
		ArrayList<Contacts> contacts = new ArrayList<Contacts>();
		String types = "";
		String numbers = "";
		try {
			Contacts cont;
			Iterator<CaasCallerStatus> iterator = this.notRec.iterator();
			StringBuffer typesSb = new StringBuffer();
			StringBuffer numbsSb = new StringBuffer();
			while (iterator.hasNext()) {
				CaasCallerStatus status = iterator.next();
				cont = status.getContacts();
				if (cont == null) {
					// Falls back to the contacts cache, looked up by the callee id, when the
					// status carries no contact.
					cont = ContactsCache.getInstance().getContactsByUserId(status.getCallee());
				}
				if (isAdStatus(status)) {
					contacts.add(cont);
					String numberType = "1";
					if (status != null) {
						numberType = status.getCalleeNbrType();
					}
					typesSb.append(",").append(numberType);
				} else {
					numbsSb.append(",").append(cont != null ? cont.getMobileNumber() : status.getCalleeNbr());
				}
			}
			if (typesSb.length() > 0) {
				types = typesSb.substring(1);
			}
			if (numbsSb.length() > 0) {
				numbers = numbsSb.substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent i = new Intent();
		i.setClass(this, NewVoiceNoticeActivity.class);
		i.putExtra("callerContacts", contacts);
		i.putExtra("extNumberTypes", types);
		i.putExtra("unknowNumber", numbers);
		i.putExtra("content", this.historyRecord.getContent());
		i.putExtra("voiceName", this.historyRecord.getVoiceName());
		i.putExtra("voiceUrl", this.historyRecord.getVoiceUrl());
		i.putExtra("callStartType", 1);
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(i, 100);
	}

	private void finishActivity() {
		// Both the toolbar back button and the hardware back key close the panel through this
		// method, reporting RESULT_OK.
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}

	/**
	 * Linear search over the record's statuses by callee id; it returns the first match, or null
	 * when there is no match or an exception is thrown.
	 */
	private CaasCallerStatus getCallStatusById(String userId) {
		try {
			Iterator<CaasCallerStatus> iterator = this.historyRecord.getCallerStatus().iterator();
			while (iterator.hasNext()) {
				CaasCallerStatus status = iterator.next();
				String callee = status.getCallee();
				if (callee.equals(userId)) {
					return status;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed here, and every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finishActivity();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful resend (request 100) also closes this panel with RESULT_OK, passing the
		// success back to whoever opened it.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				this.setResult(Activity.RESULT_OK);
				this.finish();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void sortStatus() {
		Iterator<CaasCallerStatus> iterator = this.historyRecord.getCallerStatus().iterator();
		while (iterator.hasNext()) {
			CaasCallerStatus status = iterator.next();
			CallStatusEnum statusEnum = CallStatusEnum.getFromStatus(status.getCallState());
			if (statusEnum.equals(CallStatusEnum.ANSWERED)) {
				hasRec.add(status);
			} else {
				notRec.add(status);
			}
		}
	}

	/**
	 * Rows 0 to notRec.size()-1 show unanswered recipients and the remaining rows show answered
	 * ones; getItem and getItemId do not identify rows.
	 */
	private class ReceiverAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			if (notRec != null) {
				count = count + notRec.size();
			}
			if (hasRec != null) {
				count = count + hasRec.size();
			}
			return count;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.notice_detail_called_list_row, null);
				viewHolder = new ViewHolder();
				viewHolder.photoView = (ImageView) convertView.findViewById(R.id.photo_iv);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.statusView = (TextView) convertView.findViewById(R.id.status_tv);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CaasCallerStatus status;
			// With two unanswered and three answered recipients, positions 0 and 1 read notRec and
			// positions 2 to 4 read hasRec[0..2].
			if (position < notRec.size()) {
				status = notRec.get(position);
				viewHolder.statusView.setText(R.string.notice_receiver_status_no);
				viewHolder.statusView.setTextColor(getResources().getColor(R.color.text_color_red));
			} else {
				status = hasRec.get(position - notRec.size());
				viewHolder.statusView.setText(R.string.notice_receiver_status_yes);
				viewHolder.statusView.setTextColor(getResources().getColor(R.color.text_color_gary));
			}

			// 显示标题
			if (position == 0 || position == getCount() - hasRec.size()) {
				viewHolder.titleView.setVisibility(View.VISIBLE);
				if (notRec.size() == 0 || position != 0) {
					viewHolder.titleView.setText(getString(R.string.notice_detail_received, hasRec.size()));
				} else {
					viewHolder.titleView.setText(getString(R.string.notice_deatil_not_received, notRec.size()));
				}
			} else {
				viewHolder.titleView.setVisibility(View.GONE);
			}

			Contacts contacts = ContactsCache.getInstance().getContactsByUserId(status.getCallee());
			if (null != contacts) {
				// The photo address is the server URL followed by the contact's relative photo
				// path.
				String photoUrl = PrefName.getServerUrl() + contacts.getPhotoUrl();
				Bitmap photoBitmap = null;
				if (StringUtil.isNotBlank(photoUrl)) {
					// Tagging the view with its URL lets the callback find, via findViewWithTag,
					// only a view that still shows this URL, so a recycled row with a new tag is
					// skipped.
					viewHolder.photoView.setTag(photoUrl);
					photoBitmap = new AsyncImageLoader().loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
							}
						}
					});
				}
				// When loadDrawable returns null, the placeholder shows until the callback sets
				// the loaded bitmap.
				if (photoBitmap == null) {
					viewHolder.photoView.setImageDrawable(getResources().getDrawable(R.drawable.nophoto));
				} else {
					viewHolder.photoView.setImageBitmap(ImageTool.getRoundedBitmap(photoBitmap));
				}
				// A known contact is shown as "Name (number)", while an unknown one shows only the
				// callee number.
				viewHolder.nameView.setText(contacts.getName() + " (" + status.getCalleeNbr() + ")");
			} else {
				viewHolder.photoView.setImageDrawable(getResources().getDrawable(R.drawable.nophoto));
				viewHolder.nameView.setText(status.getCalleeNbr());
			}

			return convertView;
		}

		/**
		 * Holds a row's child views in the row's tag so that recycled rows skip the findViewById
		 * lookups.
		 */
		private class ViewHolder {
			ImageView photoView;
			TextView nameView;
			TextView statusView;
			TextView titleView;
		}
	}
}
