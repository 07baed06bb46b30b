/*
 * Hosts the calendar screen. Its title-bar buttons close the screen, open the new-record screen,
 * show the search view, or open the system calendar at the current time. A CalendarListFragment
 * fills the list container, and while searching a CalendarSearchFragment is stacked in the same
 * container. Results from the add and edit screens, which the list fragment also starts through
 * this activity, come back to onActivityResult. There they are handed to the list fragment, which
 * patches its loaded days in place.
 */
package com.zallevan.officehelper.activity.calendar;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.calendar.LaunchSystemActivity;
import com.zallevan.officehelper.model.CalendarRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends BaseActivityWithPattern implements View.OnClickListener {
	public static final String LOG_TAG = "calendar";

	/**
	 * These request codes are used here and by CalendarListFragment, which starts the add and edit
	 * screens through this activity so that their results arrive in onActivityResult below.
	 */
	public static final int ADD_CALENDAR_REQUEST = 10;

	public static final int EDIT_CALENDAR_REQUEST = 20;

	/**
	 * Intent extra key under which the add and edit screens return the serialized CalendarRecord.
	 */
	public static final String EXT_NEW_CALENDAR = "newCalendar";

	private ImageView returnImageButton;

	private CalendarListFragment listFragment;
	private CalendarSearchFragment searchFragment;

	private FragmentManager fm;

	/**
	 * The tags let addFragments find fragments that the FragmentManager has kept after the
	 * activity is recreated.
	 */
	private static final String LIST_FRAGMENT_TAG = "calendarList";
	private static final String SEARCH_FRAGMENT_TAG = "calendarSearch";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_calendar);

		returnImageButton = (ImageView) findViewById(R.id.title_calendar_return_imagebutton);
		returnImageButton.setOnClickListener(this);

		findViewById(R.id.title_calendar_new_imagebutton).setOnClickListener(this);
		findViewById(R.id.title_calendar_search_imagebutton).setOnClickListener(this);
		findViewById(R.id.title_calendar_system_imagebutton).setOnClickListener(this);

		fm = getFragmentManager();
		
		addFragments();
	}

	/**
	 * 添加日程列表Fragment
	 */
	@SuppressLint("NewApi")
	private void addFragments() {
		// On recreation the FragmentManager restores the tagged fragments itself, so they only
		// need the new activity reference. Adding a new list fragment here would put a second copy
		// in the container.
		listFragment = (CalendarListFragment) fm.findFragmentByTag(LIST_FRAGMENT_TAG);
		if (listFragment != null) {
			listFragment.setActivity(this);
			searchFragment = (CalendarSearchFragment) fm.findFragmentByTag(SEARCH_FRAGMENT_TAG);
			if (searchFragment != null) {
				searchFragment.setActivity(this);
			}
			return;
		}
		listFragment = new CalendarListFragment();
		listFragment.setActivity(this);

		FragmentManager fm2 = getFragmentManager();
		FragmentTransaction ft2 = fm2.beginTransaction();
		ft2.add(R.id.calendar_list_container, listFragment, LIST_FRAGMENT_TAG);
		ft2.commit();
	}

	/**
	 * 接受添加/修改/删除返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, and for them data must be non-null because both
		// branches read extras from it.
		if (resultCode == RESULT_OK) {
			List<CalendarRecord> newCalRecs;
			switch (requestCode) {
				case ADD_CALENDAR_REQUEST:
					// 新建日程返回数据
					CalendarRecord newCalRec = (CalendarRecord) data.getSerializableExtra(EXT_NEW_CALENDAR);
					newCalRecs = new ArrayList<CalendarRecord>();
					newCalRecs.add(newCalRec);

					listFragment.addNewCalRecs(newCalRecs);
					break;
				case EDIT_CALENDAR_REQUEST:
					// 编辑、删除日程返回数据
					boolean editOrDelete = data.getBooleanExtra("editOrDelete", true);
					CalendarRecord calRecord = (CalendarRecord) data.getSerializableExtra(EXT_NEW_CALENDAR);
					if (editOrDelete) {
						listFragment.updateCalRecs(calRecord);
					} else {
						listFragment.deleteCalRecs(calRecord);
					}
					break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 启动搜索Fragment
	 */
	@SuppressLint("NewApi")
	public void startSearch() {
		searchFragment = new CalendarSearchFragment();
		searchFragment.setActivity(this);

		FragmentTransaction ft2 = fm.beginTransaction();
		ft2.add(R.id.calendar_list_container, searchFragment, SEARCH_FRAGMENT_TAG);
		// Putting the search fragment on the back stack lets stopSearch, or the back key, pop it
		// and show the list again.
		ft2.addToBackStack(null);
		ft2.commit();
	}
	
	/**
	 * 关闭搜索Fragment
	 */
	@SuppressLint("NewApi")
	public void stopSearch() {
		fm.popBackStack();
	}

	@Override
	public void onClick(View v) {
		// 点击事件监听器
		switch (v.getId()) {
		case R.id.title_calendar_return_imagebutton:
			// 返回
			finish();
			break;
		case R.id.title_calendar_new_imagebutton:
			// 新建日程
			startActivityForResult(new Intent(this, NewCalendarActivity.class), ADD_CALENDAR_REQUEST);
			break;
		case R.id.title_calendar_search_imagebutton:
			// 搜索
			startSearch();
			break;
		case R.id.title_calendar_system_imagebutton:
			// 打开系统日历
			Calendar currCalendar = Calendar.getInstance();
			LaunchSystemActivity.viewCalendarTime(currCalendar.getTimeInMillis(), this);
			break;
		}
	}

}
