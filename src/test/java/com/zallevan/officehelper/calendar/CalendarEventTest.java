/*
 * Drives the calendar screens end to end under Robolectric, against a stub office server and an
 * in-memory device calendar provider. Each test signs in the same user and seeds either the server
 * store or the device calendar. It then builds activities from intents, clicks their views, and
 * checks the store entries and the device calendar rows. A click never opens the next screen here:
 * it only queues an intent, which started() pulls out and the test builds into the next activity.
 * The home and week lists fill asynchronously, so checks on them sit behind Wait.until.
 */
package com.zallevan.officehelper.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.calendar.CalendarActivity;
import com.zallevan.officehelper.activity.calendar.EditCalendarActivity;
import com.zallevan.officehelper.activity.calendar.NewCalendarActivity;
import com.zallevan.officehelper.calendar.SystemCalendarManager;
import com.zallevan.officehelper.model.CalendarRecord;
import com.zallevan.officehelper.stubserver.CalendarEndpoints;
import com.zallevan.officehelper.stubserver.CalendarStore;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's items on the home screen; quick-creating an event, editing and deleting it,
 * the week view and search of the device calendar, opening the device calendar app.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Before
	public void device() {
		// The provider must be registered under the calendar authority before any activity is
		// built, because the week view and saves read and write the device calendar. Each install
		// gives a fresh, empty database.
		DeviceCalendar.install();
		rule.signIn("zhangsan");
	}

	private CalendarStore cals() {
		return rule.store().area(CalendarStore.class);
	}

	/**
	 * Drains the shadow's queue of started intents until one targets cls, discarding any others on
	 * the way, so later calls cannot see them. Throws if the queue empties first.
	 */
	private static Intent started(Activity activity, Class<?> cls) {
		Intent intent;
		while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** The event titles the expandable day list shows. */
	private static List<String> titles(ExpandableListView list) {
		// Builds each child row through the adapter instead of reading laid-out views, so rows
		// that are not on screen are counted too. Groups are days and children are their events.
		List<String> titles = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				titles.add(((TextView) row.findViewById(R.id.calendar_record_row_titile_tv)).getText().toString());
			}
		}
		return titles;
	}

	private static void clickChild(ExpandableListView list, String title) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (title.equals(((TextView) row.findViewById(R.id.calendar_record_row_titile_tv)).getText().toString())) {
					// performItemClick needs the row's flat index in the list, so the group/child
					// pair is packed and converted first.
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(row, flat, 0);
					return;
				}
			}
		}
		throw new AssertionError("no event " + title);
	}

	@Test
	public void todaysItemsOnTheHomeScreen() throws Exception {
		long now = System.currentTimeMillis();
		// Three events now: one owned by the signed-in user, one owned by another user and shared
		// with them, and one private to the other user. Only the first two belong on the home
		// list, hence the count of 2.
		cals().add("zhangsan", "部门例会", now, now + 3600 * 1000);
		CalendarStore.Entry shared = cals().add("lisi", "需求澄清", now, now + 1800 * 1000);
		shared.sharers.add("zhangsan");
		cals().add("lisi", "李四的私人安排", now, now + 1800 * 1000);
		MainActivity home = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		ListView list = (ListView) home.findViewById(R.id.main_calendar_list);
		Wait.until("today's items", () -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void quickCreateEditAndDelete() throws Exception {
		CalendarActivity week = Robolectric.buildActivity(CalendarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
		// 点今天（列表第一天）的空白行：新建当天、当前时刻开始的日程
		ExpandableListView days = (ExpandableListView) week.findViewById(R.id.calendar_record_elv);
		// Clicking child 0 of group 0 (today) hits an empty row, which queues a new-event intent
		// whose start extra must fall today. A missing extra reads as 0 and fails isToday.
		days.performItemClick(null, days.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent newIntent = started(week, NewCalendarActivity.class);
		assertTrue(TimeUtil.isToday(newIntent.getLongExtra(NewCalendarActivity.EXT_LONG_CALENDAR_START_TIME, 0)));
		NewCalendarActivity create = Robolectric.buildActivity(NewCalendarActivity.class, newIntent).setup().get();
		((EditText) create.findViewById(R.id.event_et)).setText("拜访客户");
		// The toolbar's right text button is the save action; the save is over once the activity
		// finishes.
		ToolBar.right_text_btn.performClick();
		Wait.until("event saved", create::isFinishing);
		// The last store entry is taken as the one just saved.
		CalendarStore.Entry saved = cals().entries.get(cals().entries.size() - 1);
		assertEquals("拜访客户", saved.reTitle);
		assertEquals(CalendarEndpoints.TYPE_SCHEDULE, saved.calType);
		// The save also writes the device calendar, where the event is found by the server entry's
		// id.
		assertEquals("拜访客户", SystemCalendarManager.getCalendarByCustomId(saved.id).getTitle());

		// 本周列表里显示（读本机日历），点开编辑
		CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
		// A fresh week screen reads the list again from the device calendar after the save.
		ExpandableListView list = (ExpandableListView) again.findViewById(R.id.calendar_record_elv);
		assertTrue(titles(list).contains("拜访客户"));
		clickChild(list, "拜访客户");
		Intent editIntent = started(again, EditCalendarActivity.class);
		EditCalendarActivity edit = Robolectric.buildActivity(EditCalendarActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.edit_calendar_title_et)).setText("拜访客户（改到下午）");
		ToolBar.right_text_btn.performClick();
		Wait.until("event modified", edit::isFinishing);
		// saved is the same store object as before, so the edit must update the existing entry in
		// place rather than add a new one.
		assertEquals("拜访客户（改到下午）", saved.reTitle);
		assertEquals("拜访客户（改到下午）", SystemCalendarManager.getCalendarByCustomId(saved.id).getTitle());

		// 删除（无确认）
		EditCalendarActivity delete = Robolectric.buildActivity(EditCalendarActivity.class, editIntent).setup().get();
		// The edit screen is rebuilt from the same intent because the previous one has finished.
		// Delete asks for no confirmation and removes the event from both the store and the device
		// calendar.
		delete.findViewById(R.id.edit_calendar_delete_bt).performClick();
		Wait.until("event deleted", delete::isFinishing);
		assertFalse(cals().entries.contains(saved));
		assertNull(SystemCalendarManager.getCalendarByCustomId(saved.id));
	}

	@Test
	public void quickCreateChecks() throws Exception {
		NewCalendarActivity create = Robolectric.buildActivity(NewCalendarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCalendarActivity.class)).setup().get();
		// With no title entered, save is refused with a toast.
		ToolBar.right_text_btn.performClick();
		assertEquals(create.getString(R.string.content_can_not_be_null), ShadowToast.getTextOfLatestToast());

		// Start an hour ahead with end equal to start. An equal end counts as before the start and
		// is refused, and no entry with that title may reach the store.
		long start = System.currentTimeMillis() + 3600 * 1000;
		NewCalendarActivity backwards = Robolectric.buildActivity(NewCalendarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCalendarActivity.class)
						.putExtra(NewCalendarActivity.EXT_LONG_CALENDAR_START_TIME, start)
						.putExtra(NewCalendarActivity.EXT_LONG_CALENDAR_END_TIME, start)).setup().get();
		((EditText) backwards.findViewById(R.id.event_et)).setText("同一时刻开始结束");
		ToolBar.right_text_btn.performClick();
		assertEquals(create.getString(R.string.end_time_can_not_before_start_time), ShadowToast.getTextOfLatestToast());
		assertTrue(cals().entries.isEmpty() || cals().entries.stream().noneMatch(c -> c.reTitle.startsWith("同一时刻")));
	}

	@Test
	public void searchTheDeviceCalendarAndOpenTheCalendarApp() throws Exception {
		CalendarRecord record = new CalendarRecord();
		record.setCalId(77);
		record.setTitle("季度预算复核");
		record.setStartTime(System.currentTimeMillis());
		record.setEndTime(System.currentTimeMillis() + 3600 * 1000);
		// The event goes straight into the device calendar and not into the server store, so the
		// search below can only find it there.
		SystemCalendarManager.saveCalendar(record);

		CalendarActivity week = Robolectric.buildActivity(CalendarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup().get();
		week.startSearch();
		// Idling the main looper runs any work startSearch queued before the search views are
		// used.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		EditText keyword = (EditText) week.findViewById(R.id.search_et);
		ExpandableListView results = (ExpandableListView) week.findViewById(R.id.calendar_record_telv);
		// Each setText filters at once, with no wait needed; a keyword from inside the title
		// matches.
		keyword.setText("预算");
		assertEquals(java.util.Arrays.asList("季度预算复核"), titles(results));
		// A whitespace-only keyword must still list the event rather than empty the results.
		keyword.setText("   ");
		assertEquals(java.util.Arrays.asList("季度预算复核"), titles(results));

		// 打开本机日历应用，定位到当前时间
		week.findViewById(R.id.title_calendar_system_imagebutton).performClick();
		Intent view = Shadows.shadowOf(week).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith(CalendarContract.CONTENT_URI + "/time/"));
	}
}
