/*
 * Two-tab call history screen, "mine" and "all", built on SmartPhoneHistoryBaseActivity. This
 * class supplies the two fragments, their tags, the tab and toolbar texts, and the action to start
 * a new call. Both fragments are built before super.onCreate so the fields are set before the base
 * class's setup runs. Each add/show hook first calls useRestoredFragments, so after recreation the
 * transactions act on the instances the FragmentManager restored rather than on the fresh ones.
 */
package com.zallevan.officehelper.activity.smartphone.phone;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.HistoryListFragment;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneHistoryBaseActivity;

public class MultiCallActivity extends SmartPhoneHistoryBaseActivity {

	private HistoryListFragment mineFragment;
	private HistoryListFragment allFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mineFragment = new HistoryListFragment();
		Bundle mineBundle = new Bundle();
		mineBundle.putInt("type", HistoryListFragment.TYPE_MINE);
		mineBundle.putInt("callType", HistoryListFragment.CALL_TYPE_CALL);
		mineFragment.setArguments(mineBundle);
		allFragment = new HistoryListFragment();
		Bundle allBundle = new Bundle();
		allBundle.putInt("type", HistoryListFragment.TYPE_ALL);
		allBundle.putInt("callType", HistoryListFragment.CALL_TYPE_CALL);
		allFragment.setArguments(allBundle);
		super.onCreate(savedInstanceState);
	}

	/**
	 * True when a fragment tagged "all" is already in the FragmentManager.
	 */
	protected boolean isAddedAll() {
		return null != getFragmentManager().findFragmentByTag("all");
	}

	protected boolean isAddedMine() {
		return null != getFragmentManager().findFragmentByTag("mine");
	}

	/**
	 * Adds the "all" fragment and shows it while hiding the "mine" one.
	 */
	protected void addAllFragment(FragmentTransaction ft) {
		useRestoredFragments();
		ft.add(R.id.fragment_container, allFragment, "all");
		ft.show(allFragment);
		ft.hide(mineFragment);
	}

	protected void addMineFragment(FragmentTransaction ft) {
		useRestoredFragments();
		ft.add(R.id.fragment_container, mineFragment, "mine");
		ft.show(mineFragment);
		ft.hide(allFragment);
	}

	/**
	 * Only switches visibility; both fragments are expected to be added already.
	 */
	protected void showAll(FragmentTransaction ft) {
		useRestoredFragments();
		ft.show(allFragment);
		ft.hide(mineFragment);
	}

	protected void showMine(FragmentTransaction ft) {
		useRestoredFragments();
		ft.show(mineFragment);
		ft.hide(allFragment);
	}

	/**
	 * Replaces either field with the instance found under its tag, if one exists, so that show and
	 * hide target the fragment actually attached to the container.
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

	/**
	 * Opens NewMultiCallActivity without waiting for a result.
	 */
	protected void toolBarButtonClick() {
		startActivity(new Intent(this, NewMultiCallActivity.class));
	}

	protected String getAllText() {
		return getString(R.string.all_call_history);
	}

	protected String getMineText() {
		return getString(R.string.mine_call_history);
	}

	protected String getToolBarText() {
		return getString(R.string.call_history_title);
	}

	protected String getStartText() {
		return getString(R.string.start_new_call_or_notice);
	}
}
