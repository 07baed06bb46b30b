/*
 * Shows the home-screen apps from AppManager in a one-column DynamicGridView. A long press enters
 * edit mode for dragging. Each drag step is mirrored into mApps so the list matches the screen,
 * and leaving edit mode writes that order back through AppManager.saveShowApps. Deletions go
 * straight to AppManager and the adapter.
 */
package com.zallevan.officehelper.activity.appstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zallevan.officehelper.adapter.AppStoreDynamicAdapter;
import com.zallevan.officehelper.model.App;

import org.askerov.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页应用排序列表：长按一项后拖动调整顺序，点删除图标从首页移除，离开编辑时保存顺序。
 */
public class DSLVFragment extends Fragment {

	private static final String ARG_HEADERS = "headers";
	private static final String ARG_FOOTERS = "footers";

	/** 删除方式（删除由删除图标完成） */
	public int removeMode;
	/** 拖动开始方式（拖动由长按开始） */
	public int dragStartMode;
	/**
	 * The defaults allow drag sorting without delete icons. removeEnabled must be set before
	 * deletes take effect.
	 */
	public boolean removeEnabled = false;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	private DynamicGridView mListView;
	private AppStoreDynamicAdapter mAdapter;
	private List<App> mApps = new ArrayList<App>();

	public static DSLVFragment newInstance(int headers, int footers) {
		DSLVFragment f = new DSLVFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_HEADERS, headers);
		args.putInt(ARG_FOOTERS, footers);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new DynamicGridView(getActivity());
		mListView.setNumColumns(1);
		// Rebuilt from AppManager each time the view is created, so a saved order and earlier
		// removals show after recreation.
		mApps.clear();
		mApps.addAll(AppManager.getShowApps());
		mAdapter = new AppStoreDynamicAdapter(getActivity(), mApps, new AppStoreDynamicAdapter.OnDeleteIconClick() {
			@Override
			public void onClick(int position) {
				// Taps at positions past the end of the list are ignored.
				if (removeEnabled && position < mApps.size()) {
					AppManager.reomveApp(mApps.remove(position));
					mAdapter.set(mApps);
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (dragEnabled && sortEnabled) {
					mListView.startEditMode(position);
				}
				// Delete icons appear only when removeEnabled is set. A long press with drag or
				// sort disabled still refreshes the adapter but starts no drag.
				mAdapter.setInEdit(removeEnabled);
				mAdapter.notifyDataSetChanged();
				return true;
			}
		});
		mListView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				if (oldPosition != newPosition) {
					// Example: dragging from 0 to 2 in [A, B, C] removes A to give [B, C], then
					// inserts it at 2 to give [B, C, A].
					mApps.add(newPosition, mApps.remove(oldPosition));
				}
			}
		});
		mListView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
			@Override
			public void onEditModeChanged(boolean inEditMode) {
				if (!inEditMode) {
					AppManager.saveShowApps(mApps);
				}
			}
		});
		return mListView;
	}

	@Override
	public void onPause() {
		// 离开界面时结束编辑，顺序随之保存
		if (mListView != null && mListView.isEditMode()) {
			mListView.stopEditMode();
		}
		if (mAdapter != null) {
			// Hides the delete icons again, so the list leaves the edit look when the screen
			// returns.
			mAdapter.setInEdit(false);
		}
		super.onPause();
	}
}
