/*
 * Hosts one HistoryListFragment showing all history of a call type, under a toolbar whose back
 * button finishes the activity. onCreate sets the FragmentManager before showcallFragment uses it.
 * That method reuses the fragment found under FRAGMENT_TAG (for example, one restored after
 * recreation), or builds a new one with type TYPE_ALL and the callType from getCallType.
 * Subclasses can override getCallType and getTitleStr.
 */
package com.zallevan.officehelper.activity.smartphone.phone;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.HistoryListFragment;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

public class CallHistoryActivity extends BaseActivityWithPattern {

	private static final String FRAGMENT_TAG = "fragment.tag";
	private FragmentManager manager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_history_layout);

		this.manager = this.getFragmentManager();
		initToolBar();
		showcallFragment();
	}

	private void showcallFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment fragment = createFragment();
		// A fragment found by tag is already added, so only a new one is added, which avoids
		// adding the same fragment twice.
		if (!fragment.isAdded()) {
			transaction.add(R.id.fragment_container, fragment, FRAGMENT_TAG);
		}
		transaction.show(fragment);
		transaction.commit();
	}

	private HistoryListFragment createFragment() {
		// Arguments are only set on a new fragment, and a restored one keeps the arguments it had.
		HistoryListFragment fragment = (HistoryListFragment) manager.findFragmentByTag(CallHistoryActivity.FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new HistoryListFragment();
			Bundle mineBundle = new Bundle();
			mineBundle.putInt("type", HistoryListFragment.TYPE_ALL);
			mineBundle.putInt("callType", getCallType());
			fragment.setArguments(mineBundle);
		}
		return fragment;
	}

	/**
	 * Hook for subclasses; this class lists regular calls.
	 */
	protected int getCallType() {
		return HistoryListFragment.CALL_TYPE_CALL;
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.setToolbarCentreText(getTitleStr());
	}

	/**
	 * Hook for subclasses to change the toolbar title.
	 */
	protected String getTitleStr() {
		return getString(R.string.smart_phone_history_title);
	}
}
