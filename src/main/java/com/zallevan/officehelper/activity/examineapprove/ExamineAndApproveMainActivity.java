/*
 * Hosts two approval lists as fragments in one container and switches between them with a radio
 * group, showing one and hiding the other rather than replacing it. Fragments are looked up by the
 * tags "active" and "lesson" before new ones are made, so an instance already in the manager is
 * reused and refreshed through update(). The toolbar's right button opens a grid dialog whose
 * seven entries launch the create screens with a name and type. A RESULT_OK return refreshes the
 * list chosen by the request code and shows a success toast.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.NewMoreExamineAdapter;
import com.zallevan.officehelper.activity.examineapprove.fragment.ExamineListFragmentMy;
import com.zallevan.officehelper.activity.examineapprove.fragment.ExamineListFragmentOther;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class ExamineAndApproveMainActivity extends BaseActivityExamine implements View.OnClickListener {
	protected static final String FRAG_TAG_MY = "my";
	protected static final String FRAG_TAG_OTHERS = "others";
	private RadioGroup chanceGroup;
	private RadioButton all_sending_rb;
	private ExamineListFragmentMy myFragment;
	private ExamineListFragmentOther otherFragment;
	private RelativeLayout fragment_container;
	private FragmentManager manager;
	/**
	 * Kept as a field so the grid click listener can dismiss the dialog after starting a create
	 * screen.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_examine_and_approve);
		initToolBar();
		initViews();
		manager = getFragmentManager();
		// manager must be set before showActiveFragment, which looks fragments up through it.
		showActiveFragment();
	}

	private void showActiveFragment() {
		// Checking the first tab keeps the radio group matching the fragment shown when this is
		// called from onActivityResult. When the other tab was checked, this also fires the
		// listener, which calls back into this method.
		all_sending_rb.setChecked(true);
		FragmentTransaction transaction = manager.beginTransaction();
		myFragment = getActiveFragment();
		// Adding only when the fragment is not yet added keeps it from being attached twice; later
		// calls just show it.
		if (!myFragment.isAdded()) {
			transaction.add(R.id.fragment_container, myFragment, "active");
		}
		transaction.show(myFragment);
		// otherFragment stays null until the second tab has been opened once, so before that there
		// is nothing to hide.
		if (otherFragment != null) {
			transaction.hide(otherFragment);
		}
		transaction.commit();
		// update() is called on every switch, so each return to this tab refreshes its list.
		myFragment.update();
	}

	private ExamineListFragmentMy getActiveFragment() {
		// Reusing the fragment under tag "active" keeps a single instance in the container across
		// repeated switches.
		ExamineListFragmentMy fragment = (ExamineListFragmentMy) manager.findFragmentByTag("active");
		if (fragment == null) {
			fragment = new ExamineListFragmentMy();
		}
		return fragment;
	}

	private void showLessonFragment() {
		FragmentTransaction transaction = manager.beginTransaction();
		otherFragment = getLessonFragment();
		if (!otherFragment.isAdded()) {
			transaction.add(R.id.fragment_container, otherFragment, "lesson");
		}
		transaction.show(otherFragment);
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
		transaction.commit();
		otherFragment.update();
	}

	private ExamineListFragmentOther getLessonFragment() {
		ExamineListFragmentOther fragment = (ExamineListFragmentOther) manager.findFragmentByTag("lesson");
		if (fragment == null) {
			// Only a new instance gets typeArgument 1; a reused one keeps the arguments it was
			// created with.
			fragment = new ExamineListFragmentOther();
			Bundle data = new Bundle();
			data.putInt("typeArgument", 1);
			fragment.setArguments(data);
		}
		return fragment;
	}

	private void initViews() {
		fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
		// Clears the container before any fragment is added, so only fragment views occupy it.
		fragment_container.removeAllViews();
		chanceGroup = (RadioGroup) findViewById(R.id.my_chance_rg);
		all_sending_rb = (RadioButton) findViewById(R.id.all_sending_rb);
		all_sending_rb.setChecked(true);
		chanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.all_sending_rb:
					showActiveFragment();
					break;
				case R.id.others_sending_rb:
					showLessonFragment();
					break;
				default:
					break;
				}
			}
		});
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText("审批");
		toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.toolbar_right_btn:
			dialog();
			break;
		default:
			break;
		}
	}

	/**
	 * A new dialog is built on each tap, and the previous instance in the field is simply
	 * replaced.
	 */
	private void dialog() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.new_examine_dialog);
		GridView gridView = (GridView) dialog.findViewById(R.id.more_apps_gv);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new NewMoreExamineAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Grid position selects the screen. Positions 0 to 2 open NewLeaveActivity with
				// types 1 to 3 and code 100; 3 opens ChuChaiActivity with code 200; 4 and 5 open
				// BaoXiaoCaiGouActivity with types 5 and 6 and code 300; 6 opens ZiDingYiActivity
				// with type 0 and code 400.
				switch (position) {
				case 0:
					intent.setClass(ExamineAndApproveMainActivity.this, NewLeaveActivity.class);
					intent.putExtra("name", "请假");
					intent.putExtra("type", 1);
					startActivityForResult(intent, 100);
					dialog.dismiss();
					break;
				case 1:
					intent.setClass(ExamineAndApproveMainActivity.this, NewLeaveActivity.class);
					intent.putExtra("name", "加班");
					intent.putExtra("type", 2);
					startActivityForResult(intent, 100);
					dialog.dismiss();
					break;
				case 2:
					intent.setClass(ExamineAndApproveMainActivity.this, NewLeaveActivity.class);
					intent.putExtra("name", "外勤");
					intent.putExtra("type", 3);
					startActivityForResult(intent, 100);
					dialog.dismiss();
					break;
				case 3:
					intent.setClass(ExamineAndApproveMainActivity.this, ChuChaiActivity.class);
					intent.putExtra("name", "出差");
					intent.putExtra("type", 4);
					startActivityForResult(intent, 200);
					dialog.dismiss();
					break;
				case 4:
					intent.setClass(ExamineAndApproveMainActivity.this, BaoXiaoCaiGouActivity.class);
					intent.putExtra("name", "报销");
					intent.putExtra("type", 5);
					startActivityForResult(intent, 300);
					dialog.dismiss();
					break;
				case 5:
					intent.setClass(ExamineAndApproveMainActivity.this, BaoXiaoCaiGouActivity.class);
					intent.putExtra("name", "采购");
					intent.putExtra("type", 6);
					startActivityForResult(intent, 300);
					dialog.dismiss();
					break;
				case 6:
					intent.setClass(ExamineAndApproveMainActivity.this, ZiDingYiActivity.class);
					intent.putExtra("name", "自定义");
					intent.putExtra("type", 0);
					startActivityForResult(intent, 400);
					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns change nothing. Codes 100 to 400 come back from the create screens
		// above and return to the first tab, while 111 to 444 switch to the second tab.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
			case 200:
			case 300:
			case 400:
				showActiveFragment();
				Util.sendToast("提交成功");
				break;
			case 111:
			case 222:
			case 333:
			case 444:
				showLessonFragment();
				Util.sendToast("提交成功");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
