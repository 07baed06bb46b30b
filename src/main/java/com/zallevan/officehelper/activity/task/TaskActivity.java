/*
 * Hosts two task-list fragments, one for tasks the user created ("mine") and one for tasks sent to
 * the user ("to me"), in a single container and switches between them with a radio group by
 * showing one and hiding the other. The toolbar title opens a drop-down dialog that picks a status
 * filter; the filter is stored here and each existing fragment is asked to reload, reading it back
 * through getFilterType. Creating a task through CreateTaskActivity also reloads both lists when
 * it returns RESULT_OK. The fragment fields start null and are filled the first time each tab is
 * shown.
 */
package com.zallevan.officehelper.activity.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.CallRecord;
import com.zallevan.officehelper.protocol.send.GetTaskList;

import java.util.List;

@SuppressLint("NewApi")
public class TaskActivity extends BaseActivityWithPattern implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Callback that hands over the two task lists together: the user's own tasks and the tasks
	 * addressed to the user.
	 */
	public interface OnTasksUpdate {
		public void onUpdate(List<CallRecord> mineTasks,
				List<CallRecord> toMeTasks);
	}

	/**
	 * Request code for CreateTaskActivity; onActivityResult reloads both lists when this code
	 * comes back with RESULT_OK.
	 */
	public static final int REQUEST_CODE_ADD_EDIT_TASK = 10;

	/**
	 * Bundle key for the list type each TaskListFragment is created with, either
	 * GetTaskList.MINE_TASK or GetTaskList.TO_ME_TASK.
	 */
	public static final String ARG_INT_TASK_TYPE = "arg.int.task.type";

	/**
	 * The tags let findFragmentByTag return a fragment the FragmentManager already holds, such as
	 * after the activity is recreated, so a second copy is not added to the container.
	 */
	private static final String TAG_FRAGMENT_TO_ME = "to.me";
	private static final String TAG_FRAGMENT_MINE = "mine";

	// 2 = all, 0 = unfinished, 1 = finished
	private int mFilterType = GetTaskList.STAT_ALL;

	private RadioGroup typeGroup;
	protected FragmentManager manager;

	/**
	 * Both fields stay null until their tab is first shown, so every use below checks for null;
	 * toMeFragment is only set once to_me_rb is checked.
	 */
	protected TaskListFragment mineFragment;
	protected TaskListFragment toMeFragment;

	/**
	 * The manager must be assigned before showMineFragment runs, because that method begins its
	 * transaction on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		typeGroup = (RadioGroup) findViewById(R.id.task_list_rg);
		typeGroup.setOnCheckedChangeListener(this);
		manager = getFragmentManager();

		initToolBar();
		showMineFragment();
	}

	protected void initToolBar() {
		findViewById(R.id.title_task_return_imagebutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Tapping the title toggles the status filter dialog, with the title view itself passed in
		// to carry the open/closed flag.
		findViewById(R.id.title_task_textview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchStatusFilterDialog(v);
					}
				});

		findViewById(R.id.title_task_new_imagebutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TaskActivity.this,
								CreateTaskActivity.class);
						startActivityForResult(intent, REQUEST_CODE_ADD_EDIT_TASK);
					}
				});
	}

	/**
	 * Adding, showing and hiding happen in one transaction, so the two lists never appear
	 * together. The fragment is added only when not yet added, because the FragmentManager rejects
	 * adding the same fragment twice.
	 */
	private void showMineFragment() {
		FragmentTransaction transaction = manager.beginTransaction();

		mineFragment = getMineFragment();
		if (!mineFragment.isAdded()) {
			transaction.add(R.id.fragment_container, mineFragment,
					TAG_FRAGMENT_MINE);
		}
		transaction.show(mineFragment);

		if (toMeFragment != null) {
			transaction.hide(toMeFragment);
		}

		transaction.commit();
	}

	private void showToMeFragment() {
		FragmentTransaction transaction = manager.beginTransaction();

		toMeFragment = getToMeFragment();
		if (!toMeFragment.isAdded()) {
			transaction.add(R.id.fragment_container, toMeFragment,
					TAG_FRAGMENT_TO_ME);
		}
		transaction.show(toMeFragment);

		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}

		transaction.commit();
	}

	/**
	 * Returns the fragment under TAG_FRAGMENT_MINE if the manager has one; otherwise it builds a
	 * new one whose arguments select GetTaskList.MINE_TASK. The fragment is not added here; the
	 * caller's transaction does that.
	 */
	private TaskListFragment getMineFragment() {
		TaskListFragment fragment = (TaskListFragment) manager
				.findFragmentByTag(TAG_FRAGMENT_MINE);
		if (fragment == null) {
			fragment = new TaskListFragment();
			Bundle data = new Bundle();
			data.putInt(ARG_INT_TASK_TYPE, GetTaskList.MINE_TASK);
			fragment.setArguments(data);
		}

		return fragment;
	}

	private TaskListFragment getToMeFragment() {
		TaskListFragment fragment = (TaskListFragment) manager
				.findFragmentByTag(TAG_FRAGMENT_TO_ME);
		if (fragment == null) {
			fragment = new TaskListFragment();
			Bundle data = new Bundle();
			data.putInt(ARG_INT_TASK_TYPE, GetTaskList.TO_ME_TASK);
			fragment.setArguments(data);
		}

		return fragment;
	}

	/**
	 * Any checked id other than the two list buttons is ignored and the current fragment stays
	 * visible.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.mine_rb:
			showMineFragment();
			break;
		case R.id.to_me_rb:
			showToMeFragment();
			break;
		}

	}

	/**
	 * The new filter is stored before getData is called, so fragments that read getFilterType
	 * during the reload see the new value.
	 */
	protected void refreshListByFilter(int filterType) {
		mFilterType = filterType;

		if (mineFragment != null) {
			mineFragment.getData();
		}
		if (toMeFragment != null) {
			toMeFragment.getData();
		}
	}

	public int getFilterType() {
		return mFilterType;
	}

	/**
	 * Results other than RESULT_OK return early, so a cancelled create leaves both lists as they
	 * are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_ADD_EDIT_TASK:
			if (mineFragment != null) {
				mineFragment.getData();
			}
			if (toMeFragment != null) {
				toMeFragment.getData();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilt on every show, so the field always points at the most recent dialog.
	 */
	private Dialog statusFilterDialog;

	/**
	 * The view's tag holds a Boolean that says whether the dialog is open, and a null tag counts
	 * as closed. For example, on the first tap the tag is null, so the flag is false: the tag
	 * becomes true, the dialog opens and the title shows the up arrow. The next call flips it
	 * back, closes the dialog and shows the down arrow.
	 */
	protected void switchStatusFilterDialog(View v) {
		boolean isShowDialog = false;
		if (v.getTag() == null) {
			isShowDialog = false;
		} else {
			isShowDialog = ((Boolean) v.getTag()).booleanValue();
		}
		v.setTag(!isShowDialog);

		Drawable navIcon = null;
		if (isShowDialog) {
			hideStatusFilterDialog();
			navIcon = getResources().getDrawable(R.drawable.ioc_down);
		} else {
			showStatusFilterDialog();
			navIcon = getResources().getDrawable(R.drawable.ico_up);
		}
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
		// first or the arrow would not appear at a usable size.
		navIcon.setBounds(0, 0, navIcon.getMinimumWidth(),
				navIcon.getMinimumHeight());
		((TextView) findViewById(R.id.title_task_textview)).setCompoundDrawables(
				null, null, navIcon, null);
	}

	/**
	 * The dialog is pinned to the top-left corner, moved down by the title bar height and
	 * stretched to the display width, so it opens as a strip just under the title.
	 */
	private void showStatusFilterDialog() {
		statusFilterDialog = new Dialog(this, R.style.messagedialog);
		statusFilterDialog.setContentView(R.layout.dialog_task_status_filter);
		Window window = statusFilterDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 0;
		lp.y = (int) getResources().getDimension(R.dimen.title_height);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		lp.width = d.getWidth();
		// 展示框内布局
		LinearLayout allLayout = (LinearLayout) statusFilterDialog
				.findViewById(R.id.show_all_ly);
		LinearLayout doingLayout = (LinearLayout) statusFilterDialog
				.findViewById(R.id.show_doing_ly);
		LinearLayout finishLayout = (LinearLayout) statusFilterDialog
				.findViewById(R.id.show_finish_ly);
		// Each row stores its filter through refreshListByFilter and then dismisses the dialog.
		statusFilterDialog.show();
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshListByFilter(GetTaskList.STAT_ALL);
				statusFilterDialog.dismiss();
			}
		});
		doingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshListByFilter(GetTaskList.STAT_ACTIVE);
				statusFilterDialog.dismiss();
			}
		});
		finishLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshListByFilter(GetTaskList.STAT_HISTORY);
				statusFilterDialog.dismiss();
			}
		});

		// Any dismissal, whether from a row or otherwise, goes back through
		// switchStatusFilterDialog on the title view, so the tag returns to false and the arrow
		// points down again.
		statusFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				switchStatusFilterDialog(findViewById(R.id.title_task_textview));
			}
		});
	}

	/**
	 * Does nothing if no dialog has been built yet or if it is already closed.
	 */
	protected void hideStatusFilterDialog() {
		if (statusFilterDialog != null && statusFilterDialog.isShowing()) {
			statusFilterDialog.dismiss();
		}
	}

}
