/*
 * Shows the smart phone history screen, where a radio group switches one container between two
 * HistoryListFragment instances, one for calls and one for notices. Each fragment is found by its
 * tag or created with its own arguments. A toolbar button opens a dialog anchored to the top of
 * the screen, and each of its two entries starts a creation screen for a result. When that screen
 * returns RESULT_OK, whichever list fragments exist are told to reload their records.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

public class SmartPhoneHistoryActivity extends BaseActivityWithPattern implements
		View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private FragmentManager manager;
	private HistoryListFragment callFragment;
	private HistoryListFragment noticeFragment;
	
	/**
	 * Tags let getcallFragment and getnoticeFragment find a fragment the manager already holds
	 * instead of adding a second copy.
	 */
	private static final String MULTI_CALL_TAG = "multi.phone.tag";
	private static final String VOICE_NOTICE_TAG = "voice.notice.tag";

	/**
	 * A new Dialog replaces this on each toolbar tap; onClick dismisses whichever one was created
	 * last.
	 */
	private Dialog dialog;

	private int titleLongPressTimes = 0;	

	/**
	 * Both creation screens use this request code, and onActivityResult refreshes the lists only
	 * for this code.
	 */
	public static final int REQUEST_CODE_SMART_PHONE_START = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_smart_phone_history_base);
		super.onCreate(savedInstanceState);
		manager = getFragmentManager();

		initToolBar();
		initListTitle();
	}

	/**
	 * The listener is attached before call_rb is checked, so the check fires onCheckedChanged and
	 * the call list is shown at start.
	 */
	private void initListTitle() {
		((RadioGroup) findViewById(R.id.history_rg)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.call_rb)).setChecked(true);
	}

	private void initToolBar() {

		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.smart_phone));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		toolBar.showRightButton();
		toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
		ToolBar.right_btn
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog();
					}
				});
	}

	private void showcallFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		callFragment = getcallFragment();
		// Each fragment is added only once; later switches only toggle visibility, so the hidden
		// list is not rebuilt.
		if (!callFragment.isAdded()) {
			transaction.add(R.id.fragment_container, callFragment, MULTI_CALL_TAG);
		}
		transaction.show(callFragment);
		// The other fragment is null until its tab has been shown once, so it is hidden only if it
		// exists.
		if (null != noticeFragment) {
			transaction.hide(noticeFragment);
		}
		transaction.commit();
	}

	
	private void shownoticeFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		noticeFragment = getnoticeFragment();
		if (!noticeFragment.isAdded()) {
			transaction.add(R.id.fragment_container, noticeFragment, VOICE_NOTICE_TAG);
		}
		transaction.show(noticeFragment);
		if (null != callFragment) {
			transaction.hide(callFragment);
		}
		transaction.commit();
	}
	

	/**
	 * Reuses the fragment under MULTI_CALL_TAG if the manager holds one; otherwise it builds one
	 * with type TYPE_ALL and callType CALL_TYPE_CALL. The notice version differs only in its tag
	 * and in CALL_TYPE_NOTICE.
	 */
	private HistoryListFragment getcallFragment() {
		HistoryListFragment fragment = (HistoryListFragment) manager
				.findFragmentByTag(MULTI_CALL_TAG);
		if (null == fragment) {
			fragment = new HistoryListFragment();
			final Bundle mineBundle = new Bundle();
			mineBundle.putInt("type", HistoryListFragment.TYPE_ALL);
			mineBundle.putInt("callType", HistoryListFragment.CALL_TYPE_CALL);
			fragment.setArguments(mineBundle);
		}
		return fragment;
	}

	private HistoryListFragment getnoticeFragment() {
		HistoryListFragment fragment = (HistoryListFragment) manager
				.findFragmentByTag(VOICE_NOTICE_TAG);
		if (null == fragment) {
			fragment = new HistoryListFragment();
			final Bundle allBundle = new Bundle();
			allBundle.putInt("type", HistoryListFragment.TYPE_ALL);
			allBundle.putInt("callType", HistoryListFragment.CALL_TYPE_NOTICE);
			fragment.setArguments(allBundle);
		}
		return fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.call_rb:
			showcallFragment();
			break;
		case R.id.notice_rb:
			shownoticeFragment();
			break;
		}
	}

	private void dialog() {
		dialog = new Dialog(this, R.style.messagedialog);
		dialog.setContentView(R.layout.smart_phone_popup_layout);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// With TOP gravity, lp.y is an offset from the top edge, so a y of title_height pixels
		// puts the full-width dialog just under the title bar, at 95% opacity.
		window.setGravity(Gravity.TOP);
		int yPostion = getResources().getDimensionPixelOffset(R.dimen.title_height);
		lp.x = 0;
		lp.y = yPostion;
		lp.alpha = 0.95f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		dialog.findViewById(R.id.start_call_tv).setOnClickListener(this);
		dialog.findViewById(R.id.start_notice_tv).setOnClickListener(this);

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Class<?> cls = null;
		switch (v.getId()) {
		case R.id.start_call_tv:
			dialog.dismiss();
			cls = NewMultiCallActivity.class;
			break;
		case R.id.start_notice_tv:
			dialog.dismiss();
			cls = NewVoiceNoticeActivity.class;
			break;
		}
		
		// Clicks from any other view leave cls null and start nothing.
		if (null != cls) {
			startActivityForResult(new Intent(this, cls), REQUEST_CODE_SMART_PHONE_START);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result leaves the lists as they are and returns before the super call.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		if (requestCode == REQUEST_CODE_SMART_PHONE_START) {
			// Only fragments already shown at least once are non-null and get refreshed.
			if (null != callFragment) {
				callFragment.updateRecords();
			}
			if (null != noticeFragment) {
				noticeFragment.updateRecords();
			}
		}
			
		super.onActivityResult(requestCode, resultCode, data);
	}
}
