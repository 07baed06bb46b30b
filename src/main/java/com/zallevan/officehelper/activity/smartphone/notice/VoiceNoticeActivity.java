/*
 * Shows two notice-history lists, "mine" and "all", as HistoryListFragments in one container. The
 * inherited activity decides when each hook runs. Both fragments get their arguments before
 * super.onCreate, so the base class can add or show them at once. Each hook first switches to any
 * fragment the FragmentManager already holds under the tag "all" or "mine". Show and hide then act
 * on the attached instance and not on a fresh, detached one.
 */
package com.zallevan.officehelper.activity.smartphone.notice;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.HistoryListFragment;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneHistoryBaseActivity;

public class VoiceNoticeActivity extends SmartPhoneHistoryBaseActivity {
	private HistoryListFragment allFragment;
	private HistoryListFragment mineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mineFragment = new HistoryListFragment();
		Bundle bundle = new Bundle();
		// The type picks the mine or all list, and callType limits both lists to notices.
		bundle.putInt("type", HistoryListFragment.TYPE_MINE);
		bundle.putInt("callType", HistoryListFragment.CALL_TYPE_NOTICE);
		mineFragment.setArguments(bundle);
		allFragment = new HistoryListFragment();
		bundle = new Bundle();
		bundle.putInt("type", HistoryListFragment.TYPE_ALL);
		bundle.putInt("callType", HistoryListFragment.CALL_TYPE_NOTICE);
		allFragment.setArguments(bundle);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean isAddedAll() {
		// These tag lookups must use the same strings that the add methods pass.
		return getFragmentManager().findFragmentByTag("all") != null;
	}

	@Override
	protected boolean isAddedMine() {
		return getFragmentManager().findFragmentByTag("mine") != null;
	}

	@Override
	protected void addAllFragment(FragmentTransaction ft) {
		useRestoredFragments();
		// Adding shows the new fragment and hides the other one in the same transaction, so only
		// one list is visible.
		ft.add(R.id.fragment_container, allFragment, "all");
		ft.show(allFragment);
		ft.hide(mineFragment);
	}

	@Override
	protected void addMineFragment(FragmentTransaction ft) {
		useRestoredFragments();
		ft.add(R.id.fragment_container, mineFragment, "mine");
		ft.show(mineFragment);
		ft.hide(allFragment);
	}

	@Override
	protected void showAll(FragmentTransaction ft) {
		useRestoredFragments();
		ft.show(allFragment);
		ft.hide(mineFragment);
	}

	@Override
	protected void showMine(FragmentTransaction ft) {
		useRestoredFragments();
		ft.show(mineFragment);
		ft.hide(allFragment);
	}

	/**
	 * After recreation, the FragmentManager may already hold fragments from before, while the
	 * fields point to the new, unadded ones made in onCreate. Swapping them here keeps later
	 * transactions working on the attached instances.
	 */
	private void useRestoredFragments() {
		HistoryListFragment all = (HistoryListFragment) getFragmentManager().findFragmentByTag("all");
		if (all != null) {
			allFragment = all;
		}
		HistoryListFragment mine = (HistoryListFragment) getFragmentManager().findFragmentByTag("mine");
		if (mine != null) {
			mineFragment = mine;
		}
	}

	@Override
	protected void toolBarButtonClick() {
		// The toolbar button opens the compose screen for a new notice.
		startActivity(new Intent(this, NewVoiceNoticeActivity.class));
	}

	@Override
	protected String getAllText() {
		return getString(R.string.all_call_history);
	}

	@Override
	protected String getMineText() {
		return getString(R.string.mine_call_history);
	}

	@Override
	protected String getToolBarText() {
		return getString(R.string.notice_history_title);
	}

	@Override
	protected String getStartText() {
		return getString(R.string.start_new_call_or_notice);
	}
}
